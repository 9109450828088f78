/*
 * Callbacks the Unity side implements to receive the player's readiness, state, video size, seek
 * end, errors and subtitle cues to draw or clear.
 */
package com.ixbetix.vr.unity.callbacks;

/**
 * Implemented on the Unity side; receives the player's events from ExoPlayerBridge.
 */
public interface ExoPlayerBridgeListener {

    void onError(String message);

    void onPlayerReady(boolean ready);

    void onSeekEnd();

    /**
     * The size arguments follow ExoPlayer's video size callback.
     */
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onDrmError(String code, String message);

    void onClearCues();

    void onDrawCues(String text, String alignment, float line, int lineType, int lineAnchor,
                    float position, int positionAnchor, float size);
}
