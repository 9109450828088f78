/*
 * Wraps one ExoPlayer SimpleExoPlayer for a rendering host. Callers first set a media source: a
 * plain URL, a DRM licence URL, or DrmTodayData licence details. They may add subtitle URLs and a
 * Surface. preparePlayer then builds the player once, with a DRM session manager and a VR
 * renderers factory. It seeks to the stored position and prepares a media source chosen by content
 * type, merged with one source per subtitle. The instance registers itself as the player, video
 * and text listener, caching state and video size and forwarding events to an
 * ExoPlayerBridgeListener and, when set, an ExoScreen. releasePlayer tears down the player and DRM
 * but keeps the URLs, subtitles and listener.
 */
package com.ixbetix.vr.unity;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.ixbetix.vr.unity.callbacks.ExoPlayerBridgeListener;
import com.ixbetix.vr.unity.models3d.ExoScreen;
import com.ixbetix.vr.unity.player.VrRenderersFactory;
import com.ixbetix.vr.unity.player.drm.DrmTodayWidevineDrmCallback;
import com.ixbetix.vr.unity.player.models.Caption;
import com.ixbetix.vr.unity.player.models.DrmTodayData;
import com.ixbetix.vr.unity.player.okhttp.OkHttpDataSourceFactory;
import com.ixbetix.vr.unity.player.utils.OpenGlUtils;
import com.ixbetix.vr.unity.player.utils.PlayerUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

/**
 * Bridge created to encapsulate details of the exoplayer usage within this app.
 */

public class ExoPlayerBridge implements Player.EventListener, TextOutput, VideoListener {

    /**
     * Serves both as the log tag and as the application name that Util.getUserAgent puts into the
     * HTTP user agent.
     */
    private static final String LOG_TAG = "IxbetixVrPlayer";
    private final String userAgent;

    private SimpleExoPlayer player;
    /**
     * Starts true; setSimplePlayer passes it to preparePlayer as the autoPlay argument, so a later
     * playWhenReady call only matters before that.
     */
    private boolean playWhenReady = true;
    /**
     * Read only when the player is first built in preparePlayer; whichever setter ran last decides
     * it, and setMediaUrl and setVideoPath turn it off.
     */
    private boolean drmEnabled = false;
    /**
     * Seek target applied before every prepare; when it is 0, prepare also resets position and
     * state. releasePlayer sets it back to 0.
     */
    private long playerPosition = 0;
    /**
     * Stays null until the first accepted addSubtitles call; each entry becomes one extra source
     * merged with the video.
     */
    private ArrayList<Caption> subtitles;
    /**
     * Last cue list seen by onCues, compared by reference so the same list instance is not redrawn
     * twice.
     */
    private List<Cue> cues;
    private String drmLicenceUrl;
    private String mediaUrl;
    private Context context;
    private Surface surface;
    private ExoPlayerBridgeListener listener;

    /**
     * Written only by onVideoSizeChanged, so both read 0 until the player reports a size.
     */
    private int videoHeight = 0, videoWidth = 0;
    private DrmTodayData drmTodayData;
    private DefaultTrackSelector trackSelector;

    private VrRenderersFactory renderersFactory;
    /**
     * Cached from onPlayerStateChanged; releasePlayer does not reset it, so it keeps the last
     * reported state.
     */
    private int playbackState;
    private EventLogger debugListener;
    private ExoScreen exoScreen;

    /**
     * Static, so every instance shares one meter; it drives adaptive track selection and measures
     * transfers of the data sources given it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Built once in the constructor; used for DASH and SmoothStreaming chunks, progressive sources
     * and subtitle files.
     */
    private final DataSource.Factory dataSourceFactory;
    /**
     * Kept so releaseDrm can release it; each DRM session manager creation replaces it.
     */
    private FrameworkMediaDrm mediaDrm;


    public ExoPlayerBridge(Context context) {
        Log.d(LOG_TAG, "Init ExoPlayerBridge");
        this.context = context;
        // Must run before createDataSourceFactory, because the OkHttp factory built there reads
        // userAgent.
        userAgent = Util.getUserAgent(context, LOG_TAG);
        dataSourceFactory = createDataSourceFactory(true);

        PlayerUtils.setDefaultCookieManager();

    }

    /**
     * Clearing drmEnabled means the next player built gets no DRM session manager; drmLicenceUrl
     * stays set for later DRM setters.
     */
    public void setMediaUrl(String url) {
        this.mediaUrl = url;
        this.drmEnabled = false;
    }

