package com.ixbetix.vr.unity.video.extractor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Extracts single frames of a video file as bitmaps.
 */
public class ExtractMpegFrame {

    private MediaMetadataRetriever retriever;

    public void init(String path) {
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
    }

    /**
     * The frame closest to the given time in microseconds, or null when there is none.
     */
    public Bitmap extractMpegFrames(long timeUs) {
        return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    public void release() throws java.io.IOException {
        if (retriever != null) {
            retriever.release();
            retriever = null;
        }
    }
}
