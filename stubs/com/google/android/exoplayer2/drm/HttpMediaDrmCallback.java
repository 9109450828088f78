// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): POSTs a key request, with the key request
// properties as headers, to the licence URL (or the request's own URL when none is given) and returns the answer.
package com.google.android.exoplayer2.drm;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Here the given licence URL wins whenever it is not empty, and Content-Type is always
 * application/octet-stream, while ExoPlayer uses the request's own URL unless it is empty or the
 * default is forced, and picks the content type by scheme.
 */
public final class HttpMediaDrmCallback implements MediaDrmCallback {

    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }

    @Override public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws IOException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), StandardCharsets.UTF_8);
        return post(url, new byte[0], new HashMap<String, String>());
    }

    @Override public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
        String url = TextUtils.isEmpty(defaultLicenseUrl) ? request.getDefaultUrl() : defaultLicenseUrl;
        return post(url, request.getData(), keyRequestProperties);
    }

    private byte[] post(String url, byte[] data, Map<String, String> properties) throws IOException {
        HttpDataSource source = dataSourceFactory.createDataSource();
        source.setRequestProperty("Content-Type", "application/octet-stream");
        for (Map.Entry<String, String> property : properties.entrySet()) {
            source.setRequestProperty(property.getKey(), property.getValue());
        }
        DataSpec spec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        try (DataSourceInputStream in = new DataSourceInputStream(source, spec)) {
            return Util.toByteArray(in);
        }
    }
}
