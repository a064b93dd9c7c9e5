/*
 * Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin): the scopes, the
 * server client id of the asked-for server auth code and whether the e-mail is asked for. The
 * members keep the names the app calls: f is the default sign-in, a(String) asks for a server auth
 * code, b() for the e-mail, d() builds.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Asks for no scope here; Google Sign-In's default sign-in asks for the user's id and basic
     * profile.
     */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(new ArrayList<Scope>(), null, false);

    final List<Scope> scopes;
    final String serverClientId;
    final boolean requestEmail;

    private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean requestEmail) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
    }

    public static class Builder {
        private final List<Scope> scopes;
        private String serverClientId;
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            serverClientId = options.serverClientId;
            requestEmail = options.requestEmail;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder b() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(scopes, serverClientId, requestEmail);
        }
    }
}
