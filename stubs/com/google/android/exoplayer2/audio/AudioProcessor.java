// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): an audio processor of the audio renderer.
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
