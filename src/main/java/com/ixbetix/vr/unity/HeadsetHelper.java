/*
 * Reports whether wired headphones or a wired headset are attached. On API 23 and above it scans
 * all audio devices for those two types; below that it uses AudioManager.isWiredHeadsetOn. A
 * missing AudioManager yields false.
 */
package com.ixbetix.vr.unity;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * This class helps to detect a wired headset.
 */
@Deprecated
public class HeadsetHelper {

    private final Context context;

    public HeadsetHelper(Context context) {
        this.context = context;
    }

    public boolean isWiredHeadsetOn() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (audioManager != null) {
                // GET_DEVICES_ALL covers both input and output devices, so either side of a wired
                // headset is enough.
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);

                for (AudioDeviceInfo deviceInfo : devices) {
                    if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return audioManager != null && audioManager.isWiredHeadsetOn();
        }
    }

}