    public void setDrmMediaUrl(String url) {
        this.mediaUrl = url;
        this.drmEnabled = true;
    }

    /**
     * Leaves mediaUrl untouched, so it can pair with setDrmMediaUrl in either order.
     */
    public void setDrmLicenceUrl(String url) {
        this.drmLicenceUrl = url;
        this.drmEnabled = true;
    }

    public void setDrmContent(String url, String licenceUrl) {
        this.mediaUrl = url;
        this.drmLicenceUrl = licenceUrl;
        this.drmEnabled = true;
    }

    /**
     * @param url         to video content
     * @param merchant    DRMtoday merchant identifier
     * @param assetId     identifier of a DRMtoday asset
     * @param userId      DRMtoday user identifier
     * @param sessionId   DRMtoday session identifier
     * @param portalToken portal authentication token
     */
    public void setDrmTodayContent(String url, String merchant, String assetId,
                                   String userId, String sessionId, @Nullable String portalToken) {
        this.mediaUrl = url;
        // A "drmtoday.licence.url" system property overrides the built-in licence URL. When this
        // object is present, createDrmSessionManager uses it instead of drmLicenceUrl.
        this.drmTodayData = new DrmTodayData(
                System.getProperty("drmtoday.licence.url", "https://lic.drmtoday.com/license-proxy-widevine/cenc/"),
                merchant,
                assetId,
                userId,
                sessionId,
                portalToken
        );
        this.drmEnabled = true;
    }

    /**
     * Local Video Path
     */
    public void setVideoPath(String path) {
        this.mediaUrl = path;
        this.drmEnabled = false;
    }

    public void playWhenReady(boolean play) {
        this.playWhenReady = play;
    }

    /**
     * Prepares only when a URL is already set; otherwise it reports an error to the listener and
     * builds no player, though the surface is still stored.
     */
    public void setSimplePlayer(Surface surface) {
        this.surface = surface;
        if (mediaUrl != null) {
            preparePlayer(playWhenReady, this.surface);
        } else {
            if (listener != null) {
                listener.onError("URL is null ! Bad very bad :(");
            }
        }
    }

    /**
     * Add a subtitle url
     * <p>
     * Note: use {@link #clearSubtitles()} to reset when switching to another video.
     * You need to call this function after {@link #setMediaUrl(String)} and before {@link #preparePlayer(boolean)}
     */
    public void addSubtitles(String url) {
        // Null or empty URLs are ignored, as are URLs whose subtitle mime type from PlayerUtils
        // reads "text" in any letter case.
        if (!TextUtils.isEmpty(url)) {
            String mimeType = PlayerUtils.getSubtitleMimeType(url);
            if (mimeType.equalsIgnoreCase("text")) {
                return;
            }
            if (subtitles == null) {
                subtitles = new ArrayList<>();
            }
            // Only the url field of the Caption is read later, in preparePlayer.
            subtitles.add(new Caption(url, "", ""));
        }
    }

    public int getSubtitlesCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    public void clearSubtitles() {
        if (subtitles != null) {
            subtitles.clear();
        }
        // Setting the list to null, not just emptying it, makes getSubtitlesCount return 0 and
        // sends preparePlayer down its no-subtitle branch.
        subtitles = null;
    }

