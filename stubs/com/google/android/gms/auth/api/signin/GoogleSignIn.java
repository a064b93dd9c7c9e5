/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin). The sign-in screen is the
 * host's: the client's intent asks it for an account, and its result intent is turned here into
 * the account with its server auth code, or into an ApiException when it holds none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Only the server auth code extra decides success here; Google Sign-In reads the result it
        // wrote into the intent and fails with the status found there.
        if (data == null || data.getStringExtra(EXTRA_SERVER_AUTH_CODE) == null) {
            return Task.forException(new ApiException(ApiException.SIGN_IN_FAILED, "no account in the sign-in result"));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
    }
}
