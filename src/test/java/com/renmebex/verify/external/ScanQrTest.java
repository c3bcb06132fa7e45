/*
 * Drives the scan screen under Robolectric through its camera-permission states and its handling
 * of scanned text. The first test walks the granted, refused and re-granted paths; the second
 * feeds QR results straight into the callback the screen registered on the scanner and checks what
 * lands in the manual-code field and the status line.
 */
package com.renmebex.verify.external;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renmebex.verify.external.activities.ScanSubmitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanQrTest {

    /**
     * Reads the text currently shown by the TextView with the given id.
     */
    private static String text(ScanSubmitActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Permission state is set on the application before each screen is built, since the outcome
     * shows as soon as setup finishes.
     */
    @Test
    public void thePermissionShowsTheScannerOrTheBlockedPanel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanSubmitActivity granted = Robolectric.buildActivity(ScanSubmitActivity.class).setup().get();
        DecoratedBarcodeView scanner = granted.findViewById(R.id.barcodeScanner);
        assertEquals(View.VISIBLE, scanner.getVisibility());
        // decodeMode is a private field of the scanner library's view, so it is read by
        // reflection; CONTINUOUS keeps decoding after a result instead of stopping at the first
        // one.
        assertEquals("CONTINUOUS", ReflectionHelpers.getField(scanner.getBarcodeView(), "decodeMode").toString());
        assertEquals("📷  Point camera at the document QR code", text(granted, R.id.tvScanStatus));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanSubmitActivity refused = Robolectric.buildActivity(ScanSubmitActivity.class).setup().get();
        // 100 is the request code the screen used when asking for the camera, and the denial is
        // then delivered by hand with that same code.
        assertEquals(100, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, refused.findViewById(R.id.barcodeScanner).getVisibility());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layoutCameraBlocked).getVisibility());
        assertEquals("Camera permission denied.\nUse manual code entry below.", text(refused, R.id.tvCameraBlockedMsg));
        // After a refusal the system asks for a rationale first; granting then brings the scanner back.
        shadowOf(refused.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The rationale shows as the latest AlertDialog; pressing its positive button stands for
        // the user agreeing, and the grant result is then delivered by hand as before.
        refused.findViewById(R.id.btnGrantCamera).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, refused.findViewById(R.id.barcodeScanner).getVisibility());
    }

    /**
     * Each row pairs a scanned text with the code expected in the field, empty when none should be
     * found: an encrypted payload, a link carrying the code in a query parameter, text with an
     * underscore-separated code, a short code followed by words, and text with no code. Lowercase
     * letters and underscores all come out as uppercase and hyphens.
     */
    @Test
    public void eachScannedFormFillsTheCodeAndAQrWithoutOneWarns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanSubmitActivity a = Robolectric.buildActivity(ScanSubmitActivity.class).setup().get();
        DecoratedBarcodeView scanner = a.findViewById(R.id.barcodeScanner);
        // The scanner view keeps the screen's callback in a private field; calling it directly
        // skips the camera entirely.
        BarcodeCallback registered = ReflectionHelpers.getField(scanner.getBarcodeView(), "callback");
        String[][] scans = {
                {StubSupport.aesPayload("ku-bsc-2021-0042-cs"), "KU-BSC-2021-0042-CS"},
                {"https://verify.example/check?code=ku-dip-2019-0117-ba&lang=en", "KU-DIP-2019-0117-BA"},
                {"Certificate ku_msc_2020_0008_ee of Northfield", "KU-MSC-2020-0008-EE"},
                {"KU-ABC123 Northfield University", "KU-ABC123"},
                {"Hello from a poster", ""},
        };
        // The field is emptied before each scan so a row expecting no code cannot pass on the
        // previous row's result.
        for (String[] scan : scans) {
            ((TextView) a.findViewById(R.id.etManualCode)).setText("");
            registered.barcodeResult(new BarcodeResult(new Result(scan[0], null, null, BarcodeFormat.QR_CODE), null));
            // Lets anything the callback posted to the main looper run before the field and status
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The scanned text is the failure message, so a failing row names itself.
            assertEquals(scan[0], scan[1], text(a, R.id.etManualCode));
            assertEquals(scan[1].isEmpty() ? "⚠️  QR scanned but no Northfield code found — try again"
                    : "✅  Code captured — tap Submit to verify", text(a, R.id.tvScanStatus));
        }
    }
}
