// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): sources played together.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {

    public final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
