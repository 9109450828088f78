// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the device lacks the DRM scheme.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(String message) {
        super(message);
    }
}
