// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): a context, which holds nothing here.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public static void releaseAllContexts() {
    }
}
