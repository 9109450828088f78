/*
 * Feeds VideoDetection synthetic frames through the shadow MediaMetadataRetriever and checks the
 * layout code it reports: 1 for side by side, 2 for over-under, 0 for neither or for failure.
 * Frames are registered at the sample times in TIMES_US. detect waits on the main looper for the
 * single listener result, then releases the detection.
 */
package com.ixbetix.vr.unity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoDetectionTest {

    /**
     * The sample times detection is expected to read. If fewer than all four frames are
     * registered, a stereo frame still yields 0.
     */
    private static final long[] TIMES_US = {1000000, 3000000, 5000000, 7500000};

    private interface Pattern {
        int color(int x, int y);
    }

    private static Bitmap frame(int width, int height, Pattern pattern) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, pattern.color(x, y));
            }
        }
        return bitmap;
    }

    /** Runs a detection of a video whose first {@code frames} samples show the bitmap. */
    private static int detect(String path, Bitmap bitmap, int frames, int seconds) throws Exception {
        return detect(new VideoDetection(RuntimeEnvironment.getApplication()), path, bitmap, frames, seconds);
    }

    private static int detect(VideoDetection detection, String path, Bitmap bitmap, int frames, int seconds) throws Exception {
        for (int i = 0; i < frames; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, TIMES_US[i], bitmap);
        }
        final List<Integer> results = new ArrayList<>();
        detection.setStereoVideoDetectionListener(results::add);
        detection.startDetection(path, seconds);
        // Waits up to about 10 s. If no result arrived, get(0) throws and fails the test.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        detection.release();
        return results.get(0);
    }

    /**
     * Colour repeats every half columns, with red from the column within its half and green from
     * the row. With half 32, x=5 and x=37 both give red 40, except at (37, 5), where u equals y
     * and red is 41.
     */
    private static int nearTwin(int x, int y, int half) {
        int u = x % half;
        // the right or lower copy differs in a few pixels, so the halves are alike but not identical
        int red = (u * 8) % 256 + (x >= half && u == y ? 1 : 0);
        return Color.rgb(red, (y * 8) % 256, 100);
    }

    @Test public void sideBySideFrameIsDetected() throws Exception {
        Bitmap sideBySide = frame(64, 32, (x, y) -> nearTwin(x, y, 32));
        assertEquals(1, detect("/videos/sbs.mp4", sideBySide, 4, 10));
    }

    @Test public void overUnderFrameIsDetected() throws Exception {
        Bitmap overUnder = frame(64, 64, (x, y) -> {
            // The same pattern turned sideways: rows 32 apart match, except on the diagonal of the
            // lower half, where green is one higher.
            int v = y % 32;
            return Color.rgb(x * 4, (v * 8) % 256 + (y >= 32 && x == v ? 1 : 0), 100);
        });
        assertEquals(2, detect("/videos/ou.mp4", overUnder, 4, 10));
    }

    @Test public void unrelatedHalvesEmptyInputAndMissingFramesGiveNone() throws Exception {
        // Colours vary across the whole frame, so neither pair of halves matches.
        Bitmap plain = frame(64, 64, (x, y) -> Color.rgb(x * 4, y * 4, (x * y) % 256));
        assertEquals(0, detect("/videos/plain.mp4", plain, 4, 10));
        // An empty path with no frames, and zero seconds, must also give 0 rather than no answer.
        assertEquals(0, detect("", plain, 0, 10));
        assertEquals(0, detect("/videos/zero.mp4", plain, 0, 0));
        Bitmap sideBySide = frame(64, 32, (x, y) -> nearTwin(x, y, 32));
        // Only three of the four sample frames exist, so even a side-by-side frame gives 0.
        assertEquals(0, detect("/videos/short.mp4", sideBySide, 3, 10));
    }

    @Test public void detectionWhoseContextAnotherReleaseDestroyedReportsNone() throws Exception {
        VideoDetection detection = new VideoDetection(RuntimeEnvironment.getApplication());
        // release destroys every RenderScript context, this detection's too
        new VideoDetection(RuntimeEnvironment.getApplication()).release();
        Bitmap sideBySide = frame(64, 32, (x, y) -> nearTwin(x, y, 32));
        // The detection whose context was destroyed must still call back, with 0, for get(0) to
        // succeed.
        assertEquals(0, detect(detection, "/videos/late.mp4", sideBySide, 4, 10));
    }
}
