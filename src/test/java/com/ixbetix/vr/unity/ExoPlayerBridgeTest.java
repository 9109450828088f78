/*
 * Drives the bridge against a local MockWebServer and compares the callbacks a RecordingListener
 * logs with expected strings such as "state playWhenReady playbackState". The dispatcher answers
 * /missing with 404, /refused with 403 and any other path with 1024 zero bytes, so each test picks
 * a failure by the path it passes. setUp builds a fresh bridge for each test, and tearDown
 * releases it and shuts the server down. The DRM tests also check what is sent to the licence path
 * before the media request.
 */
package com.ixbetix.vr.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.text.Layout;
import android.util.Base64;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.text.Cue;
import com.ixbetix.vr.unity.models3d.ExoScreen;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerBridgeTest {

    private final MockWebServer server = new MockWebServer();
    private final RecordingListener listener = new RecordingListener();
    private ExoPlayerBridge bridge;

    @Before public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (request.getPath().startsWith("/refused")) {
                    return new MockResponse().setResponseCode(403);
                }
                return new MockResponse().setBody(new Buffer().write(new byte[1024]));
            }
        });
        server.start();
        bridge = new ExoPlayerBridge(RuntimeEnvironment.getApplication());
        bridge.setOnPlayerListener(listener);
    }

    @After public void tearDown() throws Exception {
        bridge.release();
        server.shutdown();
    }

    /**
     * Turns a path into an absolute URL on the running server, so it works only after
     * server.start() in setUp.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    @Test public void preparePlaysPausesAndSeeks() throws Exception {
        bridge.setMediaUrl(url("/video.mp4"));
        bridge.setSimplePlayer(new Surface(new SurfaceTexture(0)));

        // Expected order: buffering (2), then ready (3) while paused, then playWhenReady turns
        // true, then onPlayerReady(true). These are ExoPlayer's state numbers: 1 idle, 2
        // buffering, 3 ready, 4 ended.
        assertEquals(Arrays.asList("state false 2", "state false 3", "state true 3", "ready true"), listener.events);
        // The first request the server sees is the media fetch, and it must carry the player's own
        // User-Agent prefix.
        assertTrue(server.takeRequest().getHeader("User-Agent").startsWith("IxbetixVrPlayer/1.0 "));
        assertTrue(bridge.isPlaying());
        // playPause toggles playback and returns the new state: true becomes false here, then
        // false becomes true again.
        assertFalse(bridge.playPause());
        assertFalse(bridge.isPlaying());
        assertTrue(bridge.playPause());
        bridge.pause();
        assertFalse(bridge.isPlaying());

        // A seek made while paused must end with onSeekEnd as the latest callback and a position
        // of exactly 5000 ms.
        bridge.seekTo(5000);
        assertEquals("seekEnd", listener.events.get(listener.events.size() - 1));
        assertEquals(5000, bridge.getCurrentPosition());
        assertEquals(C.TIME_UNSET, bridge.getDuration());
    }

    @Test public void positionIsAppliedAtPrepareAndResetByRelease() {
        bridge.setMediaUrl(url("/video.mp4"));
        // A position set before prepare is applied when the player is prepared. releasePlayer then
        // resets it, so the next prepare starts from 0.
        bridge.setPlayerPosition(7000);
        bridge.preparePlayer(false, null);
        assertEquals(7000, bridge.getCurrentPosition());

        bridge.releasePlayer();
        assertEquals(0, bridge.getCurrentPosition());
        bridge.preparePlayer(false);
        assertEquals(0, bridge.getCurrentPosition());
    }

    @Test public void unreadableOrMissingMediaIsReported() {
        // With no URL set, setSimplePlayer reports this error as its first callback instead of
        // preparing.
        bridge.setSimplePlayer(null);
        assertEquals("error URL is null ! Bad very bad :(", listener.events.get(0));

        bridge.setMediaUrl(url("/missing.mp4"));
        // A 404 answer must reach onError with its response code and leave the player idle (state
        // 1) and not playing.
        bridge.preparePlayer(true);
        assertTrue(listener.events.contains("error Response code: 404"));
        assertTrue(listener.events.contains("state false 1"));
        assertFalse(bridge.isPlaying());
    }

    @Test public void subtitlesBecomeTextTracks() {
        bridge.setMediaUrl(url("/video.mp4"));
        // Empty, null and .txt subtitle URLs are not counted. Only the .srt and .vtt entries are,
        // which gives 2.
        bridge.addSubtitles("");
        bridge.addSubtitles(null);
        bridge.addSubtitles(url("/notes.txt"));
        bridge.addSubtitles(url("/en.srt"));
        bridge.addSubtitles(url("/fr.vtt"));
        assertEquals(2, bridge.getSubtitlesCount());

        bridge.preparePlayer(true);
        // Three requests are made: the media plus one per subtitle file, all fetched at prepare.
        assertEquals(3, server.getRequestCount());
        assertEquals(2, bridge.getTextTrackCount());
        assertEquals(0, bridge.getAudioTrackCount());
        assertEquals("Track 1", bridge.getTrackInfo(C.TRACK_TYPE_TEXT, 1));
        // An index past the 2 text tracks returns an empty string rather than throwing.
        assertEquals("", bridge.getTrackInfo(C.TRACK_TYPE_TEXT, 5));
        // A text track is active right after prepare. Index -1 turns subtitles off, and index 1
        // turns them back on.
        assertTrue(bridge.isTextTrackActive());
        bridge.setTextTrack(-1);
        assertFalse(bridge.isTextTrackActive());
        bridge.setTextTrack(1);
        assertTrue(bridge.isTextTrackActive());

        bridge.clearSubtitles();
        assertEquals(0, bridge.getSubtitlesCount());
    }

    @Test public void cuesAreDrawnAndClearedInOrder() {
        // Two calls with the same three cues, then one call with null, must give exactly four
        // callbacks: a draw of "Hi", a clear, a draw of "Bye", and a final clear. The cue with
        // empty text never reaches a draw.
        List<Cue> cues = Arrays.asList(new Cue("Hi"), new Cue(""),
                new Cue("Bye", Layout.Alignment.ALIGN_CENTER, 0.5f, 0, 1, 0.25f, 2, 0.75f));
        bridge.onCues(cues);
        bridge.onCues(cues);
        bridge.onCues(null);

        assertEquals(Arrays.asList(
                "draw Hi ALIGN_NORMAL " + Cue.DIMEN_UNSET + " " + Cue.TYPE_UNSET + " " + Cue.TYPE_UNSET + " "
                        + Cue.DIMEN_UNSET + " " + Cue.TYPE_UNSET + " " + Cue.DIMEN_UNSET,
                "clear",
                "draw Bye ALIGN_CENTER 0.5 0 1 0.25 2 0.75",
                "clear"), listener.events);
    }

    @Test public void screenFollowsReadyAndEndedReleasesPlayer() {
        ExoScreen screen = new ExoScreen();
        bridge.setScreen(screen);
        bridge.setMediaUrl(url("/video.mp4"));
        bridge.preparePlayer(true);
        // Preparing marks the attached screen ready. A later size change must reach both the
        // screen and getVideoHeight.
        assertTrue(screen.isReady());
        bridge.onVideoSizeChanged(1920, 1080, 0, 1f);
        assertEquals(1080, screen.getHeight());
        assertEquals(1080, bridge.getVideoHeight());

        // Feeding the ended state (4) directly must stop playback, mark the screen not ready and
        // not playing, and leave getPlaybackState at 4.
        bridge.onPlayerStateChanged(true, 4);
        assertFalse(screen.isReady());
        assertFalse(screen.isPlaying());
        assertFalse(bridge.isPlaying());
        assertEquals(4, bridge.getPlaybackState());
    }

    @Test public void drmContentPostsTheKeyRequestToTheLicenceServer() throws Exception {
        // The first argument is the media URL and the second the licence URL. Prepare must POST
        // the key request, whose body holds securityLevel=L3, before the media itself is fetched.
        bridge.setDrmContent(url("/video.mp4"), url("/licence"));
        bridge.preparePlayer(true);

        RecordedRequest licence = server.takeRequest();
        assertEquals("POST /licence HTTP/1.1", licence.getRequestLine());
        assertTrue(licence.getBody().readUtf8().contains("securityLevel=L3"));
        assertEquals("/video.mp4", server.takeRequest().getPath());
        assertTrue(listener.events.contains("ready true"));
    }

    @Test public void drmSetupFailureIsReportedAsDrmError() {
        // Removing C.WIDEVINE_UUID from FrameworkMediaDrm's supported set makes DRM setup fail.
        // The finally block puts it back so later tests in the same JVM still find it.
        FrameworkMediaDrm.SUPPORTED_SCHEMES.remove(C.WIDEVINE_UUID);
        try {
            bridge.setDrmContent(url("/video.mp4"), url("/licence"));
            bridge.preparePlayer(true);
        } finally {
            FrameworkMediaDrm.SUPPORTED_SCHEMES.add(C.WIDEVINE_UUID);
        }
        // The failure must be the first callback, as onDrmError with code 400, and the server must
        // see exactly one request.
        assertEquals("drmError 400", listener.events.get(0));
        assertEquals(1, server.getRequestCount());
    }

    @Test public void drmTodayContentSendsAssetCustomDataAndTokenToTheLicenceServer() throws Exception {
        // The bridge is expected to take the licence base URL from this system property. It is
        // cleared in finally so no other test inherits it.
        System.setProperty("drmtoday.licence.url", url("/cenc/"));
        try {
            bridge.setDrmTodayContent(url("/video.mp4"), "shop", "asset1", "user", "session", "portal");
            bridge.preparePlayer(true);
            bridge.releasePlayer();
            // The second run sends licence requests to /refused, so its 403 shows up as an error
            // after the first run's callbacks. Its null token means no auth header is sent.
            System.setProperty("drmtoday.licence.url", url("/refused/"));
            bridge.setDrmTodayContent(url("/video.mp4"), "shop", "asset1", "user", "session", null);
            bridge.preparePlayer(true);
        } finally {
            System.clearProperty("drmtoday.licence.url");
        }

        RecordedRequest licence = server.takeRequest();
        // The asset ID goes into the query along with specConform=true. User, session and merchant
        // travel as Base64-encoded JSON in x-dt-custom-data.
        assertEquals("POST /cenc/?assetId=asset1&specConform=true HTTP/1.1", licence.getRequestLine());
        assertTrue(licence.getHeader("User-Agent").startsWith("IxbetixVrPlayer/1.0 "));
        assertEquals("portal", licence.getHeader("x-dt-auth-token"));
        JSONObject customData = new JSONObject(new String(Base64.decode(licence.getHeader("x-dt-custom-data"), Base64.DEFAULT)));
        assertEquals("user", customData.getString("userId"));
        assertEquals("session", customData.getString("sessionId"));
        assertEquals("shop", customData.getString("merchant"));
        assertEquals("/video.mp4", server.takeRequest().getPath());
        assertEquals(Arrays.asList("state false 2", "state false 3", "state true 3", "ready true"), listener.events.subList(0, 4));
        assertEquals("error Response code: 403", listener.events.get(5));
        // The third request is the second run's licence call, made with a null token, so
        // x-dt-auth-token is absent.
        assertEquals(null, server.takeRequest().getHeader("x-dt-auth-token"));
    }
}
