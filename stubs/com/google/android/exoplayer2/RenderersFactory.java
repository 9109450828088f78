// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): builds the renderers; here each renderer is its track type.
package com.google.android.exoplayer2;

public interface RenderersFactory {
    int[] createRenderers();
}
