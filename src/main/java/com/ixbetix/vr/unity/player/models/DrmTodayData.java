package com.ixbetix.vr.unity.player.models;

/**
 * What a DRMtoday licence request needs: the licence URL, the merchant, the asset, the user, the
 * session and an optional portal token.
 */
public class DrmTodayData {

    private final String url;
    private final String merchant;
    private final String assetId;
    private final String userId;
    private final String sessionId;
    private final String token;

    public DrmTodayData(String url, String merchant, String assetId, String userId, String sessionId, String token) {
        this.url = url;
        this.merchant = merchant;
        this.assetId = assetId;
        this.userId = userId;
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
