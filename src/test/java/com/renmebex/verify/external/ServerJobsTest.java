/*
 * Runs the screens and the Retrofit service against the stub server that StubSupport provides,
 * checking both what the app shows and what the server recorded. Each test starts from the @Before
 * method, which keeps the stub and a signed-in token; submit drives the scan screen end to end,
 * and the other tests call ApiService directly or open the detail screen by request id. Enqueued
 * calls finish asynchronously, so the tests wait with until on a visible condition before
 * asserting.
 */
package com.renmebex.verify.external;

import static com.renmebex.verify.external.StubSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renmebex.verify.external.activities.RequestDetailActivity;
import com.renmebex.verify.external.activities.ScanSubmitActivity;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.api.ApiService;
import com.renmebex.verify.external.models.GenericResponse;
import com.renmebex.verify.external.models.LoginRequest;
import com.renmebex.verify.external.models.MeResponse;
import com.renmebex.verify.external.models.RegisterRequest;
import com.renmebex.verify.external.models.SubmitRequestBody;
import com.renmebex.verify.external.utils.MyFirebaseMessagingService;
import com.renmebex.verify.external.utils.SessionManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import retrofit2.Response;
import stubs.VerifyStubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * The running stub, read afterwards for the requests and device tokens it recorded.
     */
    private VerifyStubServer stub;
    /**
     * Bearer token from the sign-in, sent by the direct API calls and expected inside the receipt
     * link.
     */
    private String token;

    @Before
    public void signIn() throws Exception {
        stub = StubSupport.stub();
        token = StubSupport.signIn();
    }

    /** Submits the code from the scan screen; returns the screen, once the answer came. */
    private ScanSubmitActivity submit(String code) throws Exception {
        ScanSubmitActivity a = Robolectric.buildActivity(ScanSubmitActivity.class).setup().get();
        shadowOf(a).clearNextStartedActivities(); // the camera permission request
        ((AutoCompleteTextView) a.findViewById(R.id.spinnerPurpose)).setText("Visa / Immigration", false);
        ((TextView) a.findViewById(R.id.etNotes)).setText("Work permit");
        ((TextView) a.findViewById(R.id.etManualCode)).setText(code);
        // Purpose, notes and code are filled in before the tap; the submission counts as answered
        // once the spinner hides, whatever the outcome.
        a.findViewById(R.id.btnSubmit).performClick();
        until(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void aValidCodeOpensTheAuthenticResultAndIsRecorded() throws Exception {
        // A known lowercase code is accepted, and the result extras carry a receipt, the holder,
        // three results and a notice that it matches the records.
        Intent result = shadowOf(submit("ku-bsc-2021-0042-cs")).getNextStartedActivity();
        assertEquals(RequestDetailActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("is_authentic", false));
        assertTrue(result.getStringExtra("receipt_id").startsWith("RCPT-"));
        assertEquals("Brian Okello", result.getStringExtra("student_name"));
        assertEquals(3, new JSONArray(result.getStringExtra("academic_results")).length());
        assertTrue(result.getStringExtra("authenticity_notice").contains("matches the university's records"));
        assertTrue(result.getIntExtra("org_verification_count", 0) > 0);

        // The stub's last recorded request must be this submission, with the display purpose sent
        // as its short key and the notes as typed.
        List<JsonObject> recorded = stub.requests();
        JsonObject last = recorded.get(recorded.size() - 1);
        assertEquals(result.getIntExtra("request_id", 0), last.get("id").getAsInt());
        assertEquals("visa", last.get("purpose").getAsString());
        assertEquals("Work permit", last.get("notes").getAsString());
    }

    @Test
    public void aRefusedOrUnknownCodeIsReported() throws Exception {
        // A '#' is refused with a status message, and no result screen is started, so the next
        // started activity is null.
        ScanSubmitActivity refused = submit("KU#42");
        assertEquals("❌  The document code may only hold letters, digits and hyphens.",
                ((TextView) refused.findViewById(R.id.tvScanStatus)).getText().toString());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // An unknown but well-formed code still opens the result screen, which shows the
        // not-authentic panel and a NOT FOUND status.
        Intent unknown = shadowOf(submit("KU-XYZ-1999-0000-ZZ")).getNextStartedActivity();
        RequestDetailActivity a = Robolectric.buildActivity(RequestDetailActivity.class, unknown).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutNotAuthentic).getVisibility());
        assertEquals("Status: NOT FOUND", ((TextView) a.findViewById(R.id.tvRequestStatus)).getText().toString());
    }

    @Test
    public void aPastRequestLoadsWithItsPhotoAndItsReceipt() throws Exception {
        // Creates a request straight through the API so the detail screen can be opened with
        // nothing but its id.
        int id = ApiClient.getService().submitRequest("Bearer " + token,
                new SubmitRequestBody("KU-BSC-2021-0042-CS", "employment", "")).execute().body().data.request_id;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RequestDetailActivity.class)
                .putExtra("request_id", id);
        RequestDetailActivity a = Robolectric.buildActivity(RequestDetailActivity.class, open).setup().get();
        // Waits for the photo view to become visible before reading the loaded name and status.
        until(() -> a.findViewById(R.id.ivStudentPhoto).getVisibility() == View.VISIBLE);
        assertEquals("Brian Okello", ((TextView) a.findViewById(R.id.tvStudentName)).getText().toString());
        assertEquals("Status: AUTO VERIFIED", ((TextView) a.findViewById(R.id.tvRequestStatus)).getText().toString());

        // The receipt button opens a view intent whose receipt id is the request id zero-padded to
        // six digits, e.g. 7 becomes RCPT-000007, with the token as a query parameter.
        a.findViewById(R.id.btnDownloadReceipt).performClick();
        Intent receipt = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals(String.format("https://verify.example/api/v1/receipt/RCPT-%06d?token=%s", id, token),
                receipt.getDataString());

        // With no extras at all the screen shows a toast and finishes, and the receipt button
        // still answers with its own toast.
        RequestDetailActivity none = Robolectric.buildActivity(RequestDetailActivity.class).setup().get();
        assertEquals("No request data.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        none.findViewById(R.id.btnDownloadReceipt).performClick();
        assertEquals("Receipt not available yet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewDeviceTokenReachesTheServerWhenSignedIn() throws Exception {
        // onNewToken must both store the token in the session and send it to the server; the
        // stub's set under key 1 is polled until it holds the token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-token-1");
        until(() -> {
            // Holds the stub's lock while reading its token map, which the serving side may be
            // changing at the same time.
            synchronized (stub) {
                Set<String> held = stub.deviceTokens.get(1);
                return held != null && held.contains("device-token-1");
            }
        });
        assertEquals("device-token-1", new SessionManager(RuntimeEnvironment.getApplication()).getFcmToken());
    }

    @Test
    public void healthRegisterMeAndGetRequestAnswerFromTheServer() throws Exception {
        ApiService api = ApiClient.getService();
        assertTrue(api.health().execute().body().success);

        RegisterRequest r = new RegisterRequest();
        r.org_name = "Embassy of Testland";
        r.org_type = "embassy";
        r.org_country = "Testland";
        r.org_email = "consular@testland.example";
        r.contact_person = "Ann Officer";
        // A nanoTime suffix gives each run a contact email not registered before.
        r.contact_email = "ann" + System.nanoTime() + "@testland.example";
        r.password = "Consul#2026";
        // The confirmation differs from the password, so the first register must fail with 422 and
        // name the confirm_password field.
        r.confirm_password = "Consul#2025";
        Response<GenericResponse> invalid = api.register(r).execute();
        assertEquals(422, invalid.code());
        assertTrue(invalid.errorBody().string().contains("\"confirm_password\""));
        r.confirm_password = r.password;
        // With matching passwords the organisation is created, but signing in is refused with 403
        // until it is approved.
        assertEquals(201, api.register(r).execute().code());
        Response<?> pending = api.login(new LoginRequest(r.contact_email, r.password)).execute();
        assertEquals(403, pending.code());
        assertTrue(pending.errorBody().string().contains("pending approval"));

        // The signed-in user's profile comes back, an unknown request id gives 404, and a made-up
        // token gives 401.
        MeResponse me = api.me("Bearer " + token).execute().body();
        assertEquals("Grace Nakato", me.data.full_name);
        assertEquals("Acme Recruitment Ltd", me.data.org.name);
        assertEquals(404, api.getRequest("Bearer " + token, 999999).execute().code());
        assertEquals(401, api.me("Bearer not-a-token").execute().code());
    }
}
