/*
 * Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin): a() is the intent
 * of the host's sign-in screen, carrying what the options ask for.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent a() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.toString());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
    }
}
