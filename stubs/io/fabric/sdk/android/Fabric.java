// Stand-in for Fabric (a crash reporting service that is not rebuilt here): it only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "Initialized " + kit.getClass().getSimpleName());
        }
    }
}
