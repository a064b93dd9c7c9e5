/*
 * Stand-in for Google Sign-In's signed-in account (com.google.android.gms.auth.api.signin):
 * i() is the server auth code.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String i() {
        return serverAuthCode;
    }
}
