package com.ixbetix.vr.unity.callbacks;

import com.ixbetix.vr.unity.player.models.LocalVideo;

import java.util.List;

/**
 * Implemented on the Unity side; receives the results of LocalVideosHelper on the main thread.
 */
public interface LocalVideosListener {

    void onLocalVideosLoaded(List<LocalVideo> videos);

    void onLocalVideoLoaded(LocalVideo video);
}
