// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): argument checks.
package com.google.android.exoplayer2.util;

public final class Assertions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
