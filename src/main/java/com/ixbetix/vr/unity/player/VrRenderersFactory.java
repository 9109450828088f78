/*
 * Plugs a spatial-audio processor into the player's audio path so that sound follows the
 * listener's head. When the player builds its renderers, the inherited factory calls
 * buildAudioProcessors, which creates the processor and keeps a reference to it. Callers then push
 * head rotation through setHeadOrientation.
 */
package com.ixbetix.vr.unity.player;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.ext.gvr.GvrAudioProcessor;
import com.google.android.exoplayer2.DefaultRenderersFactory;

public class VrRenderersFactory extends DefaultRenderersFactory {

    private GvrAudioProcessor gvrAudioProcessor;

    public VrRenderersFactory(Context context, int extensionRendererMode) {
        super(context, extensionRendererMode);
    }

    @Override
    protected AudioProcessor[] buildAudioProcessors() {
        // Each call makes a new processor and replaces the stored one, so setHeadOrientation
        // reaches only the latest processor.
        gvrAudioProcessor = new GvrAudioProcessor();
        return new AudioProcessor[]{gvrAudioProcessor};
    }

    public void setHeadOrientation(float... headTransform) {
        // Before the renderers are built, the field is null and the call does nothing. Otherwise
        // at least four values are needed, and they are passed on in the order given.
        if (gvrAudioProcessor != null)
            gvrAudioProcessor.updateOrientation(headTransform[0], headTransform[1], headTransform[2], headTransform[3]);
    }
}
