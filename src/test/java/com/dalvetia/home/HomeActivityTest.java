/*
 * Drives HomeActivity under Robolectric: login and logout, the profile greeting, the stored token,
 * and the two start buttons with their policy dialog, permission requests and tutorial. One
 * MockWebServer answers both the Graph and app API URLs. setUp points both at it, initialises the
 * API client again and clears the Facebook token. Each test arranges tokens, preferences and
 * granted permissions before starting the activity, then steps the main looper clock to let
 * delayed or background work finish.
 */
package com.dalvetia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.DalveTiaApp;
import com.dalvetia.R;
import com.dalvetia.api.DalvetiaApi;
import com.dalvetia.unity.GvrUnityPlayerActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * The body served for /me; a test sets it to null to make the profile request fail.
     */
    private String profile = "{\"id\":\"42\",\"name\":\"Bob\"}";
    private ActivityController<HomeActivity> controller;

    @Before public void setUp() throws Exception {
        // Any path under /me returns the profile, or a 500 when it is null; every other request
        // gets an empty JSON object.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/me")) {
                    return profile == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(profile);
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        System.setProperty("facebook.graph.url", server.url("/").toString());
        System.setProperty("dalvetia.api.url", server.url("/").toString());
        DalvetiaApi.init();
        // Each test begins logged out unless it sets a token itself before calling start.
        AccessToken.setCurrentAccessToken(null);
    }

    @After public void tearDown() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        server.shutdown();
    }

    private HomeActivity start() {
        // setup runs create, start and resume, so each assertion sees the resumed screen.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    /**
     * Polls up to 500 rounds. Each round advances the main looper clock 50 ms so delayed posts
     * run, then sleeps 10 ms for network threads. The condition is asserted once more at the end.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * An empty suffix reads the package-named preference file; the .v2.playerprefs suffix reads a
     * second file that receives the same keys.
     */
    private static SharedPreferences store(String suffix) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + suffix, Context.MODE_PRIVATE);
    }

    /**
     * Takes the next started activity off the shadow's queue and requires it to be the Unity
     * player, so each start is consumed once.
     */
    private static Intent nextPlayerIntent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(GvrUnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test public void appStartsAndHomeShowsLoginWithoutToken() {
        DalveTiaApp app = (DalveTiaApp) RuntimeEnvironment.getApplication();
        // The application's tracker has already recorded a hit whose &cd value is "/" before any
        // activity starts.
        assertEquals("/", app.getTracker().hits.get(0).get("&cd"));

        HomeActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvr_home_login_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cvr_home_logout_view).getVisibility());
        assertEquals("Not you? Log out", ((TextView) activity.findViewById(R.id.cvr_home_disconnect)).getText().toString());
        // Without a token the screen makes no request to the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test public void loginThroughActivityResultGreetsStoresAndPostsToken() throws Exception {
        final HomeActivity activity = start();
        // The click starts the Facebook login activity for a result; the test then hands that
        // result back itself.
        activity.findViewById(R.id.cvr_home_fb_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", login.getAction());

        // Delivers a token as the login screen would; the activity then fetches the profile and
        // posts the token.
        activity.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_TOKEN, "fb-token"));
        final TextView name = activity.findViewById(R.id.cvr_home_name);
        // The greeting is set after a background request, so the test polls until the name view
        // has text.
        waitUntil(() -> name.getText().length() > 0);

        assertEquals("Hello Bob!", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvr_home_logout_view).getVisibility());
        // The token is kept under the same key in both preference files.
        assertEquals("fb-token", store("").getString("DALVETIA.FBAccessToken", null));
        assertEquals("fb-token", store(".v2.playerprefs").getString("DALVETIA.FBAccessToken", null));
        // Requests are taken in arrival order. The profile fetch comes first, with the token as a
        // query parameter, and then the POST to /token.
        RecordedRequest me = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(me.getPath().contains("access_token=fb-token"));
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("/token", post.getPath());
        assertEquals("access_token=fb-token", post.getBody().readUtf8());
    }

    @Test public void failedProfileRequestLogsOutWithToast() throws Exception {
        // With no profile, the dispatcher answers /me with 500.
        profile = null;
        // A token present at start makes the activity fetch the profile at once.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "42"));
        final HomeActivity activity = start();

        // The failure clears the token asynchronously; once it is null, the login view, a logout
        // toast and an emptied preference must all be in place.
        waitUntil(() -> AccessToken.getCurrentAccessToken() == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvr_home_login_view).getVisibility());
        assertEquals(activity.getString(R.string.toast_fb_logout), ShadowToast.getTextOfLatestToast());
        assertNull(store("").getString("DALVETIA.FBAccessToken", null));
    }

    @Test public void cancelAndLogOutShowTheLoginView() {
        AccessToken.setCurrentAccessToken(new AccessToken("t", "42"));
        HomeActivity activity = start();
        View loginView = activity.findViewById(R.id.cvr_home_login_view);

        // Logging out needs no server round trip, so the checks follow immediately.
        activity.findViewById(R.id.cvr_home_disconnect).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.VISIBLE, loginView.getVisibility());

        // The view is hidden by hand so that only the cancelled result can make it visible again.
        loginView.setVisibility(View.INVISIBLE);
        activity.onActivityResult(LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, loginView.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cvr_home_logout_view).getVisibility());
    }

    @Test public void start360ShowsPolicyOnceAndRefuseStartsPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is already granted, so only the policy dialog stands between the click and the
        // player.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AccessToken.setCurrentAccessToken(new AccessToken("t", "42"));
        HomeActivity activity = start();

        // A 360 start stores mode 0 in both files, and the first one shows the policy dialog
        // instead of starting the player.
        activity.findViewById(R.id.cvr_home_start_360_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, store("").getInt("DALVETIA.VRStartMode", -1));
        assertEquals(0, store(".v2.playerprefs").getInt("DALVETIA.VRStartMode", -1));
        PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager().findFragmentByTag("fragment_play_policy");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Refusing still starts the player, outside VR, with the current token, and records that
        // all permissions were asked.
        dialog.getDialog().findViewById(R.id.cvr_perm_button_refuse).performClick();
        Intent player = nextPlayerIntent(activity);
        assertFalse(player.getBooleanExtra(GvrUnityPlayerActivity.EXTRA_START_IN_VR, true));
        assertEquals("t", player.getStringExtra(GvrUnityPlayerActivity.EXTRA_TOKEN));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("all_perms_asked", false));

        // With all_perms_asked set and storage granted, a second click starts the player with no
        // dialog.
        activity.findViewById(R.id.cvr_home_start_360_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        nextPlayerIntent(activity);
    }

    @Test public void acceptAsksForPermissionsThenStartsPlayer() {
        HomeActivity activity = start();
        activity.findViewById(R.id.cvr_home_start_360_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager().findFragmentByTag("fragment_play_policy");

        // Accepting requests audio and storage together under code 500; Robolectric also records
        // the request as a started permission activity.
        dialog.getDialog().findViewById(R.id.cvr_perm_button_accept).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[1]);
        assertEquals(500, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Grants first so the activity's own permission check after the result passes, then
        // reports both as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(500, asked, new int[]{0, 0});
        // This test set no token, so the player gets a null token extra.
        assertNull(nextPlayerIntent(activity).getStringExtra(GvrUnityPlayerActivity.EXTRA_TOKEN));
    }

    @Test public void startVrShowsTutorialOnceThenStartsPlayer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Marks permissions as asked so the click goes straight to the VR path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("all_perms_asked", true).apply();
        HomeActivity activity = start();

        // A VR start stores mode 1 at once; the tutorial appears after a delay, so the clock is
        // advanced 1.5 s before checking it.
        activity.findViewById(R.id.cvr_home_start_vr_button).performClick();
        assertEquals(1, store("").getInt("DALVETIA.VRStartMode", -1));
        assertEquals(1, store(".v2.playerprefs").getInt("DALVETIA.VRStartMode", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_vr_tutorial_container).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tutorial_title)).getText().toString().startsWith("VR starts in"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Five more seconds let the countdown finish, and the player then starts in VR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(nextPlayerIntent(activity).getBooleanExtra(GvrUnityPlayerActivity.EXTRA_START_IN_VR, false));

        // The tutorial is shown only once: the second click starts the player at once.
        activity.findViewById(R.id.cvr_home_start_vr_button).performClick();
        assertTrue(nextPlayerIntent(activity).getBooleanExtra(GvrUnityPlayerActivity.EXTRA_START_IN_VR, false));
    }

    @Test public void storageDeniedForGoodStartsPlayerAfterOneRequest() {
        // Storage is not granted here, and all_perms_asked is set, so the click asks for storage
        // directly without the policy dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("all_perms_asked", true).apply();
        HomeActivity activity = start();
        activity.findViewById(R.id.cvr_home_start_360_button).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // the system denies at once, without asking, when the user chose not to be asked again
        activity.onRequestPermissionsResult(500, asked, new int[]{-1});
        // A single denied result is enough for the player to start anyway.
        nextPlayerIntent(activity);
    }
}
