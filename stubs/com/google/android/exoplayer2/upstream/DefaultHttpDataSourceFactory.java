// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): HTTP through HttpURLConnection, a POST when
// the spec has a body.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;

    /**
     * The listener is ignored here, so no transfer is reported, unlike ExoPlayer's
     * DefaultHttpDataSource.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
    }

    @Override protected HttpDataSource createDataSourceInternal(final HttpDataSource.RequestProperties defaultRequestProperties) {
        return new HttpDataSource() {
            private final Map<String, String> requestProperties = new HashMap<>();
            private HttpURLConnection connection;
            private InputStream inputStream;

            @Override public void setRequestProperty(String name, String value) {
                requestProperties.put(name, value);
            }

            @Override public long open(DataSpec dataSpec) throws HttpDataSourceException {
                try {
                    connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
                    for (Map.Entry<String, String> entry : defaultRequestProperties.getSnapshot().entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    connection.setRequestProperty("User-Agent", userAgent);
                    // No Accept-Encoding header is set here, whatever FLAG_ALLOW_GZIP says, and a
                    // 200 reply that ignores Range is read from its start, whereas ExoPlayer asks
                    // for identity encoding without that flag and skips to the position.
                    if (dataSpec.position != 0 || dataSpec.length != -1) {
                        connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-"
                                + (dataSpec.length == -1 ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1)));
                    }
                    if (dataSpec.postBody != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(dataSpec.postBody);
                        }
                    }
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        Map<String, java.util.List<String>> headers = connection.getHeaderFields();
                        close();
                        throw new InvalidResponseCodeException(code, headers, dataSpec);
                    }
                    inputStream = connection.getInputStream();
                    return connection.getContentLengthLong();
                } catch (HttpDataSourceException e) {
                    throw e;
                } catch (IOException e) {
                    throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri, e, dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
            }

            @Override public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
                try {
                    return readLength == 0 ? 0 : inputStream.read(buffer, offset, readLength);
                } catch (IOException e) {
                    throw new HttpDataSourceException(e, null, HttpDataSourceException.TYPE_READ);
                }
            }

            @Override public Uri getUri() {
                return connection == null ? null : Uri.parse(connection.getURL().toString());
            }

            // The input stream is dropped here without being closed, while ExoPlayer closes it
            // before disconnecting.
            @Override public void close() {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                    inputStream = null;
                }
            }
        };
    }
}
