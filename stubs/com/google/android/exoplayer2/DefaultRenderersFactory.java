// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): video, audio and text renderers, the audio one with its processors.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.audio.AudioProcessor;

public class DefaultRenderersFactory implements RenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    protected final Context context;
    protected final int extensionRendererMode;
    protected AudioProcessor[] audioProcessors;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
        this.context = context;
        this.extensionRendererMode = extensionRendererMode;
    }

    @Override
    public int[] createRenderers() {
        audioProcessors = buildAudioProcessors();
        return new int[]{C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    }

    protected AudioProcessor[] buildAudioProcessors() {
        return new AudioProcessor[0];
    }
}
