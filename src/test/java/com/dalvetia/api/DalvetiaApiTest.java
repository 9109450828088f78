/*
 * Checks the API client against a local MockWebServer. Before each test, setUp points the client's
 * URL property at the server and initialises the client again. Results come back through Retrofit
 * callbacks, and await polls for them while running the main looper. Each test pairs the queued
 * responses with recorded requests to check paths, methods and parsed bodies.
 */
package com.dalvetia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DalvetiaApiTest {

    private final MockWebServer server = new MockWebServer();

    @Before public void setUp() throws Exception {
        server.start();
        // Set before init so the client is built against this server; every request path below is
        // resolved under /api/.
        System.setProperty("dalvetia.api.url", server.url("/api/").toString());
        DalvetiaApi.init();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds. Each round runs queued main-looper
     * tasks so callbacks posted there can fire. It fails if no result has arrived by the end.
     */
    private static <T> T await(final AtomicReference<T> result) throws Exception {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result.get());
        return result.get();
    }

    private static <T> Callback<T> into(final AtomicReference<T> result) {
        return new Callback<T>() {
            // A non-2xx response leaves the body null, so await runs out of rounds and fails.
            @Override public void onResponse(Call<T> call, Response<T> response) {
                result.set(response.body());
            }

            // Runs from the looper idle inside await, so a network failure surfaces in the test as
            // an AssertionError.
            @Override public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        };
    }

    @Test public void getInstanceBeforeInitThrows() throws Exception {
        // Clears the private singleton by reflection to undo setUp's init and reach the state
        // before any init.
        Field instance = DalvetiaApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            DalvetiaApi.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test public void videoListIsReadFromJson() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"id\":\"7\",\"title\":\"Alps\",\"url\":\"http://v/7.mp4\"}]"));
        AtomicReference<List<Video>> videos = new AtomicReference<>();
        DalvetiaApi.getInstance().getVideos("popular", into(videos));

        Video video = await(videos).get(0);
        assertEquals("7", video.getId());
        assertEquals("Alps", video.getTitle());
        assertEquals("http://v/7.mp4", video.getUrl());
        RecordedRequest request = server.takeRequest();
        // The sort argument becomes a query parameter on the 360 path under the base.
        assertEquals("GET /api/360?sort=popular HTTP/1.1", request.getRequestLine());
    }

    @Test public void videoCallsUseTheirPathsAndMethods() throws Exception {
        String[] expected = {"POST /api/360/7/views", "POST /api/360/7/favorites", "DELETE /api/360/7/favorites"};
        // Each round queues one response and then takes one request, so responses and recorded
        // requests pair up by order.
        for (int call = 0; call < expected.length; call++) {
            server.enqueue(new MockResponse().setBody("done " + call));
            AtomicReference<String> body = new AtomicReference<>();
            DalvetiaApi api = DalvetiaApi.getInstance();
            if (call == 0) api.watch("7", into(body));
            if (call == 1) api.addFavorite("7", into(body));
            if (call == 2) api.removeFavorite("7", into(body));
            assertEquals("done " + call, await(body));
            assertEquals(expected[call] + " HTTP/1.1", server.takeRequest().getRequestLine());
        }
    }
}
