// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): http and https URIs go to the given HTTP
// factory, anything else is read as a file.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The context and the listener are ignored here, so no transfer is reported; ExoPlayer's
     * version passes the listener to the sources it creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener, DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override public DataSource createDataSource() {
        return new DataSource() {
            private DataSource source;

            @Override public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // Every scheme other than http or https is opened here as a local file path;
                // ExoPlayer also handles asset, content and other schemes.
                source = "http".equals(scheme) || "https".equals(scheme) ? baseDataSourceFactory.createDataSource() : new FileDataSource();
                return source.open(dataSpec);
            }

            @Override public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return source.read(buffer, offset, readLength);
            }

            @Override public Uri getUri() {
                return source == null ? null : source.getUri();
            }

            @Override public void close() throws IOException {
                if (source != null) {
                    source.close();
                    source = null;
                }
            }
        };
    }

    private static final class FileDataSource implements DataSource {
        private RandomAccessFile file;
        private Uri uri;

        @Override public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            file = new RandomAccessFile(uri.getPath(), "r");
            file.seek(dataSpec.position);
            return dataSpec.length != -1 ? dataSpec.length : file.length() - dataSpec.position;
        }

        @Override public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return readLength == 0 ? 0 : file.read(buffer, offset, readLength);
        }

        @Override public Uri getUri() {
            return uri;
        }

        @Override public void close() throws IOException {
            if (file != null) {
                file.close();
                file = null;
            }
        }
    }
}
