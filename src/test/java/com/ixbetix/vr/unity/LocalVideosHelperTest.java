/*
 * Exercises the helper's asynchronous loads through a fake MediaStore provider and the shadow
 * MediaMetadataRetriever. VideoProvider answers every query with the rows in the static ROWS list,
 * so a test fills ROWS before registering the provider under MediaStore.AUTHORITY. The listener
 * records results, which arrive via the main looper, and awaitResult pumps that looper until one
 * lands. The last test checks that a helper dropped before its loads finish delivers nothing.
 */
package com.ixbetix.vr.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixbetix.vr.unity.callbacks.LocalVideosListener;
import com.ixbetix.vr.unity.player.models.LocalVideo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class LocalVideosHelperTest {

    /**
     * Static because Robolectric, not the test, creates the provider instance, so this list is how
     * rows reach it. Each test clears it before use.
     */
    static final List<Object[]> ROWS = new ArrayList<>();

    public static class VideoProvider extends ContentProvider {
        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever projection the helper asks for. The rows below assume the
            // column order title, path, duration in ms.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();
    private LocalVideosHelper helper;

    @Before public void setUp() {
        helper = new LocalVideosHelper(context);
        helper.setVideoLocalListener(new LocalVideosListener() {
            @Override public void onLocalVideosLoaded(List<LocalVideo> videos) {
                results.add(videos);
            }

            @Override public void onLocalVideoLoaded(LocalVideo video) {
                // A null video is recorded as "none" so awaitResult, which waits for a non-empty
                // list, still sees an answer.
                results.add(video == null ? "none" : video);
            }
        });
    }

    /**
     * Pumps the main looper up to 500 times with 10 ms sleeps, about 5 s in all. If nothing
     * arrives by then, remove(0) throws IndexOutOfBoundsException and the test fails.
     */
    private Object awaitResult() throws Exception {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.remove(0);
    }

    private File file(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // An empty file is enough, because rows only need their path to exist, as the
        // never-created gone.mp4 shows.
        file.createNewFile();
        return file;
    }

    @Test @SuppressWarnings({"unchecked", "deprecation"})
    public void listsExistingVideosWithCachedThumbnails() throws Exception {
        // An existing <title>_thumbnail.png in cache/thumbnails is expected to be returned as the
        // thumbnail path.
        File thumbnails = new File(context.getCacheDir(), "thumbnails");
        thumbnails.mkdirs();
        File cached = new File(thumbnails, "Alps_thumbnail.png");
        cached.createNewFile();
        ROWS.clear();
        // 125999 ms must become 125 s, so the duration is truncated, not rounded.
        ROWS.add(new Object[]{"Alps", file("alps.mp4").getPath(), 125999});
        ROWS.add(new Object[]{"Gone", new File(context.getFilesDir(), "gone.mp4").getPath(), 1000});
        // The .avi file is listed but disabled, and the .wmv file in the next test is disabled
        // too, while .mp4 files are enabled.
        ROWS.add(new Object[]{"Old", file("old.avi").getPath(), 5000});
        Robolectric.setupContentProvider(VideoProvider.class, MediaStore.AUTHORITY);

        helper.loadLocalVideos();
        List<LocalVideo> videos = (List<LocalVideo>) awaitResult();

        // Two videos remain: the row with a missing file is dropped, and the other rows keep their
        // order.
        assertEquals(2, videos.size());
        assertEquals("Alps", videos.get(0).getTitle());
        assertEquals(125, videos.get(0).getDuration());
        assertTrue(videos.get(0).isEnabled());
        assertEquals(cached.getPath(), videos.get(0).getThumbnailPath());
        assertEquals("Old", videos.get(1).getTitle());
        assertFalse(videos.get(1).isEnabled());
    }

    @Test public void loadsOneVideoByPath() throws Exception {
        // With no title metadata, the title is the file name minus its last extension
        // (holiday.clip.mp4 gives holiday.clip), and the duration is 0.
        String named = file("holiday.clip.mp4").getPath();
        String titled = file("a.wmv").getPath();
        // The metadata title overrides the file name, and 90500 ms truncates to 90 s.
        ShadowMediaMetadataRetriever.addMetadata(titled, MediaMetadataRetriever.METADATA_KEY_TITLE, "Lake");
        ShadowMediaMetadataRetriever.addMetadata(titled, MediaMetadataRetriever.METADATA_KEY_DURATION, "90500");

        helper.getLocalVideo(named);
        LocalVideo video = (LocalVideo) awaitResult();
        assertEquals("holiday.clip", video.getTitle());
        assertEquals(0, video.getDuration());
        assertTrue(video.isEnabled());

        helper.getLocalVideo(titled);
        video = (LocalVideo) awaitResult();
        assertEquals("Lake", video.getTitle());
        assertEquals(90, video.getDuration());
        assertFalse(video.isEnabled());

        // A path with no file behind it yields a null video, which is recorded as "none".
        helper.getLocalVideo(new File(context.getFilesDir(), "missing.mp4").getPath());
        assertEquals("none", awaitResult());
    }

    @Test @SuppressWarnings("deprecation")
    public void helperCollectedBeforeTheLoadsEndGetsNothingDelivered() throws Exception {
        ROWS.clear();
        Robolectric.setupContentProvider(VideoProvider.class, MediaStore.AUTHORITY);
        // A weak reference shows when the helper has been collected. Both loads start before its
        // only strong reference is dropped.
        WeakReference<LocalVideosHelper> collected = new WeakReference<>(helper);
        helper.loadLocalVideos();
        helper.getLocalVideo(file("late.mp4").getPath());
        helper = null;
        // GC is requested repeatedly, for up to about 5 s, because System.gc is only a request.
        for (int i = 0; i < 500 && collected.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        // After collection, the looper is pumped for about 1 s so any pending callback has a
        // chance to arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Passing needs both conditions: the pending loads did not keep the helper reachable, and
        // nothing was delivered.
        assertTrue(collected.get() == null && results.isEmpty());
    }
}
