// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a DRM device and its requests.
package com.google.android.exoplayer2.drm;

import java.util.HashMap;

/**
 * getKeyRequest and provideKeyResponse take no session scope or init data here, unlike
 * ExoPlayer's, which work per session.
 */
public interface ExoMediaDrm<T> {

    final class KeyRequest {
        private final byte[] data;
        private final String defaultUrl;

        public KeyRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    KeyRequest getKeyRequest(HashMap<String, String> optionalParameters);

    void provideKeyResponse(byte[] response);

    void setPropertyString(String propertyName, String value);

    void release();
}
