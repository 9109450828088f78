// Stand-in for the Facebook SDK's LoginButton (a sign-in service that is not rebuilt here): a click
// starts the login screen for a result; no such screen exists here.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A click starts an activity for the implicit action com.facebook.LOGIN from the nearest Activity
 * context instead of the SDK's LoginManager flow, and registerCallback only registers with the
 * CallbackManager.
 */
public class LoginButton extends Button {

    public static final int REQUEST_CODE = 64206;

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                Context context = getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                Intent intent = new Intent("com.facebook.LOGIN")
                        .putExtra("permissions", readPermissions.toArray(new String[0]));
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }
}
