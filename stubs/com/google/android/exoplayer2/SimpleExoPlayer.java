// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a player that keeps its state and, on
// prepare, opens each media source through its own data source; it decodes and renders nothing.
package com.google.android.exoplayer2;

import android.view.Surface;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike ExoPlayer, which prepares on its own playback thread, prepare here runs on the caller's
 * thread: it acquires the DRM session and loads every source synchronously, then reports any
 * exception to listeners and drops back to STATE_IDLE, or otherwise goes to STATE_READY. Position
 * changes only through seekTo or a resetting prepare, getDuration always returns TIME_UNSET, and
 * video listeners and text outputs are stored but never called.
 */
public class SimpleExoPlayer implements Player {

    private final int[] rendererTypes;
    private final DefaultTrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final List<TextOutput> textOutputs = new CopyOnWriteArrayList<>();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long position;
    private float volume = 1f;
    private Surface surface;

    public SimpleExoPlayer(RenderersFactory renderersFactory, DefaultTrackSelector trackSelector,
                           DefaultLoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.rendererTypes = renderersFactory.createRenderers();
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            position = 0;
        }
        setPlaybackState(STATE_BUFFERING);
        List<Format> textFormats = new ArrayList<>();
        try {
            if (drmSessionManager != null) {
                drmSessionManager.acquireSession();
            }
            List<MediaSource> parts = mediaSource instanceof MergingMediaSource
                    ? Arrays.asList(((MergingMediaSource) mediaSource).mediaSources)
                    : Arrays.asList(mediaSource);
            for (MediaSource part : parts) {
                BaseMediaSource source = (BaseMediaSource) part;
                source.load();
                if (source.format != null) {
                    textFormats.add(source.format);
                }
            }
        } catch (Exception e) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(new ExoPlaybackException(e));
            }
            setPlaybackState(STATE_IDLE);
            return;
        }
        trackSelector.onPrepared(rendererTypes, textFormats);
        setPlaybackState(STATE_READY);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public long getDuration() {
        return C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getRendererCount() {
        return rendererTypes.length;
    }

    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    public void release() {
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
        surface = null;
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
