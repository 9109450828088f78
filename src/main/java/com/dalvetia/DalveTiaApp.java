/*
 * Starts app-wide services when the process starts: Crashlytics crash reporting, a Timber tree
 * that forwards every log call to it, the shared API client, and one Analytics screen hit for the
 * root screen. getTracker builds the single Analytics tracker on first use and is synchronized, so
 * concurrent callers get the same instance.
 */
package com.dalvetia;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dalvetia.api.DalvetiaApi;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class DalveTiaApp extends MultiDexApplication {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());
        // This must run before any DalvetiaApi.getInstance() call, which throws until then.
        DalvetiaApi.init();

        getTracker().setScreenName("/");
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Hits are batched on the device and dispatched every 1800 seconds.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    private static class CrashlyticsTree extends Timber.Tree {

        @Override protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug lines are logged as bare messages, while other priorities keep
            // their priority and tag. Any throwable is also recorded as a non-fatal exception.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                Crashlytics.log(message);
            } else {
                Crashlytics.log(priority, tag, message);
            }
            if (t != null) {
                Crashlytics.logException(t);
            }
        }
    }
}
