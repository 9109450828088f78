// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a playback error, with its cause's message.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
