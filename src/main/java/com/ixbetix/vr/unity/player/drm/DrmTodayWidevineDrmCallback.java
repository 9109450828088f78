package com.ixbetix.vr.unity.player.drm;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Widevine licences from DRMtoday: the key request is POSTed to the licence URL with the asset
 * (and variant) in the query, the user, session and merchant as Base64 JSON in x-dt-custom-data,
 * and the portal token, when given, in x-dt-auth-token. Provisioning goes to the request's own URL.
 */
public class DrmTodayWidevineDrmCallback implements MediaDrmCallback {

    private final HttpMediaDrmCallback callback;

    public DrmTodayWidevineDrmCallback(String url, String merchant, String assetId, String variantId,
                                       String userId, String sessionId, String authToken,
                                       HttpDataSource.Factory dataSourceFactory) throws JSONException {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("assetId", assetId);
        if (!TextUtils.isEmpty(variantId)) {
            builder.appendQueryParameter("variantId", variantId);
        }
        String licenceUrl = builder.appendQueryParameter("specConform", "true").build().toString();
        String json = new JSONObject()
                .put("userId", userId)
                .put("sessionId", sessionId)
                .put("merchant", merchant)
                .toString();
        callback = new HttpMediaDrmCallback(licenceUrl, dataSourceFactory);
        callback.setKeyRequestProperty("x-dt-custom-data",
                Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        if (!TextUtils.isEmpty(authToken)) {
            callback.setKeyRequestProperty("x-dt-auth-token", authToken);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return callback.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        return callback.executeKeyRequest(uuid, request);
    }
}
