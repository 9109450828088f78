// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a listener that would log the player's events.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.Player;

public class EventLogger implements Player.EventListener {
}
