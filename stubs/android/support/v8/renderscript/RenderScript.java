// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): a context, which holds nothing here
// but whether releaseAllContexts has destroyed it; a destroyed context refuses to be used, as the runtime's does.
package android.support.v8.renderscript;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RenderScript {

    private static final List<RenderScript> CONTEXTS = new ArrayList<>();
    private volatile boolean destroyed;

    public static synchronized RenderScript create(Context context) {
        RenderScript rs = new RenderScript();
        CONTEXTS.add(rs);
        return rs;
    }

    public static synchronized void releaseAllContexts() {
        for (RenderScript rs : CONTEXTS) {
            rs.destroyed = true;
        }
        CONTEXTS.clear();
    }

    void validate() {
        if (destroyed) {
            throw new IllegalStateException("Calling RS with no Context active.");
        }
    }
}
