// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a DRM device that supports the schemes in
// SUPPORTED_SCHEMES; it keeps its properties and the last key answer, and decrypts nothing.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Support here is a fixed set instead of a query to the device's MediaDrm, and the key request is
 * UTF-8 text of the scheme, properties and parameters with an empty URL, not a device challenge.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    public static final Set<UUID> SUPPORTED_SCHEMES = new HashSet<>();

    static {
        SUPPORTED_SCHEMES.add(C.WIDEVINE_UUID);
        SUPPORTED_SCHEMES.add(C.CLEARKEY_UUID);
    }

    private final UUID uuid;
    private final Map<String, String> properties = new TreeMap<>();
    private byte[] keyResponse;
    private boolean released;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!SUPPORTED_SCHEMES.contains(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme " + uuid);
        }
        return new FrameworkMediaDrm(uuid);
    }

    @Override public KeyRequest getKeyRequest(HashMap<String, String> optionalParameters) {
        if (released) {
            throw new IllegalStateException("MediaDrm released");
        }
        String request = "key request " + uuid + " " + properties + (optionalParameters == null ? "" : " " + optionalParameters);
        return new KeyRequest(request.getBytes(StandardCharsets.UTF_8), "");
    }

    @Override public void provideKeyResponse(byte[] response) {
        keyResponse = response;
    }

    @Override public void setPropertyString(String propertyName, String value) {
        properties.put(propertyName, value);
    }

    @Override public void release() {
        released = true;
    }
}
