// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): receives video size and first frame events.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
