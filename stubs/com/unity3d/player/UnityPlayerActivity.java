// Stand-in for Unity's UnityPlayerActivity (the engine host, not rebuilt here): it shows nothing.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
