package com.ixbetix.vr.unity.callbacks;

/**
 * Implemented on the Unity side; receives the stereo layout found by VideoDetection.
 */
public interface VideoDetectionListener {

    void onVideoDetectionComplete(int result);
}
