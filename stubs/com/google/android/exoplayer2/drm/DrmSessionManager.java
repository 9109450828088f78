// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): opens DRM sessions.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
    /** Gets the keys for a session; an exception is a playback error. */
    void acquireSession() throws Exception;
}
