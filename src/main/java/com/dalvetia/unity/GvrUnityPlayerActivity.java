package com.dalvetia.unity;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Hosts the Unity VR player. The Facebook token and the start mode travel as extras.
 */
public class GvrUnityPlayerActivity extends UnityPlayerActivity {

    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_START_IN_VR = "startInVr";

    public static Intent createIntent(Context context, String token, boolean startInVr) {
        return new Intent(context, GvrUnityPlayerActivity.class)
                .putExtra(EXTRA_TOKEN, token)
                .putExtra(EXTRA_START_IN_VR, startInVr);
    }
}
