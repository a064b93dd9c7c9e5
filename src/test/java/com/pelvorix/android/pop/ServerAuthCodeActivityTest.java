/*
 * Robolectric tests that drive ServerAuthCodeActivity through its sign-in round trip. Setting the
 * activity up must launch exactly one sign-in intent for a result, and feeding a result back
 * through the shadow activity must either fill the detail text with the server auth code or leave
 * it empty and log the failure. UnsetIdActivity swaps in a Resources whose server client id lacks
 * the expected suffix, so the warning path can be exercised without touching strings.xml.
 */
package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.api.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ServerAuthCodeActivityTest {

    /**
     * Robolectric queues the intents an activity starts for a result, and this pops the head, so
     * each call consumes one request. A second call returns null unless another launch happened,
     * which is how the recreation test proves there was no second launch.
     */
    private ShadowActivity.IntentForResult startAndGetSignInRequest(ServerAuthCodeActivity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void startAsksForSignInWithDriveScopeAndServerClientId() {
        ServerAuthCodeActivity activity = Robolectric.setupActivity(ServerAuthCodeActivity.class);
        ShadowActivity.IntentForResult request = startAndGetSignInRequest(activity);

        // The request must use code 9003, carry exactly one scope (the Drive app-data scope), and
        // pass the server client id read from resources, so the sign-in result can include a
        // server auth code.
        assertEquals(9003, request.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(Arrays.asList("https://www.googleapis.com/auth/drive.appdata"),
                request.intent.getStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES));
        assertEquals(activity.getString(R.string.server_client_id),
                request.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        // The strings still hold the placeholder id: a warning.
        assertEquals("Invalid server client ID in strings.xml, must end with .apps.googleusercontent.com",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreationAsksForSignInOnlyOnce() {
        // setup() runs the whole create, start and resume chain, so the first request already
        // exists here and the next call consumes it.
        ActivityController<ServerAuthCodeActivity> controller = Robolectric.buildActivity(ServerAuthCodeActivity.class).setup();
        startAndGetSignInRequest(controller.get());
        // recreate() destroys and rebuilds the activity, and controller.get() then returns the new
        // instance. The test passes only if that instance starts no further sign-in, leaving the
        // queue empty.
        controller.recreate();
        assertNull(startAndGetSignInRequest(controller.get()));
    }

    /** The screen where the string resource gives an id without the suffix. */
    public static class UnsetIdActivity extends ServerAuthCodeActivity {
        /**
         * The wrapper is cached so every getResources() call returns the same object, and every
         * lookup of server_client_id goes through the override.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares assets, display metrics and configuration with the real
                // resources. Only getString(int) for server_client_id differs: it returns an id
                // ending in .example.com, which fails the suffix check.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.server_client_id ? "1234.example.com" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void idWithoutSuffixShowsWarningToast() {
        // The warning toast must already be showing once setup finishes, before any sign-in result
        // arrives.
        Robolectric.setupActivity(UnsetIdActivity.class);

        assertEquals("Invalid server client ID in strings.xml, must end with .apps.googleusercontent.com",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultWithAccountShowsServerAuthCode() {
        ActivityController<ServerAuthCodeActivity> controller = Robolectric.buildActivity(ServerAuthCodeActivity.class).setup();
        ServerAuthCodeActivity activity = controller.get();
        ShadowActivity.IntentForResult request = startAndGetSignInRequest(activity);

        // RESULT_OK with the code in GoogleSignIn.EXTRA_SERVER_AUTH_CODE: receiveResult hands this
        // to the activity as the answer to the captured request, and the code must appear in the
        // detail view.
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "4/auth-code");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        assertEquals("4/auth-code", ((TextView) activity.findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void resultWithoutAccountShowsNoCode() {
        ServerAuthCodeActivity activity = Robolectric.setupActivity(ServerAuthCodeActivity.class);
        ShadowActivity.IntentForResult request = startAndGetSignInRequest(activity);

        // A cancelled result with an empty intent must leave the detail text empty. The activity
        // must also log "Sign-in failed" with an ApiException under the tag
        // ServerAuthCodeActivity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());

        assertEquals("", ((TextView) activity.findViewById(R.id.detail)).getText().toString());
        // Only the newest entry for the tag is checked, so any earlier logs under the same tag
        // don't matter.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ServerAuthCodeActivity");
        ShadowLog.LogItem logged = logs.get(logs.size() - 1);
        assertEquals("Sign-in failed", logged.msg);
        assertTrue(logged.throwable instanceof ApiException);
    }
}
