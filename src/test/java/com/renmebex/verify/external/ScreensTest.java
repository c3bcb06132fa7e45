/*
 * Checks screens and helpers that need no server: the scan form's defaults and empty-code guard,
 * the result screen built purely from intent extras, the assistance screen's outgoing intents,
 * push messages and the notifications they post, and AesHelper on a good and a truncated payload.
 * Each test builds its component through Robolectric and reads views, toasts, started intents or
 * posted notifications from the shadows.
 */
package com.renmebex.verify.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.renmebex.verify.external.activities.RequestDetailActivity;
import com.renmebex.verify.external.activities.ScanSubmitActivity;
import com.renmebex.verify.external.activities.SeekAssistanceActivity;
import com.renmebex.verify.external.utils.AesHelper;
import com.renmebex.verify.external.utils.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The Robolectric application, used to build intents, read colours and reach the notification
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanScreenListsThePurposesAndRefusesAnEmptyCode() {
        ScanSubmitActivity a = Robolectric.buildActivity(ScanSubmitActivity.class).setup().get();
        AutoCompleteTextView purpose = a.findViewById(R.id.spinnerPurpose);
        // The purpose dropdown offers eight choices and starts on the employment one.
        assertEquals(8, purpose.getAdapter().getCount());
        assertEquals("Employment / Job Application", purpose.getText().toString());

        // Submitting with neither a scanned nor a typed code stops at a toast, and the spinner
        // never becomes visible.
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please scan a QR code or enter the verification code manually",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void resultScreenShowsTheSubmissionsExtras() {
        // The extras match what the scan screen sends after a submission: status, receipt,
        // authenticity, holder name, code, notice, results as a JSON array of two courses, and the
        // organisation's trust score and verification count.
        Intent i = new Intent(app, RequestDetailActivity.class)
                .putExtra("request_id", 7).putExtra("request_status", "auto_verified")
                .putExtra("receipt_id", "RCPT-000007").putExtra("is_authentic", true)
                .putExtra("student_name", "Brian Okello").putExtra("doc_code", "KU-BSC-2021-0042-CS")
                .putExtra("authenticity_notice", "Matches the records.")
                .putExtra("academic_results", "[{\"course_code\":\"CSC1101\",\"grade\":\"A\"},"
                        + "{\"course_code\":\"CSC2204\",\"grade\":\"B+\"}]")
                .putExtra("org_trust_score", 85).putExtra("org_verification_count", 12);
        RequestDetailActivity a = Robolectric.buildActivity(RequestDetailActivity.class, i).setup().get();

        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAuthentic).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutNotAuthentic).getVisibility());
        assertEquals("Brian Okello", text(a, R.id.tvStudentName));
        assertEquals("KU-BSC-2021-0042-CS", text(a, R.id.tvDocCode));
        assertEquals("Matches the records.", text(a, R.id.tvAuthNotice));
        // A header, then a row and a divider per result.
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.layoutResultsTable)).getChildCount());
        // The trust label joins a wording for the score with the count taken from
        // org_verification_count.
        assertEquals("Trusted Verifier  ·  12 verifications", text(a, R.id.tvTrustLabel));
        // A receipt id makes the download button visible, and this authentic result hides the
        // separate status line.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnDownloadReceipt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvRequestStatus).getVisibility());

        // Verify another starts a new scan screen and finishes this one, so Back does not return
        // to the old result.
        a.findViewById(R.id.btnVerifyAnother).performClick();
        assertEquals(ScanSubmitActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /**
     * Each contact row fires an intent the test catches: a dial intent with the phone number, an
     * email wrapped in a chooser, and a WhatsApp link carrying a prefilled greeting.
     */
    @Test
    public void assistanceRowsDialEmailAndOpenWhatsApp() {
        SeekAssistanceActivity a = Robolectric.buildActivity(SeekAssistanceActivity.class).setup().get();
        a.findViewById(R.id.btnCallPhone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+256700000001", dial.getDataString());

        a.findViewById(R.id.btnSendEmail).performClick();
        // The started intent is a chooser, so the SENDTO intent is read from its EXTRA_INTENT.
        Intent email = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:registrar@northfield.example", email.getDataString());
        assertEquals("NorthfieldVerify App — Support Request", email.getStringExtra(Intent.EXTRA_SUBJECT));

        a.findViewById(R.id.btnWhatsApp).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .startsWith("https://wa.me/256700000002?text=Hello"));

        shadowOf(app).checkActivities(true); // no dialer, as on a Wi-Fi-only tablet
        // With checkActivities on, starting an intent nothing can handle throws, and the screen
        // answers with a toast giving the number instead of crashing.
        a.findViewById(R.id.btnCallPhone).performClick();
        assertEquals("No app can place calls. Call +256700000001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushMessagesNotifyAndTheirTapsOpenTheirRequests() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle shown = new Bundle();
        // The gcm.n keys give this message its notification title and body, while request_id and
        // result are plain data fields.
        shown.putString("gcm.n.e", "1");
        shown.putString("gcm.n.title", "Verification complete");
        shown.putString("gcm.n.body", "Your request was verified.");
        shown.putString("request_id", "42");
        shown.putString("result", "valid");
        service.onMessageReceived(new RemoteMessage(shown));
        Thread.sleep(5); // each notification's id is the time in milliseconds
        Bundle dataOnly = new Bundle();
        dataOnly.putString("request_id", "43");
        dataOnly.putString("result", "invalid");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        List<Notification> all = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, all.size());
        // Sorting by title gives a fixed order: the data-only message's default title sorts before
        // the shown one's, so index 0 is the second message.
        all.sort(Comparator.comparing(n -> n.extras.getString(Notification.EXTRA_TITLE)));
        Notification second = all.get(0), first = all.get(1);
        assertEquals("Verification complete", first.extras.getString(Notification.EXTRA_TITLE));
        // A valid result gets the green colour and an invalid one red, whichever kind of message
        // carried it.
        assertEquals(app.getColor(R.color.green), first.color);
        assertEquals("RenmebexVerify", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getColor(R.color.red), second.color);
        // getSavedIntent exposes the intent inside each PendingIntent, from which the target
        // screen and the parsed request id are read.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(RequestDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(42, tap.getIntExtra("request_id", 0));
        assertEquals(43, shadowOf(second.contentIntent).getSavedIntent().getIntExtra("request_id", 0));
    }

    @Test
    public void aesHelperOpensAPayloadAndRefusesADamagedOne() throws Exception {
        String payload = StubSupport.aesPayload("KU-BSC-2021-0042-CS");
        assertTrue(AesHelper.looksEncrypted(payload));
        assertEquals("KU-BSC-2021-0042-CS", AesHelper.decrypt(payload));
        // Dropping the last four characters leaves valid Base64 three bytes shorter, which is no
        // longer whole cipher blocks, so decrypt must return null.
        assertNull(AesHelper.decrypt(payload.substring(0, payload.length() - 4)));
        // A plain code fails the shape check at once because hyphens are outside the Base64
        // alphabet.
        assertFalse(AesHelper.looksEncrypted("KU-BSC-2021-0042-CS"));
    }

    /**
     * Same text reader as in ScanQrTest, for any activity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
