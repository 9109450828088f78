package com.ixbetix.vr.unity.player.drm;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Widevine licences from DRMtoday: the key request is POSTed to the licence URL with the asset
 * (and variant) in the query, the user, session and merchant as Base64 JSON in x-dt-custom-data,
 * and the portal token, when given, in x-dt-auth-token. Provisioning goes to the request's own URL.
 */
public class DrmTodayWidevineDrmCallback implements MediaDrmCallback {

    private final String licenceUrl;
    private final String customData;
    private final String authToken;
    private final HttpDataSource.Factory dataSourceFactory;

    public DrmTodayWidevineDrmCallback(String url, String merchant, String assetId, String variantId,
                                       String userId, String sessionId, String authToken,
                                       HttpDataSource.Factory dataSourceFactory) throws JSONException {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("assetId", assetId);
        if (!TextUtils.isEmpty(variantId)) {
            builder.appendQueryParameter("variantId", variantId);
        }
        this.licenceUrl = builder.appendQueryParameter("specConform", "true").build().toString();
        String json = new JSONObject()
                .put("userId", userId)
                .put("sessionId", sessionId)
                .put("merchant", merchant)
                .toString();
        this.customData = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        this.authToken = authToken;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), StandardCharsets.UTF_8);
        return post(url, new byte[0], false);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        return post(licenceUrl, request.getData(), true);
    }

    private byte[] post(String url, byte[] data, boolean licence) throws IOException {
        HttpDataSource source = dataSourceFactory.createDataSource();
        source.setRequestProperty("Content-Type", "application/octet-stream");
        if (licence) {
            source.setRequestProperty("x-dt-custom-data", customData);
            if (!TextUtils.isEmpty(authToken)) {
                source.setRequestProperty("x-dt-auth-token", authToken);
            }
        }
        DataSpec spec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        try (DataSourceInputStream in = new DataSourceInputStream(source, spec)) {
            return Util.toByteArray(in);
        }
    }
}
