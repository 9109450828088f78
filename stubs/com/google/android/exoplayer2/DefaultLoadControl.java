// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the load control, which holds nothing here.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
