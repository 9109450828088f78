/*
 * Renders each bridge callback as a space-separated string, such as "state true 3", and appends it
 * to events in call order, so a test can compare the whole sequence with one expected list.
 */
package com.ixbetix.vr.unity;

import com.ixbetix.vr.unity.callbacks.ExoPlayerBridgeListener;

import java.util.ArrayList;
import java.util.List;

/** Records each callback of the bridge as one line, and prints it when asked to. */
class RecordingListener implements ExoPlayerBridgeListener {

    final List<String> events = new ArrayList<>();
    /**
     * False by default; UnityExample turns it on to watch callbacks live.
     */
    boolean print;

    private void record(String event) {
        events.add(event);
        if (print) {
            System.out.println("callback: " + event);
        }
    }

    @Override public void onError(String message) {
        record("error " + message);
    }

    @Override public void onPlayerReady(boolean ready) {
        record("ready " + ready);
    }

    @Override public void onSeekEnd() {
        record("seekEnd");
    }

    /**
     * Rotation and ratio are left out, so only width and height can be checked from this line.
     */
    @Override public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
        record("size " + width + "x" + height);
    }

    @Override public void onStateChanged(boolean playWhenReady, int playbackState) {
        record("state " + playWhenReady + " " + playbackState);
    }

    /**
     * Only the code is kept; the message is dropped.
     */
    @Override public void onDrmError(String code, String message) {
        record("drmError " + code);
    }

    @Override public void onClearCues() {
        record("clear");
    }

    @Override public void onDrawCues(String text, String alignment, float line, int lineType, int lineAnchor,
                                     float position, int positionAnchor, float size) {
        // Arguments appear in call order (line, line type, line anchor, position, position anchor,
        // size), matching the Cue constructor's order.
        record("draw " + text + " " + alignment + " " + line + " " + lineType + " " + lineAnchor + " "
                + position + " " + positionAnchor + " " + size);
    }
}
