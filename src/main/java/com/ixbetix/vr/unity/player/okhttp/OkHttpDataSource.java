/*
 * Serves media bytes to the player over HTTP through an OkHttp Call.Factory, one request for each
 * open call. open builds a request from the DataSpec, adding headers, a Range and an optional POST
 * body. It then checks the status and content type and works out how many bytes to skip and how
 * many to read. read first discards any skip bytes and then copies body bytes, counting both
 * against the totals. close ends the transfer and releases the response body. The fields for
 * response, stream and counters are state for a single open/close cycle.
 */
package com.ixbetix.vr.unity.player.okhttp;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Predicate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpDataSource implements HttpDataSource {

    /**
     * This skip buffer is static and shared by every instance. getAndSet(null) takes it out so
     * that only one skipping thread uses it at a time.
     */
    private static final AtomicReference<byte[]> recycledBuffer = new AtomicReference<>();

    @NonNull
    private final Call.Factory callFactory;
    @Nullable
    private final String userAgent;
    @Nullable
    private final Predicate<String> contentTypePredicate;
    @Nullable
    private final TransferListener<? super OkHttpDataSource> transferListener;
    @Nullable
    private final CacheControl cacheControl;
    /**
     * Headers from the factory are applied before the per-instance requestProperties, so
     * per-instance values win on the same name.
     */
    @Nullable
    private final HttpDataSource.RequestProperties defaultRequestProperties;
    @NonNull
    private final HttpDataSource.RequestProperties requestProperties;

    private DataSpec dataSpec;
    private Response response;
    private InputStream inputStream;
    private boolean opened;

    private long bytesToSkip;
    private long bytesToRead;

    private long totalSkipped;
    private long totalRead;

    public OkHttpDataSource(@NonNull Call.Factory callFactory, @Nullable String userAgent, @Nullable Predicate<String> contentTypePredicate)
    {
        this(callFactory, userAgent, contentTypePredicate, null);
    }

    public OkHttpDataSource(@NonNull Call.Factory callFactory, @Nullable String userAgent, @Nullable Predicate<String> contentTypePredicate, @Nullable TransferListener<? super OkHttpDataSource> transferListener) {
        this(callFactory, userAgent, contentTypePredicate, transferListener, null, null);
    }

    public OkHttpDataSource(@NonNull Call.Factory callFactory, @Nullable String userAgent, @Nullable Predicate<String> contentTypePredicate, @Nullable TransferListener<? super OkHttpDataSource> transferListener, @Nullable CacheControl cacheControl, @Nullable HttpDataSource.RequestProperties defaultRequestProperties)
    {
        // Only callFactory is required. Every other argument may be null, which turns that feature
        // off.
        this.callFactory = Assertions.checkNotNull(callFactory);
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.transferListener = transferListener;
        this.cacheControl = cacheControl;
        this.defaultRequestProperties = defaultRequestProperties;
        requestProperties = new HttpDataSource.RequestProperties();
    }

    @Override
    public Uri getUri() {
        // This is the URL of the request behind the response, so it can differ from the DataSpec
        // URI after OkHttp follows redirects. It is null when no request is open.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value)
    {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        requestProperties.set(name, value);
    }

    public void clearRequestProperty(String name) {
        Assertions.checkNotNull(name);
        requestProperties.remove(name);
    }

    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        // The counters are reset so that a reused instance starts each request from zero.
        this.dataSpec = dataSpec;
        this.totalRead = 0;
        this.totalSkipped = 0;
        Request request = buildRequest(dataSpec);

        try {
            response = callFactory.newCall(request).execute();
            inputStream = response.body().byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + dataSpec.uri.toString(), e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }

        int responseCode = response.code();
        // isSuccessful accepts only codes from 200 to 299. The headers are copied before the body
        // is closed so the exception can carry them.
        if (!response.isSuccessful()) {
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeResponse();
            InvalidResponseCodeException exception = new InvalidResponseCodeException(responseCode, headers, dataSpec);
            // A 416 means the requested range lies beyond the resource. It is marked as out of
            // range so the caller can tell it apart from other errors.
            if (responseCode == 416)
                exception.initCause(new DataSourceException(DataSourceException.POSITION_OUT_OF_RANGE));
            throw exception;
        }

        MediaType contentTypeHeader = response.body().contentType();
        String contentType = contentTypeHeader!=null ? contentTypeHeader.toString() : null;
        // The content type may be null when the server sends none, and the predicate must handle
        // that case.
        if (contentTypePredicate != null && !contentTypePredicate.evaluate(contentType))
        {
            closeResponse();
            throw new InvalidContentTypeException(contentType, dataSpec);
        }

        // A 200 means the server ignored the Range header and sent the whole body. The first
        // dataSpec.position bytes must then be discarded, while other success codes are taken to start at
        // the range.
        bytesToSkip = responseCode==200 && dataSpec.position!=0 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            long contentLength = response.body().contentLength();
            // For example, a 200 with a content length of 1000 and dataSpec.position 100 skips 100
            // and reads 900. A length of -1 leaves the total unknown.
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
        }

        // Opened is set only after every check passes, so close does nothing after a failed open.
        // The failure paths have already closed the body.
        opened = true;
        if (transferListener != null)
            transferListener.onTransferStart(this, dataSpec);

        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        try {
            // The skip is done lazily on the first read, not in open, so open returns without
            // discarding data.
            skipToOffset();
            return readInternal(buffer, offset, readLength);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        // The opened flag makes a second close harmless and stops onTransferEnd from being sent
        // twice.
        if (opened)
        {
            opened = false;
            if (transferListener != null)
                transferListener.onTransferEnd(this);
            closeResponse();
        }
    }

    protected final long bytesSkipped() {

        return totalSkipped;
    }

    protected final long bytesRead() {

        return totalRead;
    }

    protected final long bytesRemaining() {

        // This passes C.LENGTH_UNSET through unchanged when the total is unknown.
        return bytesToRead == C.LENGTH_UNSET ? bytesToRead : bytesToRead - totalRead;
    }

    private Request buildRequest(DataSpec dataSpec) {
        long position = dataSpec.position;
        long length = dataSpec.length;
        boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);
        // The URI must be an http or https URL. HttpUrl.parse returns null for anything else.
        HttpUrl url = HttpUrl.parse(dataSpec.uri.toString());
        Request.Builder builder = new Request.Builder().url(url);
        if (cacheControl != null)
            builder.cacheControl(cacheControl);
        if (defaultRequestProperties != null) {
            for (Map.Entry<String, String> entry : defaultRequestProperties.getSnapshot().entrySet())
            {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : requestProperties.getSnapshot().entrySet())
        {
            // builder.header replaces any earlier value with the same name, which is how
            // per-instance properties override the defaults.
            builder.header(entry.getKey(), entry.getValue());
        }
        // Range is left out only when dataSpec.position is 0 and the length is -1. For example,
        // dataSpec.position 100 with length 50 gives bytes=100-149, and with length -1 gives bytes=100-.
        if (!(position == 0 && length == C.LENGTH_UNSET))
        {
            String rangeRequest = "bytes=" + position + "-";
            if (length != C.LENGTH_UNSET)
                rangeRequest += position + length - 1;
            builder.addHeader("Range", rangeRequest);
        }
        if (userAgent != null)
            builder.addHeader("User-Agent", userAgent);
        // Asking for identity encoding keeps the body uncompressed, so the content length and the
        // Range offsets count the same bytes the player reads.
        if (!allowGzip)
            builder.addHeader("Accept-Encoding", "identity");
        if (dataSpec.postBody != null)
            builder.post(RequestBody.create(null, dataSpec.postBody));

        return builder.build();
    }

    private void skipToOffset() throws IOException {
        if (totalSkipped != bytesToSkip)
        {
            // If another thread holds the shared buffer, a fresh 4096-byte buffer is made instead.
            byte[] skipBuffer = recycledBuffer.getAndSet(null);
            if (skipBuffer == null)
                skipBuffer = new byte[4096];

            while (totalSkipped != bytesToSkip)
            {
                // For example, skipping 10000 bytes needs at least three reads of 4096, 4096 and
                // 1808 bytes. Fewer bytes may come back each time, and the loop simply keeps
                // going.
                int skipLength = (int) Math.min(bytesToSkip - totalSkipped, skipBuffer.length);
                int read = inputStream.read(skipBuffer, 0, skipLength);
                // The interrupt flag is checked after every read so that a cancelled load stops
                // partway through a long skip.
                if (Thread.currentThread().isInterrupted())
                    throw new InterruptedIOException();

                if (read == -1)
                    throw new EOFException();

                totalSkipped += read;
                if (transferListener != null)
                    transferListener.onBytesTransferred(this, read);
            }

            // The buffer is put back only after a skip finishes without error.
            recycledBuffer.set(skipBuffer);
        }
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0)
            return 0;

        if (bytesToRead != C.LENGTH_UNSET)
        {
            long bytesRemaining = bytesToRead - totalRead;
            if (bytesRemaining == 0)
                return -1;
            // For example, with 900 to read, 850 already read and a request for 4096 bytes, only
            // 50 are asked for.
            readLength = (int) Math.min(readLength, bytesRemaining);
        }

        int read = inputStream.read(buffer, offset, readLength);
        if (read == -1)
        {
            // If the stream ends before a known length has been read, the body was cut short. An
            // unknown length simply ends with -1.
            if (bytesToRead != C.LENGTH_UNSET)
                throw new EOFException();

            return -1;
        }

        totalRead += read;
        if (transferListener != null)
            transferListener.onBytesTransferred(this, read);

        return read;

    }

    private void closeResponse() {
        // This needs a non-null response. Closing the body releases the underlying connection.
        response.body().close();
        response = null;
        inputStream = null;
    }
}
