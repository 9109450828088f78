/*
 * Checks that PlayerUtils derives a stream type and a subtitle MIME type from the URL text alone.
 */
package com.ixbetix.vr.unity.player.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerUtilsTest {

    @Test public void contentTypeComesFromThePath() {
        // Matching ignores case and the query string: .MPD followed by ?token=1 is DASH, and
        // .ism/Manifest is Smooth Streaming. Anything else, such as a local .mp4, is TYPE_OTHER.
        assertEquals(C.TYPE_DASH, PlayerUtils.inferContentType("http://h/a/stream.MPD?token=1"));
        assertEquals(C.TYPE_HLS, PlayerUtils.inferContentType("https://h/live.m3u8"));
        assertEquals(C.TYPE_SS, PlayerUtils.inferContentType("http://h/movie.ism/Manifest"));
        assertEquals(C.TYPE_OTHER, PlayerUtils.inferContentType("/sdcard/movie.mp4"));
    }

    @Test public void subtitleMimeTypeComesFromTheExtension() {
        assertEquals("application/x-subrip", PlayerUtils.getSubtitleMimeType("http://h/en.srt?x=1"));
        assertEquals("text/vtt", PlayerUtils.getSubtitleMimeType("http://h/en.VTT"));
        assertEquals("application/ttml+xml", PlayerUtils.getSubtitleMimeType("http://h/en.ttml"));
        assertEquals("text/x-ssa", PlayerUtils.getSubtitleMimeType("http://h/en.ass"));
        // An unknown extension such as .txt gives the plain string "text".
        assertEquals("text", PlayerUtils.getSubtitleMimeType("http://h/en.txt"));
    }
}
