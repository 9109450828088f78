// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a track's format.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

/**
 * drmInitData is dropped here, while ExoPlayer's Format keeps it as a field.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language, DrmInitData drmInitData) {
        return new Format(id, sampleMimeType, selectionFlags, language);
    }
}
