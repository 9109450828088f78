// Stand-in for the Facebook SDK's GraphResponse (a sign-in service that is not rebuilt here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    /** The parsed answer, or null when the request failed. */
    public JSONObject getJSONObject() {
        return object;
    }
}
