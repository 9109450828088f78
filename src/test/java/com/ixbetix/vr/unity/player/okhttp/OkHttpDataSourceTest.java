/*
 * Tests the OkHttp-backed data source against MockWebServer responses queued in order, one per
 * request. It checks how a DataSpec's position and length become a Range header, and how a full
 * 200 answer to a ranged request is skipped forward. It also checks how a 416, a rejected content
 * type and a body shorter than promised become HttpDataSourceExceptions.
 */
package com.ixbetix.vr.unity.player.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Predicate;

import java.io.EOFException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpDataSourceTest {

    private final MockWebServer server = new MockWebServer();
    private Uri uri;

    @Before public void setUp() throws Exception {
        server.start();
        uri = Uri.parse(server.url("/media").toString());
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Byte i holds i mod 256, so the value read shows the offset it came from.
     */
    private static Buffer bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) i;
        }
        return new Buffer().write(data);
    }

    /**
     * The predicate filters Content-Type values on open; tests that do not care about the type
     * pass null.
     */
    private OkHttpDataSource source(Predicate<String> contentType) {
        return new OkHttpDataSource(new OkHttpClient(), "agent", contentType);
    }

    @Test public void rangeHeaderFollowsPositionAndLength() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody(bytes(50)));
        server.enqueue(new MockResponse().setBody(bytes(10)));
        OkHttpDataSource source = source(null);

        // Position 100 and length 50 give the inclusive range bytes=100-149, and open returns the
        // 50 bytes the spec asked for.
        assertEquals(50, source.open(new DataSpec(uri, 100, 50, null)));
        byte[] buffer = new byte[80];
        assertEquals(50, source.read(buffer, 0, 80));
        // After exactly 50 bytes, the next read returns -1 (end of input), even though the buffer
        // has room for 80.
        assertEquals(-1, source.read(buffer, 0, 80));
        source.close();
        assertNull(source.getUri());
        assertEquals("bytes=100-149", server.takeRequest().getHeader("Range"));

        // A spec starting at 0 with unbounded length must send no Range header at all.
        source.open(new DataSpec(uri));
        source.close();
        assertNull(server.takeRequest().getHeader("Range"));
    }

    @Test public void wholeBodyAnswerIsSkippedToThePosition() throws Exception {
        server.enqueue(new MockResponse().setBody(bytes(200)));
        OkHttpDataSource source = source(null);

        // The server ignores the range and returns the whole 200-byte body, so open reports 200 -
        // 100 = 100 bytes left. The source skips the first 100, so the first byte read is 100.
        assertEquals(100, source.open(new DataSpec(uri, 100, -1, null)));
        byte[] buffer = new byte[1];
        assertEquals(1, source.read(buffer, 0, 1));
        assertEquals(100, buffer[0]);
        assertEquals(100, source.bytesSkipped());
    }

    @Test public void unsatisfiableRangeIsPositionOutOfRange() {
        server.enqueue(new MockResponse().setResponseCode(416));
        try {
            // A 416 is thrown as InvalidResponseCodeException, and its cause must be a
            // DataSourceException with reason POSITION_OUT_OF_RANGE.
            source(null).open(new DataSpec(uri, 500, -1, null));
            fail();
        } catch (HttpDataSource.HttpDataSourceException e) {
            assertEquals(416, ((HttpDataSource.InvalidResponseCodeException) e).responseCode);
            assertEquals(DataSourceException.POSITION_OUT_OF_RANGE, ((DataSourceException) e.getCause()).reason);
        }
    }

    @Test public void rejectedContentTypeFailsTheOpen() {
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html>"));
        try {
            // Only video/ types pass, so text/html fails the open with InvalidContentTypeException
            // holding the rejected type.
            source(type -> type != null && type.startsWith("video/")).open(new DataSpec(uri));
            fail();
        } catch (HttpDataSource.HttpDataSourceException e) {
            assertEquals("text/html", ((HttpDataSource.InvalidContentTypeException) e).contentType);
        }
    }

    @Test public void shortBodyIsAnEndOfFileError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody(bytes(10)));
        OkHttpDataSource source = source(null);
        // The spec promises 20 bytes but the 206 body holds only 10. The first read returns those
        // 10, and the next must fail with an EOFException cause rather than report end of input.
        source.open(new DataSpec(uri, 0, 20, null));
        byte[] buffer = new byte[20];
        assertEquals(10, source.read(buffer, 0, 20));
        try {
            source.read(buffer, 0, 20);
            fail();
        } catch (HttpDataSource.HttpDataSourceException e) {
            assertTrue(e.getCause() instanceof EOFException);
        }
    }
}
