// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): a context, which holds nothing here
// but whether releaseAllContexts has destroyed it since it was made; a destroyed context refuses to be used, as the runtime's does.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private static volatile int releases;
    private final int releasesAtCreation = releases;

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public static void releaseAllContexts() {
        releases++;
    }

    void validate() {
        if (releasesAtCreation != releases) {
            throw new IllegalStateException("Calling RS with no Context active.");
        }
    }
}
