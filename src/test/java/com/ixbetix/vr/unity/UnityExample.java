package com.ixbetix.vr.unity;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.ixbetix.vr.unity.models3d.ExoScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does Unity's part (not a test): plays the URL or file path given as -Dmedia and prints what
 * the plug-in calls back and returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test public void run() {
        String media = System.getProperty("media", "");
        Context context = RuntimeEnvironment.getApplication();
        RecordingListener listener = new RecordingListener();
        listener.print = true;

        ExoPlayerBridge bridge = new ExoPlayerBridge(context);
        bridge.setOnPlayerListener(listener);
        if (media.startsWith("http://") || media.startsWith("https://")) {
            bridge.setMediaUrl(media);
        } else {
            bridge.setVideoPath(media);
        }
        bridge.setScreen(new ExoScreen());
        bridge.setSimplePlayer(new Surface(new SurfaceTexture(0)));
        bridge.play();
        bridge.seekTo(1500);
        System.out.println("playing: " + bridge.isPlaying() + ", state: " + bridge.getPlaybackState()
                + ", position: " + bridge.getCurrentPosition() + " ms");
        bridge.pause();
        System.out.println("playing: " + bridge.isPlaying() + ", audio tracks: " + bridge.getAudioTrackCount()
                + ", text tracks: " + bridge.getTextTrackCount() + ", duration known: " + (bridge.getDuration() != C.TIME_UNSET));
        bridge.release();
        System.out.println("released, position: " + bridge.getCurrentPosition());
    }
}
