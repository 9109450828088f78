/*
 * Runs the home screen, which shows either the Facebook login button or the signed-in profile and
 * starts the Unity player in 360 or VR mode. A token triggers a Graph profile request; on success
 * the token is stored in two preference files and sent to the backend. Either start button records
 * the mode, and control then passes through showPlayPolicy, the one-time PermissionDialog,
 * onResult, the runtime permission prompt and onRequestPermissionsResult into startVrPlayer. In VR
 * mode startVrPlayer may first show a timed tutorial. The startInVr and permissionsAnswered fields
 * carry state between these steps.
 */
package com.dalvetia.home;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetia.R;
import com.dalvetia.api.DalvetiaApi;
import com.dalvetia.unity.GvrUnityPlayerActivity;
import com.dalvetia.text.StyledTextBuilder;
import com.dalvetia.transform.CircleTransformation;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements PermissionDialog.Listener, FacebookCallback<LoginResult> {

    private SharedPreferences defaultPrefs;
    /**
     * Preferences file named after the package; it and playerPrefs receive the same start mode and
     * token keys.
     */
    private SharedPreferences vrPrefs;
    private SharedPreferences playerPrefs;

    private CallbackManager callbackManager;
    private View loginView;
    private View logoutView;
    private ImageView avatarView;
    private TextView nameText;
    /**
     * Set by the last start button pressed. It is read when the player intent is built, which may
     * come after a dialog, a permission prompt and the tutorial timer.
     */
    private boolean startInVr = false;

    private View tutorialContainer;
    private TextView tutorialTitle;
    private View tutorialVr;

    private CountDownTimer tutorialTimer;
    /**
     * Becomes true once the system permission prompt has returned, so startVrPlayer launches the
     * player instead of requesting storage access again.
     */
    private boolean permissionsAnswered = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Collects the login results that onActivityResult forwards, which then reach onSuccess,
        // onCancel or onError.
        callbackManager = CallbackManager.Factory.create();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        vrPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        playerPrefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

        View start360Button = findViewById(R.id.cvr_home_start_360_button);
        View startVrButton = findViewById(R.id.cvr_home_start_vr_button);
        Button disconnect = findViewById(R.id.cvr_home_disconnect);
        LoginButton fbLogin = findViewById(R.id.cvr_home_fb_button);
        loginView = findViewById(R.id.cvr_home_login_view);
        logoutView = findViewById(R.id.cvr_home_logout_view);
        nameText = findViewById(R.id.cvr_home_name);
        avatarView = findViewById(R.id.cvr_home_avatar);

        tutorialContainer = findViewById(R.id.player_vr_tutorial_container);
        tutorialTitle = findViewById(R.id.tutorial_title);
        tutorialVr = findViewById(R.id.tutorial_vr);

        // Both parts use a 50% transparent colour, and the space between them stays unstyled.
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.appendColored(getString(R.string.cvr_home_not_you), getResources().getColor(R.color.cvr_transparent_50));
        builder.append(" ");
        builder.appendColored(getString(R.string.cvr_home_logout), getResources().getColor(R.color.cvr_transparent_50));
        disconnect.setText(builder);

        // A token cached from an earlier session shows the logged-in layout at once; the profile
        // request can still revert it if Graph does not return the profile.
        AccessToken token = AccessToken.getCurrentAccessToken();
        loginView.setVisibility(token == null ? View.VISIBLE : View.INVISIBLE);
        logoutView.setVisibility(token == null ? View.INVISIBLE : View.VISIBLE);

        if (token != null) {
            fetchProfile(token);
        }

        start360Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startInVr = false;

                // The 360 button writes 0 and the VR button writes 1, under the same key in both
                // files.
                vrPrefs.edit().putInt("DALVETIA.VRStartMode", 0).apply();
                playerPrefs.edit().putInt("DALVETIA.VRStartMode", 0).apply();
                showPlayPolicy();
            }
        });

        startVrButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startInVr = true;

                vrPrefs.edit().putInt("DALVETIA.VRStartMode", 1).apply();
                playerPrefs.edit().putInt("DALVETIA.VRStartMode", 1).apply();
                showPlayPolicy();
            }
        });

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                LoginManager.getInstance().logOut();
                loginView.setVisibility(View.VISIBLE);
                logoutView.setVisibility(View.INVISIBLE);
            }
        });

        // Registers this activity as the login callback; results arrive only because
        // onActivityResult passes them to callbackManager.
        fbLogin.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        fbLogin.registerCallback(callbackManager, this);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the Facebook login result would never reach onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 500 is the code used by both permission requests below. The player starts whether or not
        // anything was granted, without asking again: a request that the user chose never to be
        // asked again is denied at once and would come straight back here.
        if (requestCode == 500) {
            permissionsAnswered = true;
            startVrPlayer();
        }
    }

    @Override protected void onStop() {
        // Cancelling prevents onFinish, so leaving the screen during the tutorial does not launch
        // the player in the background. The tutorial flag is already cleared by this point.
        if (tutorialTimer != null) {
            tutorialTimer.cancel();
        }
        super.onStop();
    }

    @Override public void onSuccess(LoginResult loginResult) {
        // A fresh login takes the same path as a cached token: the profile request decides what
        // the screen shows.
        fetchProfile(loginResult.getAccessToken());
    }

    @Override public void onCancel() {
        // Cancel and error both fall back to showing the login button.
        loginView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.INVISIBLE);
    }

    @Override public void onError(FacebookException error) {
        loginView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.INVISIBLE);
    }

    @Override public void onResult(boolean granted) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("all_perms_asked", false)) {
            // we asked once, the policy dialog won't be shown again
            preferences.edit().putBoolean("all_perms_asked", true).apply();
        }

        // Accepting leads to the system prompt. Refusing skips it and goes straight to
        // startVrPlayer, which may still request storage access itself.
        if (granted) {
            requestPermissions();
        } else {
            startVrPlayer();
        }
    }

    private void showPlayPolicy() {
        // onResult writes this flag; defaultPrefs and the preferences read there are the same
        // default file.
        if (defaultPrefs.getBoolean("all_perms_asked", false)) {
            startVrPlayer();
        } else {
            FragmentManager fm = getFragmentManager();
            PermissionDialog dialog = PermissionDialog.newInstance();
            // The dialog is not cancelable, so only its accept or refuse buttons close it and
            // report to onResult.
            dialog.setCancelable(false);
            dialog.show(fm, "fragment_play_policy");
        }
    }

    private void fetchProfile(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override public void onCompleted(JSONObject object, GraphResponse response) {
                // A null JSON body means the Graph request did not succeed. The session is then
                // cleared and the login view restored.
                if (response.getJSONObject() != null) {
                    showProfile(response.getJSONObject());

                    // The raw token string is stored under the same key in both files before the
                    // backend login is sent.
                    vrPrefs.edit().putString("DALVETIA.FBAccessToken", token.getToken()).apply();
                    playerPrefs.edit().putString("DALVETIA.FBAccessToken", token.getToken()).apply();

                    DalvetiaApi.getInstance().loginWithFacebook(token.getToken(), createLoginCallback());
                } else {
                    LoginManager.getInstance().logOut();
                    loginView.setVisibility(View.VISIBLE);
                    logoutView.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), R.string.toast_fb_logout, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Bundle params = new Bundle();
        // Requests only the id, the name and a 150 by 150 picture, which showProfile reads as
        // picture.data.url.
        params.putString("fields", "id,name,picture.width(150).height(150)");
        request.setParameters(params);
        request.executeAsync();
    }

    private retrofit2.Callback<ResponseBody> createLoginCallback() {
        return new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        };
    }

    private void showProfile(JSONObject profile) {
        try {
            StyledTextBuilder builder = new StyledTextBuilder();
            // Builds the greeting as white text, a space, the bold name and "!". A missing name
            // adds nothing bold, because the builder skips empty text.
            builder.appendColored(getString(R.string.cvr_home_hello), Color.WHITE);
            builder.append(" ");
            builder.appendBold(profile.optString("name", ""));
            builder.append("!");
            nameText.setText(builder);

            // A missing picture or data object throws here. The greeting is already set, the
            // avatar stays as it was, and the views below still switch.
            String url = profile
                    .getJSONObject("picture")
                    .getJSONObject("data")
                    .optString("url", "no::url");

            // The image is scaled to the view's size and cropped to a circle, and the default
            // avatar shows until it loads.
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.ic_cvr_default_avatar)
                    .transform(new CircleTransformation())
                    .fit()
                    .into(avatarView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // These lines run even when parsing failed, so a signed-in user always sees the logout
        // layout.
        loginView.setVisibility(View.INVISIBLE);
        logoutView.setVisibility(View.VISIBLE);
    }

    private void requestPermissions() {
        // Prompts only when both permissions are missing. If at least one is already granted,
        // control goes to startVrPlayer, which checks storage on its own.
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            // When both permissions would show a rationale, the player starts here without a
            // prompt. startVrPlayer also skips its own request, because a storage rationale is
            // pending.
            if (
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                startVrPlayer();
            } else {
                // Both permissions go in one prompt with request code 500, which
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 500);
            }
        } else {
            startVrPlayer();
        }
    }

    private void startVrPlayer() {
        try {
            // Missing storage permission with no rationale pending and no answer yet leads to a
            // request; otherwise the player or tutorial starts.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // After a prompt, or when a rationale is pending, playback proceeds without
                // storage access rather than asking again.
                if (permissionsAnswered || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // VR mode goes through the tutorial. 360 mode launches the player directly
                    // with the current token, or with null when logged out.
                    if (startInVr) {
                        showTutorialThenStart();
                    } else {
                        AccessToken token = AccessToken.getCurrentAccessToken();
                        startActivity(GvrUnityPlayerActivity.createIntent(this, (token != null ? token.getToken() : null), startInVr));
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 500);
                }
            } else {
                if (startInVr) {
                    showTutorialThenStart();
                } else {
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    startActivity(GvrUnityPlayerActivity.createIntent(this, (token != null ? token.getToken() : null), startInVr));
                }
            }
        } catch (Exception e) {
            // A failed launch, such as no activity matching the intent, is logged and reported in
            // a toast instead of crashing.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.failed_open_vr_intent, Toast.LENGTH_SHORT).show();
        }
    }

    private void showTutorialThenStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The flag defaults to true and is cleared before the tutorial begins, so the tutorial
        // shows at most once, even if it is interrupted.
        if (preferences.getBoolean("show_tutorial", true)) {
            preferences.edit().putBoolean("show_tutorial", false).apply();

            // Visibility is set in the start action, so the container appears as the 400 ms
            // fade-in begins.
            tutorialContainer
                    .animate()
                    .alpha(1)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator())
                    .withStartAction(new Runnable() {
                        @Override public void run() {
                            tutorialContainer.setVisibility(View.VISIBLE);
                        }
                    });

            // Counts down five seconds with a tick each second to update the title, then fades out
            // the VR hint and launches the player.
            tutorialTimer = new CountDownTimer(5000, 1000) {
                @Override public void onTick(long millisUntilFinished) {
                    // The cast applies before the division and the result is whole seconds: 3998
                    // ms left gives 3.
                    int seconds = (int) millisUntilFinished / 1000;
                    tutorialTitle.setText(getResources().getQuantityString(R.plurals.tutorial_timer_text, seconds, seconds));
                }

                @Override public void onFinish() {
                    tutorialVr
                            .animate()
                            .alpha(0)
                            .setDuration(200)
                            .setInterpolator(new DecelerateInterpolator())
                            .withEndAction(new Runnable() {
                                // The player starts only after the 200 ms fade-out ends, and the
                                // token is read at that moment rather than when the timer began.
                                @Override public void run() {
                                    AccessToken token = AccessToken.getCurrentAccessToken();
                                    String accessToken = token != null ? token.getToken() : null;
                                    startActivity(GvrUnityPlayerActivity.createIntent(HomeActivity.this, accessToken, startInVr));
                                }
                            });
                }
            }.start();
        } else {
            // Later VR starts skip the tutorial and launch at once.
            AccessToken token = AccessToken.getCurrentAccessToken();
            startActivity(GvrUnityPlayerActivity.createIntent(this, (token != null ? token.getToken() : null), startInVr));
        }
    }
}
