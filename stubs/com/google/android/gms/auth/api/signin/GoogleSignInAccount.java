/*
 * Stand-in for Google Sign-In's signed-in account (com.google.android.gms.auth.api.signin):
 * i() is the server auth code.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String i() {
        return serverAuthCode;
    }
}
