// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the selected tracks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
