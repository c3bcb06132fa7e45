/*
 * Drives the app end to end under Robolectric against the local verification server that
 * StubSupport starts. Each test opens the manifest's launcher activity as the system would, then
 * either types into the login screen or reuses a saved token, and follows the intents each screen
 * starts. Server-side effects are checked by reading the stub's maps while holding its lock. Every
 * wait for a network reply goes through until, which idles the main looper so queued callbacks
 * run.
 */
package com.renmebex.verify.external;

import static com.renmebex.verify.external.StubSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.verify.external.activities.DashboardActivity;
import com.renmebex.verify.external.activities.LoginActivity;
import com.renmebex.verify.external.activities.RequestDetailActivity;
import com.renmebex.verify.external.activities.ScanSubmitActivity;
import com.renmebex.verify.external.activities.SeekAssistanceActivity;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.DeviceTokenRequest;
import com.renmebex.verify.external.models.SubmitRequestBody;
import com.renmebex.verify.external.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubs.VerifyStubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Both fields are rebuilt for every test. The SessionManager wraps the same Application the
     * activities run under, and the assertions on saved tokens and names rely on that.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);

    /** The manifest's launcher, as the host starts it. */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // Asks the package manager for the launch intent, loads the named class and runs it
        // through create, start and resume with that intent, so any redirect the launcher makes
        // during setup is already queued when this returns. A manifest without a launcher gives a
        // null intent and a NullPointerException here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()),
                launcher).setup().get();
    }

    /**
     * Valid only while no session is saved, since the cast assumes the launcher stays a
     * LoginActivity. The click only starts the sign-in, so callers wait with until before reading
     * its outcome.
     */
    private LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((TextView) login.findViewById(R.id.etEmail)).setText(email);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private static String startedName(Activity a) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls report
        // consecutive starts. With nothing started it returns null and this throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInShowsTheRequestsAndOpensThem() throws Exception {
        // A separate API sign-in for the seed account files one request before the UI is used.
        // logout then drops the saved token so that launch opens the login screen that signIn
        // casts to.
        String other = StubSupport.signIn();
        session.logout();
        // The stub numbers requests across all organisations and keeps them as long as it runs, so
        // the id is read from the reply rather than assumed. The stub answers invalid only for a
        // seed document whose status is revoked.
        int id = ApiClient.getService().submitRequest("Bearer " + other,
                new SubmitRequestBody("KU-MSC-2020-0008-EE", "loan", "")).execute().body().data.request_id;

        // Saved before signing in so the login flow has a device token to register. The wait below
        // checks that the server received it for user id 1.
        session.saveFcmToken("device-at-sign-in");
        LoginActivity login = signIn(StubSupport.EMAIL, StubSupport.PASSWORD);
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Acme Recruitment Ltd", session.getOrgName());
        VerifyStubServer stub = StubSupport.stub();
        until(() -> {
            // The server's handler thread changes these maps inside a block synchronized on the
            // stub, so reads take the same lock.
            synchronized (stub) {
                return stub.deviceTokens.getOrDefault(1, Set.of()).contains("device-at-sign-in");
            }
        });

        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertEquals("Welcome, Grace Nakato", ((TextView) dash.findViewById(R.id.tvWelcome)).getText().toString());
        RecyclerView rows = dash.findViewById(R.id.rvRequests);
        until(() -> rows.getChildCount() > 0);
        // The stub lists an organisation's requests newest first, and this is the only test that
        // files one, so the first row is the request made above.
        View newest = rows.getChildAt(0);
        assertEquals("KU-MSC-2020-0008-EE", ((TextView) newest.findViewById(R.id.tvCode)).getText().toString());
        assertEquals("⛔ Invalid", ((TextView) newest.findViewById(R.id.tvStatus)).getText().toString());

        newest.performClick();
        Intent opened = shadowOf(dash).getNextStartedActivity();
        assertEquals(RequestDetailActivity.class.getName(), opened.getComponent().getClassName());
        // getIntExtra falls back to 0, which the stub never uses as an id since its numbering
        // starts at 1, so a missing extra fails here.
        assertEquals(id, opened.getIntExtra("request_id", 0));
        // Each click queues one more started intent, and startedName takes them off in order.
        dash.findViewById(R.id.btnScan).performClick();
        assertEquals(ScanSubmitActivity.class.getName(), startedName(dash));
        dash.findViewById(R.id.btnSeekAssistance).performClick();
        assertEquals(SeekAssistanceActivity.class.getName(), startedName(dash));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() throws Exception {
        // Starts the server and publishes its address before the login screen makes any call.
        StubSupport.stub();
        LoginActivity wrong = signIn(StubSupport.EMAIL, "not-the-password");
        // The stub answers a wrong password with 401 and this message, so a match shows the app
        // displays the server's text.
        until(() -> "Invalid email or password.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(session.isLoggedIn());

        // An empty password is rejected before any call, so the toast is present without waiting
        // and the progress bar never becomes visible.
        LoginActivity empty = signIn(StubSupport.EMAIL, "");
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void signOutRemovesTheDeviceTokenAndEndsTheSession() throws Exception {
        VerifyStubServer stub = StubSupport.stub();
        String token = StubSupport.signIn();
        session.saveFcmToken("device-xyz");
        // Sign-in and device registration go straight to the server, so the only UI steps left in
        // this test are the redirect and the sign-out.
        ApiClient.getService().registerDeviceToken("Bearer " + token, new DeviceTokenRequest("device-xyz")).execute();

        // With a token saved, the launcher starts the dashboard during setup, so no wait is
        // needed.
        Activity start = launch();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        dash.findViewById(R.id.btnLogout).performClick();
        // Logout asks first, and nothing is sent until the positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_logout),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stub removes a bearer token from this map when it handles the logout call.
        until(() -> {
            synchronized (stub) {
                return !stub.tokens.containsKey(token);
            }
        });
        synchronized (stub) {
            // get(1) cannot be null here, because the registration above created user 1's set.
            assertFalse(stub.deviceTokens.get(1).contains("device-xyz"));
        }
        assertFalse(session.isLoggedIn());
        // Sign-out also clears the saved FCM token, and the dashboard hands over to the login
        // screen and finishes itself.
        assertNull(session.getFcmToken());
        assertEquals(LoginActivity.class.getName(), startedName(dash));
        assertTrue(dash.isFinishing());
    }
}