    /**
     * The player, track selector, DRM manager and renderers are built only on the first call after
     * a release. Later calls reuse them, so DRM changes take effect only after releasePlayer.
     */
    public void preparePlayer(boolean autoPlay, Surface surface) {
        try {
            if (player == null) {
                DefaultTrackSelector.Parameters trackSelectorParameters =
                        new DefaultTrackSelector.ParametersBuilder().build();
                AdaptiveTrackSelection.Factory trackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

                // Kept in a field so the track count, selection and info methods can query the
                // mapped tracks later.
                trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                trackSelector.setParameters(trackSelectorParameters);
                // Null when DRM is off or its setup failed; the player then runs without a DRM
                // session manager.
                DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = createDrmSessionManager();

                // EXTENSION_RENDERER_MODE_PREFER puts extension renderers ahead of the platform
                // ones; the application context avoids holding an activity.
                renderersFactory = new VrRenderersFactory(context.getApplicationContext(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

                player = new SimpleExoPlayer(renderersFactory, trackSelector, new DefaultLoadControl(), drmSessionManager);

                //Listeners
                player.addListener(this);
                player.addVideoListener(this);
                player.addTextOutput(this);
            }

            //Seek
            player.seekTo(playerPosition);

            //Add video source
            MediaSource videoSource = createMediaSource(Uri.parse(mediaUrl));
            // Add subtitles
            if (subtitles != null && !subtitles.isEmpty()) {
                int size = subtitles.size();
                // Slot 0 holds the video and slot i+1 holds subtitle i; with two subtitles the
                // array has 3 entries. This local array shadows the field, which is reached
                // through this.subtitles.
                MediaSource[] subtitles = new MediaSource[1 + size];
                subtitles[0] = videoSource;
                for (int i = 0; i < size; i++) {
                    String subtitleUrl = this.subtitles.get(i).url;
                    if (!TextUtils.isEmpty(subtitleUrl)) {
                        String mimeType = PlayerUtils.getSubtitleMimeType(subtitleUrl);
                        Uri subtitleUri = Uri.parse(subtitleUrl);
                        // The autoselect flag lets the text renderer pick this track without an
                        // override; the mime type comes from the URL.
                        Format textFormat = Format.createTextSampleFormat("", mimeType, C.SELECTION_FLAG_AUTOSELECT, null, null);
                        MediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(subtitleUri, textFormat, C.TIME_UNSET);
                        subtitles[i + 1] = subtitleSource;
                    }
                }

                // MergingMediaSource plays the sources side by side, so each subtitle becomes a
                // text track group next to the video.
                MergingMediaSource mergedSource = new MergingMediaSource(subtitles);
                // Both reset flags are true only for position 0. For example, with playerPosition
                // 30000 the earlier seek to 30 s is kept.
                player.prepare(mergedSource, (playerPosition == 0), (playerPosition == 0));
            } else {
                player.prepare(videoSource, (playerPosition == 0), (playerPosition == 0));
            }

            //Start player
            player.setVideoSurface(surface);
            player.setPlayWhenReady(autoPlay);
            if (listener != null) {
                // Fires as soon as preparation is issued, not when the player reaches STATE_READY;
                // that arrives later through onStateChanged.
                listener.onPlayerReady(true);
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public void preparePlayer(boolean autoPlay) {
        preparePlayer(autoPlay, this.surface);
    }

    public void setOnPlayerListener(ExoPlayerBridgeListener listener) {
        this.listener = listener;
    }

    /**
     * With no player yet, the surface is neither applied nor stored, so surfaces for the first
     * preparation go through setSimplePlayer or preparePlayer.
     */
    public void setSurface(Surface surface) {
        try {
            if (player != null) {
                this.surface = surface;
                player.setVideoSurface(this.surface);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public void releasePlayer() {
        if (player != null) {
            if (debugListener != null) {
                player.removeListener(debugListener);
                debugListener = null;
            }

            player.release();
            player = null;
        }
        // DRM is released even when no player exists, and drmTodayData is cleared, so DrmTodayData
        // content must be set again before the next preparation.
        releaseDrm();
        drmTodayData = null;
        trackSelector = null;
        // Resetting to 0 makes the next preparation start from the beginning with a full state
        // reset.
        playerPosition = 0;
    }

    /* For completely release player */
    public void release(){
        // After releasing the player, it drops context, listener and surface, so later calls get
        // no callbacks.
        releasePlayer();
        context = null;
        listener = null;
        surface = null;
    }


    /**
     * Stored only; it takes effect at the next preparePlayer and does not move a running player.
     */
    public void setPlayerPosition(long position) {
        this.playerPosition = position;
    }

    /**
     * Returns the new intent: true only when it just switched to playing, and false after pausing,
     * with no player, or on an exception.
     */
    public boolean playPause() {
        try {
            if (player == null) {
                return false;
            }
            if (player.getPlayWhenReady()) {
                pause();
                return false;
            } else {
                play();
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Buffering counts as playing: the intent to play must be set and the state must be BUFFERING
     * or READY.
     */
    public boolean isPlaying() {
        return player != null
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlayWhenReady();
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
            if (listener != null){
                // onSeekEnd is called right after the seek is requested, not when the player
                // finishes it; onSeekProcessed below does nothing.
                listener.onSeekEnd();
            }
        }
    }

    public long getDuration() {
        // Returns 0 without a player; an ExoPlayer with unknown duration reports C.TIME_UNSET.
        return player == null ? 0 : player.getDuration();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getPlaybackState() {
        // Returns the value cached by onPlayerStateChanged, not a live query of the player.
        return playbackState;
    }

    public void clearSurface() {
        if (surface != null && surface.isValid()) {
            OpenGlUtils.clearSurface(surface);
        }
    }

    /** Updates head orientation to use for rendering in 3D. */
    public void setHeadOrientation(float... headOrientation) {
        // Does nothing before the first preparation, since the renderers factory is created there.
        if (renderersFactory != null){
            renderersFactory.setHeadOrientation(headOrientation);
        }
    }

    @Deprecated
    public void setStereoVolume(float v1, float v2) {
        if (player != null) {
            // Averages the two channels into one player volume; for example, 0.2 and 0.8 give 0.5.
            player.setVolume((v1 + v2) / 2f);
        }
    }

    public void setStereoVolume(float v) {
        if (player != null) {
            player.setVolume(v);
        }
    }

    public int getAudioTrackCount() {
        if (player != null && trackSelector != null) {
            int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, C.TRACK_TYPE_AUDIO);
            if (rendererIndex == C.INDEX_UNSET) {
                return 0;
            } else {
                // Counts track groups mapped to the audio renderer, not individual tracks; it is 0
                // when no audio renderer exists.
                return trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex).length;
            }
        } else {
            return 0;
        }
    }

    public void setAudioTrack(int index) {
        if (player != null && trackSelector != null) {
            int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, C.TRACK_TYPE_AUDIO);
            if (rendererIndex != C.INDEX_UNSET) {
                // Index -1 turns the audio renderer off and drops its overrides; any other index
                // selects the first track of that group.
                if (index == -1) {
                    trackSelector.setRendererDisabled(rendererIndex, true);
                    trackSelector.clearSelectionOverrides(rendererIndex);
                } else {
                    selectTrack(rendererIndex, index);
                }
            }
        }
    }

    public boolean isTextTrackActive() {
        boolean isTextTrackActive = false;
        if (player != null && trackSelector != null) {
            int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, C.TRACK_TYPE_TEXT);
            if (rendererIndex != C.INDEX_UNSET) {
                // True unless the text renderer was disabled, which setTextTrack(-1) does.
                isTextTrackActive = !trackSelector.getRendererDisabled(rendererIndex);
            }
        } else {
            // With no player it reports an error to the listener and returns false.
            if (listener != null) {
                listener.onError("Error text track, player is null");
            }
        }
        return isTextTrackActive;
    }

    public int getTextTrackCount() {
        if (player != null && trackSelector != null) {
            int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, C.TRACK_TYPE_TEXT);
            if (rendererIndex == C.INDEX_UNSET) {
                return 0;
            } else {
                return trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex).length;
            }
        } else {
            return 0;
        }
    }

    public void setTextTrack(int index) {
        if (player != null && trackSelector != null) {
            int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, C.TRACK_TYPE_TEXT);
            if (rendererIndex != C.INDEX_UNSET) {
                // Same rule as setAudioTrack: -1 hides subtitles, and other indices re-enable the
                // renderer on that group.
                if (index == -1) {
                    trackSelector.setRendererDisabled(rendererIndex, true);
                    trackSelector.clearSelectionOverrides(rendererIndex);
                } else {
                    selectTrack(rendererIndex, index);
                }
            }
        }
    }

    /**
     * Get track name
     *
     * @param trackType of type C.TRACK_TYPE_*
     * @param index     index of the track group
     * @return the track name, or an empty string
     */
    public String getTrackInfo(int trackType, int index) {
        String name = "";
        if (player != null && trackSelector != null) {
            try {
                int rendererIndex = PlayerUtils.getRendererIndex(trackSelector, player, trackType);
                // Only the first format in the group names it. For example, group 2 with no
                // language yields "Track 2". Only index overflow is caught here.
                Format format = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex).get(index).getFormat(0);
                if (format != null) {
                    if (!TextUtils.isEmpty(format.language)) {
                        name = format.language;
                    } else {
                        name = String.format(Locale.getDefault(), "Track %d", index);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    public void setScreen(ExoScreen screen) {
        this.exoScreen = screen;
    }

    /**
     * Private
     */

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands network
        // URIs to the OkHttp factory below.
        return new DefaultDataSourceFactory(context, useBandwidthMeter ? BANDWIDTH_METER : null,
                createHttpDataSourceFactory(useBandwidthMeter));
    }

    private DataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        // Connect and read timeouts are 20 s each, and OkHttp will not follow SSL redirects.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .followSslRedirects(false)
                .build();

        // FORCE_NETWORK makes every request skip OkHttp's response cache.
        return new OkHttpDataSourceFactory(okHttpClient, userAgent, useBandwidthMeter ? BANDWIDTH_METER : null, CacheControl.FORCE_NETWORK);
    }

    private MediaSource createMediaSource(Uri uri) {
        // The type comes from the mediaUrl field, not from the uri parameter; they match because
        // preparePlayer parses mediaUrl.
        int type = PlayerUtils.inferContentType(mediaUrl);
        switch (type) {
            case C.TYPE_DASH:
                // Chunks load through the shared factory, while the manifest loads through a newly
                // built one.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(true)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(true)).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(createDataSourceFactory(true)).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        // Any content type other than the four handled yields null.
        return null;
    }

    /**
     * Returns null in four cases: DRM is off, no DrmTodayData and no licence URL exist, or setup
     * throws. In the throw case the listener gets onDrmError with code "400".
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager() {
        if (drmEnabled) {
            try {
                UUID drmSchemeUuid = Util.getDrmUuid("widevine");

                DefaultHttpDataSourceFactory licenceDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null);
                // Releasing first ensures only one MediaDrm is held at a time.
                releaseDrm();
                mediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid);
                // Forces the Widevine security level property to L3 on the new MediaDrm.
                mediaDrm.setPropertyString("securityLevel", "L3");

                MediaDrmCallback drmCallback;
                if (drmTodayData != null) {
                    drmCallback = new DrmTodayWidevineDrmCallback(
                            drmTodayData.getUrl(),
                            drmTodayData.getMerchant(),
                            drmTodayData.getAssetId(),
                            null,
                            drmTodayData.getUserId(),
                            drmTodayData.getSessionId(),
                            drmTodayData.getToken(),
                            licenceDataSourceFactory);
                } else {
                    if (TextUtils.isEmpty(drmLicenceUrl)) {
                        Log.e(LOG_TAG, "DRM Licence URL must not be null");
                        return null;
                    }
                    drmCallback = new HttpMediaDrmCallback(drmLicenceUrl, licenceDataSourceFactory);
                }
                return new DefaultDrmSessionManager<>(drmSchemeUuid, mediaDrm, drmCallback, null, false);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onDrmError("400", "An unknown DRM error occurred");
                }
            }
        } else {
            // With DRM off, any MediaDrm left from an earlier setup is released.
            releaseDrm();
        }
        return null;
    }

    private void releaseDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    private void selectTrack(int rendererIndex, int trackIndex) {
        // Overrides the renderer with track 0 of group trackIndex, and re-enables the renderer in
        // case setTextTrack or setAudioTrack disabled it with -1.
        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(trackIndex, 0);
        trackSelector.setRendererDisabled(rendererIndex, false);
        trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Cached for getVideoHeight and getVideoWidth before the listener and screen are told.
        videoHeight = height;
        videoWidth = width;
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
        if (exoScreen != null) {
            try {
                // Screen preparation failures are only printed, so playback continues.
                exoScreen.prepare(width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Cached first so getPlaybackState already holds the new state when the listener runs.
        this.playbackState = playbackState;
        if (listener != null) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
        // With a screen set, the ended state releases the player from inside its own callback, and
        // playerPosition goes back to 0. Without a screen, nothing is released.
        if (exoScreen != null && playbackState == Player.STATE_ENDED) {
            exoScreen.setIsPlaying(false);
            exoScreen.setReady(false);
            releasePlayer();
        } else if (exoScreen != null && playbackState == Player.STATE_READY) {
            // Only READY marks the screen ready; buffering and idle leave its flag as it was.
            exoScreen.setReady(true);
        }
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors without a message are not forwarded at all.
        if (listener != null && error != null && error.getMessage() != null) {
            listener.onError(error.getMessage());
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onCues(List<Cue> cues) {
        // A repeat delivery of the same list instance is ignored; a new list with equal content is
        // still redrawn.
        if (this.cues == cues) {
            return;
        }

        this.cues = cues;

        // A null or empty list clears the displayed subtitles.
        if (this.cues == null || this.cues.isEmpty()) {
            if (listener != null) {
                listener.onClearCues();
            }
            return;
        }

        // Each cue goes to the listener separately; a null cue or one without text calls
        // onClearCues instead.
        for (int i = 0; i < this.cues.size(); i++) {
            Cue cue = cues.get(i);
            if (listener != null) {
                if (cue != null && !TextUtils.isEmpty(cue.text)) {
                    listener.onDrawCues(
                            cue.text.toString(), //subtitles
                            (cue.textAlignment != null ? cue.textAlignment.toString() : "ALIGN_NORMAL"), //alignment
                            cue.line, //line
                            cue.lineType, //lineType
                            cue.lineAnchor,
                            cue.position,
                            cue.positionAnchor,
                            cue.size
                    );
                } else {
                    listener.onClearCues();
                }
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
