// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the media timeline, not built here.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
