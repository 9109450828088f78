// Stand-in for the Facebook SDK's GraphRequest (a sign-in service that is not rebuilt here): GETs
// /me from the Graph base URL (system property facebook.graph.url) off the main thread and answers
// on it.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Any failure, whether connection, HTTP status or unparsable body, is swallowed here and the
 * callback receives a null object with a GraphResponse holding null, whereas the SDK reports such
 * failures through the response's error; only string parameter values are sent, with getString
 * used for each key.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                final JSONObject object = fetch();
                main.post(new Runnable() {
                    @Override public void run() {
                        callback.onCompleted(object, new GraphResponse(object));
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        try {
            Uri.Builder uri = Uri.parse(System.getProperty("facebook.graph.url", "https://graph.facebook.com"))
                    .buildUpon().appendPath("me");
            for (String key : parameters.keySet()) {
                uri.appendQueryParameter(key, parameters.getString(key));
            }
            uri.appendQueryParameter("access_token", token.getToken());
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
