package com.pelvorix.android.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * Starts sign-in as soon as it is first created (not again when recreated) and shows the
 * returned code in the detail view; the click handler does nothing with the view.
 */
public class ServerAuthCodeActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that ties the result back to startSignIn; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int RC_SIGN_IN = 9003;
    private static final String TAG = "ServerAuthCodeActivity";

    private GoogleSignInClient signInClient;

    private void startSignIn() {
        startActivityForResult(signInClient.a(), RC_SIGN_IN);
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_auth);

        // Check that the server client ID has been configured.
        String serverClientId = getString(R.string.server_client_id);
        // This check only logs and shows a toast; it does not stop the sign-in that follows.
        checkServerClientId(serverClientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope[0])
                .a(serverClientId)
                .b()
                .d();

        // Must be assigned before startSignIn, which dereferences signInClient.
        signInClient = GoogleSignIn.getClient(this, gso);

        // Start sign in, unless this is a recreation: the sign-in already open reports to it
        if (savedInstanceState == null) {
            startSignIn();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        view.getId();
    }

    private void checkServerClientId(String serverClientId) {
        // Surrounding whitespace is ignored by trim before the suffix test; a null id would throw
        // here. The placeholder id that the strings ship with is not configured either.
        if (!serverClientId.trim().endsWith(".apps.googleusercontent.com")
                || serverClientId.trim().startsWith("YOUR_SERVER_CLIENT_ID")) {
            String message = "Invalid server client ID in strings.xml, must end with " +
                    ".apps.googleusercontent.com";
            Log.w(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInAccount account = null;
            String authCode = null;
            try {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                // Throws ApiException when the task failed with one; the detail view is then left
                // unchanged.
                account = task.getResult(ApiException.class);

                // Signed in successfully.
                authCode = account.i();
                ((TextView)findViewById(R.id.detail)).setText(authCode);
            } catch (ApiException e) {
                // Sign-in failed, log the error.
                Log.w(TAG, "Sign-in failed", e);
                return;
            }
        }
    }
}
