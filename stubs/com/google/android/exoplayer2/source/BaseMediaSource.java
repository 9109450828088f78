// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a media source that holds its URI, the
// data source factory to load through and, for a single sample, its format.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {

    public final Uri uri;
    public final Format format;
    private final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.format = format;
    }

    /** Opens the URI, reads its first bytes and closes it. */
    public void load() throws IOException {
        try (DataSourceInputStream in = new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(uri))) {
            in.read(new byte[4096]);
        }
    }
}
