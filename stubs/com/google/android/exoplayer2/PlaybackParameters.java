// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): playback speed and pitch, not kept here.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
