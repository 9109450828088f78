// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): sends one key request of the MediaDrm
// through its callback and hands the answer back to the MediaDrm.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }

    @Override public void acquireSession() throws Exception {
        ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(optionalKeyRequestParameters);
        mediaDrm.provideKeyResponse(callback.executeKeyRequest(uuid, request));
    }
}
