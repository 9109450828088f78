/*
 * Loads local video metadata on AsyncTask pool threads and hands the results to a
 * LocalVideosListener on the main thread. One task reads every row of the MediaStore external
 * video table; another reads one file through MediaMetadataRetriever. Both build LocalVideo
 * entries with a title, the path, a duration in whole seconds, an enable flag that is false for
 * .avi and .wmv, and a PNG thumbnail cached in a "thumbnails" cache folder, keyed by title. Tasks
 * hold the helper weakly, and release clears the listener, so late results are dropped.
 */
package com.ixbetix.vr.unity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.ixbetix.vr.unity.callbacks.LocalVideosListener;
import com.ixbetix.vr.unity.player.models.LocalVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalVideosHelper {

    private static final String LOG_TAG = "LocalVideos";
    /**
     * Read by the background tasks; release nulls it, which makes a still-running task fail inside
     * its own catch.
     */
    private Context context;
    private LocalVideosListener listener;

    public LocalVideosHelper(Context context) {
        this.context = context;
    }

    public void setVideoLocalListener(LocalVideosListener listener) {
        this.listener = listener;
    }

    /**
     * Load local videos
     */
    @Deprecated
    public void loadLocalVideos() {
        VideoListLoadTask task = new VideoListLoadTask(this);
        // THREAD_POOL_EXECUTOR lets several loads run at once instead of queuing on AsyncTask's
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getLocalVideo(String path) {
        SingleVideoLoadTask task = new SingleVideoLoadTask(path, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void release() {
        context = null;
        listener = null;
    }

    /**
     * Save Cache Thumbnail
     */
    private void saveThumbnail(File file, Bitmap image) {
        try {
            // createNewFile does nothing if the file exists, so an old thumbnail is overwritten;
            // PNG is lossless, so quality 100 has no effect.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error when saving image to cache. ", e);
        }
    }

    private static class VideoListLoadTask extends AsyncTask<Void, Void, List<LocalVideo>> {

        /**
         * A weak reference keeps a pending task from holding the helper, and its context, in
         * memory.
         */
        private final WeakReference<LocalVideosHelper> helperRef;

        VideoListLoadTask(LocalVideosHelper localVideosHelper) {
            helperRef = new WeakReference<>(localVideosHelper);
        }

        @Override
        protected List<LocalVideo> doInBackground(Void... voids) {
            return loadVideos(voids);
        }

        protected List<LocalVideo> loadVideos(Void... voids) {
            List<LocalVideo> videos = new ArrayList<>();
            Cursor cursor = null;
            try {
                // If the helper was collected or released, the null dereference below falls into
                // the catch, and the list comes back empty.
                LocalVideosHelper helper = helperRef.get();
                String[] columns = new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // No selection or sort order is given, so every video row is read in the
                // provider's order.
                cursor = helper.context.getContentResolver().query(videoUri, columns, null, null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        if (path != null) {
                            // MediaStore gives milliseconds, so integer division truncates; for
                            // example, 125400 becomes 125.
                            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000;
                            // The check is case-sensitive, so a path ending in ".AVI" stays
                            // enabled.
                            boolean enable = !path.endsWith(".avi") && !path.endsWith(".wmv");

                            File file = new File(path);
                            // Rows whose file no longer exists on disk are skipped.
                            if (file.exists()) {
                                String thumbnailPath = null;
                                File thumbnailDir = new File(helper.context.getCacheDir(), "thumbnails");
                                if (!thumbnailDir.exists()) {
                                    thumbnailDir.mkdir();
                                }
                                // Videos sharing a title share one thumbnail file, and whichever
                                // was cached first is reused.
                                File thumbnailFile = new File(thumbnailDir, title + "_thumbnail.png");
                                if (thumbnailFile.exists()) {
                                    thumbnailPath = thumbnailFile.getPath();
                                } else {
                                    // The thumbnail can come back null, and thumbnailPath then
                                    // stays null.
                                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (thumbnail != null) {
                                        helper.saveThumbnail(thumbnailFile, thumbnail);
                                        // Checked again because saveThumbnail swallows its own
                                        // errors.
                                        if (thumbnailFile.exists()) {
                                            thumbnailPath = thumbnailFile.getPath();
                                        }
                                    }
                                }

                                LocalVideo video = new LocalVideo(
                                        title,
                                        path,
                                        duration,
                                        enable,
                                        thumbnailPath
                                );

                                videos.add(video);
                                Log.d(LOG_TAG, video.toString());
                            }

                        }
                    }
                }

            } catch (Exception e) {
                // Any failure ends the scan; the videos gathered so far are still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Log.d(LOG_TAG, "Number of videos : " + videos.size());
            return videos;
        }

        @Override
        protected void onPostExecute(List<LocalVideo> videos) {
            super.onPostExecute(videos);
            LocalVideosHelper helper = helperRef.get();
            // Runs on the main thread; nothing is delivered once the helper is gone or its
            // listener was cleared.
            if (helper != null && helper.listener != null) {
                helper.listener.onLocalVideosLoaded(videos);
            }
        }
    }

    private static class SingleVideoLoadTask extends AsyncTask<Void, Void, LocalVideo> {

        private final WeakReference<LocalVideosHelper> helperRef;
        private final String path;

        SingleVideoLoadTask(String path, LocalVideosHelper helper) {
            helperRef = new WeakReference<>(helper);
            this.path = path;
        }

        protected LocalVideo loadVideo(Void... voids) {
            LocalVideo video = null;
            MediaMetadataRetriever retriever = null;
            try {
                File file = new File(path);
                if (file.exists()) {
                    String thumbnailPath = null;
                    // A missing helper throws here and lands in the catch below, giving the
                    // fallback video.
                    File thumbnailDir = new File(helperRef.get().context.getCacheDir(), "thumbnails");
                    if (!thumbnailDir.exists()) {
                        thumbnailDir.mkdir();
                    }
                    boolean enable = !path.endsWith(".avi") && !path.endsWith(".wmv");
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    // Uses the embedded title metadata when present and the file name otherwise.
                    String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    if (title == null) {
                        title = file.getName();
                    }

                    //Strip extension
                    int extensionPosition = title.lastIndexOf(".");
                    // Requiring a position above 0 keeps names like ".hidden" whole, while
                    // "clip.mp4" becomes "clip". A metadata title such as "Part 1.5" also loses
                    // its ending.
                    if (extensionPosition > 0) {
                        title = title.substring(0, extensionPosition);
                    }

                    File thumbnailFile = new File(thumbnailDir, title + "_thumbnail.png");
                    if (thumbnailFile.exists()) {
                        thumbnailPath = thumbnailFile.getPath();
                    } else {
                        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (thumbnail != null) {
                            helperRef.get().saveThumbnail(thumbnailFile, thumbnail);
                            if (thumbnailFile.exists()) {
                                thumbnailPath = thumbnailFile.getPath();
                            }
                        }
                    }

                    // Duration is a millisecond string; when missing it counts as 0, and a
                    // non-numeric value throws into the catch.
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration == null) {
                        duration = "0";
                    }

                    // A duration of "90500" yields 90 seconds.
                    video = new LocalVideo(title, path, Integer.parseInt(duration) / 1000, enable, thumbnailPath);
                    Log.d(LOG_TAG, video.toString());
                }
            } catch (Exception e) {
                // Any failure yields an enabled entry with an empty title, zero duration and no
                // thumbnail, while a missing file returns null instead.
                video = new LocalVideo("", path, 0, true, null);
            } finally {
                try {
                    if (retriever != null) {
                        // Released in finally so a failed read still frees the retriever; errors
                        // while releasing are only logged.
                        retriever.release();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error when releasing the retriever. ", e);
                }
            }
            return video;
        }

        @Override
        protected LocalVideo doInBackground(Void... voids) {
            return loadVideo(voids);
        }

        protected void deliverVideo(LocalVideo localVideo) {
            // Delivers the result to the listener unless the helper was collected or its listener
            // cleared; the result may be null when the file did not exist.
            super.onPostExecute(localVideo);
            LocalVideosHelper helper = helperRef.get();
            if (helper != null && helper.listener != null) {
                helper.listener.onLocalVideoLoaded(localVideo);
            }
        }

        @Override
        protected void onPostExecute(LocalVideo localVideo) {
            deliverVideo(localVideo);
        }
    }

}
