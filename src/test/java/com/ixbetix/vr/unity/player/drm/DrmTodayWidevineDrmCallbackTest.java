package com.ixbetix.vr.unity.player.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmTodayWidevineDrmCallbackTest {

    @Test public void keyRequestCarriesAssetCustomDataAndToken() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("licence"));
        server.enqueue(new MockResponse().setBody("licence"));
        server.start();
        String url = server.url("/cenc/").toString();
        ExoMediaDrm.KeyRequest request = new ExoMediaDrm.KeyRequest("challenge".getBytes(), "");

        byte[] answer = new DrmTodayWidevineDrmCallback(url, "shop", "asset1", "v2", "user", "session", "portal",
                new DefaultHttpDataSourceFactory("agent", null)).executeKeyRequest(UUID.randomUUID(), request);
        new DrmTodayWidevineDrmCallback(url, "shop", "asset1", null, "user", "session", null,
                new DefaultHttpDataSourceFactory("agent", null)).executeKeyRequest(UUID.randomUUID(), request);

        assertEquals("licence", new String(answer));
        RecordedRequest full = server.takeRequest();
        assertEquals("POST /cenc/?assetId=asset1&variantId=v2&specConform=true HTTP/1.1", full.getRequestLine());
        assertEquals("challenge", full.getBody().readUtf8());
        assertEquals("portal", full.getHeader("x-dt-auth-token"));
        JSONObject customData = new JSONObject(new String(Base64.decode(full.getHeader("x-dt-custom-data"), Base64.DEFAULT)));
        assertEquals("user", customData.getString("userId"));
        assertEquals("session", customData.getString("sessionId"));
        assertEquals("shop", customData.getString("merchant"));
        RecordedRequest plain = server.takeRequest();
        assertEquals("/cenc/?assetId=asset1&specConform=true", plain.getPath());
        assertNull(plain.getHeader("x-dt-auth-token"));
        server.shutdown();
    }
}
