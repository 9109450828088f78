// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): receives subtitle cues.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
