/*
 * Calls the plug-in's public methods in the order a host app would: bridge setup, play, seek,
 * pause and release, then the two local-video loads and stereo detection, then the headset check.
 * Bridge callbacks print as they happen through RecordingListener. The three asynchronous results
 * are gathered and printed once all have arrived or about 5 s have passed. As a Robolectric test
 * it runs on the JVM with shadowed platform classes.
 */
package com.ixbetix.vr.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.ixbetix.vr.unity.callbacks.LocalVideosListener;
import com.ixbetix.vr.unity.models3d.ExoScreen;
import com.ixbetix.vr.unity.player.models.LocalVideo;
import com.ixbetix.vr.unity.video.VideoDetection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does Unity's part (not a test): plays the URL or file path given as -Dmedia, loads it and the
 * device's videos, detects its stereo layout (-Dseconds long) and prints what the plug-in calls
 * back and returns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test public void run() throws Exception {
        // Without -Dmedia this is empty, which selects setVideoPath below.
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
        // Media must be set before this call; otherwise the bridge reports its "URL is null" error
        // instead of preparing.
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

        final List<String> results = new ArrayList<>();
        LocalVideosHelper localVideos = new LocalVideosHelper(context);
        localVideos.setVideoLocalListener(new LocalVideosListener() {
            @Override public void onLocalVideosLoaded(List<LocalVideo> videos) {
                results.add("local videos: " + videos);
            }

            @Override public void onLocalVideoLoaded(LocalVideo video) {
                results.add("local video: " + video);
            }
        });
        localVideos.loadLocalVideos();
        localVideos.getLocalVideo(media);
        VideoDetection detection = new VideoDetection(context);
        detection.setStereoVideoDetectionListener(result -> results.add("stereo detection: " + result));
        // Defaults to 10 when -Dseconds is absent or not a valid integer.
        detection.startDetection(media, Integer.getInteger("seconds", 10));
        // Waits for three entries (the list load, the single-file load and the detection result),
        // or about 5 s of 10 ms looper pumps.
        for (int i = 0; i < 500 && results.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        results.forEach(System.out::println);
        System.out.println("wired headset: " + new HeadsetHelper(context).isWiredHeadsetOn());
        // Released only after the wait, once their results have been printed.
        localVideos.release();
        detection.release();
    }
}
