/*
 * Checks that the helper reports no wired headset until the shadow AudioManager lists a
 * wired-headphones output device.
 */
package com.ixbetix.vr.unity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class HeadsetHelperTest {

    @Test public void wiredHeadphonesAreFound() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        HeadsetHelper helper = new HeadsetHelper(context);
        assertFalse(helper.isWiredHeadsetOn());

        // Replaces the output devices with one TYPE_WIRED_HEADPHONES device. The helper was built
        // before this change and must still see it, so its answer cannot be fixed at construction.
        shadowOf(audioManager).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertTrue(helper.isWiredHeadsetOn());
    }
}
