package com.ixbetix.vr.unity.player.utils;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

public class PlayerUtils {

    /**
     * Installs a cookie manager for the player's HTTP requests, unless one is already set.
     */
    public static void setDefaultCookieManager() {
        if (CookieHandler.getDefault() == null) {
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * The MIME type of a subtitle file by its extension; "text" for any other file.
     */
    public static String getSubtitleMimeType(String url) {
        String path = lowerCasePath(url);
        if (path.endsWith(".srt")) {
            return "application/x-subrip";
        } else if (path.endsWith(".vtt")) {
            return "text/vtt";
        } else if (path.endsWith(".ttml") || path.endsWith(".dfxp") || path.endsWith(".xml")) {
            return "application/ttml+xml";
        } else if (path.endsWith(".ssa") || path.endsWith(".ass")) {
            return "text/x-ssa";
        }
        return "text";
    }

    /**
     * DASH (.mpd), HLS (.m3u8), SmoothStreaming (.ism, .isml, .ism/Manifest) or any other media.
     */
    public static int inferContentType(String url) {
        String path = lowerCasePath(url);
        if (path.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (path.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (path.endsWith(".ism") || path.endsWith(".isml") || path.matches(".*\\.ism(l)?/manifest(\\(.+\\))?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /**
     * The index of the player's first renderer of the given track type, or C.INDEX_UNSET.
     */
    public static int getRendererIndex(DefaultTrackSelector trackSelector, SimpleExoPlayer player, int trackType) {
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            for (int i = 0; i < player.getRendererCount(); i++) {
                if (player.getRendererType(i) == trackType) {
                    return i;
                }
            }
        }
        return C.INDEX_UNSET;
    }

    private static String lowerCasePath(String url) {
        String path = Uri.parse(url).getPath();
        return (path == null ? url : path).toLowerCase(Locale.US);
    }
}
