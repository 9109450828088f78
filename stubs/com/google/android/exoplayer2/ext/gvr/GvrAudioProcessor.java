// Stand-in for ExoPlayer's GVR extension GvrAudioProcessor (a spatial audio renderer that is not
// rebuilt here): it keeps the last head orientation.
package com.google.android.exoplayer2.ext.gvr;

import com.google.android.exoplayer2.audio.AudioProcessor;

public final class GvrAudioProcessor implements AudioProcessor {

    private final float[] orientation = {1, 0, 0, 0};

    public synchronized void updateOrientation(float w, float x, float y, float z) {
        orientation[0] = w;
        orientation[1] = x;
        orientation[2] = y;
        orientation[3] = z;
    }
}
