/*
 * Runs a screen where a signed-in user gets a document verification code, by scanning a QR code
 * with the camera or by typing it, picks a purpose, adds optional notes and sends them to the
 * server. On create it checks camera permission; once permission is granted the scanner decodes QR
 * codes continuously, extractCode turns the raw text into a code, and the scanner pauses while
 * that code is placed in the text field for review. Submit sends the code through ApiClient and,
 * on success, copies the response into extras for RequestDetailActivity. The isProcessing flag
 * stops repeat scans and submits while a request is in flight, and cameraStarted tracks whether
 * onResume should restart the scanner.
 */
package com.renmebex.verify.external.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.renmebex.verify.external.R;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.SubmitRequestBody;
import com.renmebex.verify.external.models.SubmitResponse;
import com.renmebex.verify.external.utils.AesHelper;
import com.renmebex.verify.external.utils.SessionManager;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanSubmitActivity extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult to recognise the answer to this camera
     * request.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;

    /**
     * Dropdown labels; label i pairs with PURPOSE_VALUES[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] PURPOSE_LABELS = {
            "Employment / Job Application",
            "Further Studies / Postgraduate",
            "Visa / Immigration",
            "Loan Application",
            "Scholarship Application",
            "Tenancy / Housing",
            "Professional Licence",
            "Other"
    };

    /**
     * Server values for each label, looked up by shared index in getPurposeValue.
     */
    private static final String[] PURPOSE_VALUES = {
            "employment", "further_studies", "visa", "loan",
            "scholarship", "tenancy", "professional_license", "other"
    };

    private DecoratedBarcodeView barcodeScanner;
    private TextView tvScanStatus;
    private TextInputEditText etManualCode, etNotes;
    private AutoCompleteTextView spinnerPurpose;
    private View progressBar, layoutCameraBlocked;
    private MaterialButton btnSubmit;

    private SessionManager session;
    /**
     * Set when submitRequest starts and cleared when the server answers, the call fails or the
     * screen resumes; while set, scan results are ignored and further submits return early.
     */
    private boolean isProcessing = false;
    /**
     * True only while the scanner has been started and not paused by a capture; onResume reads it
     * so a scanner that was paused after a capture, or never started, is not resumed.
     */
    private boolean cameraStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_submit);

        session         = new SessionManager(this);
        barcodeScanner  = findViewById(R.id.barcodeScanner);
        tvScanStatus    = findViewById(R.id.tvScanStatus);
        etManualCode    = findViewById(R.id.etManualCode);
        etNotes         = findViewById(R.id.etNotes);
        spinnerPurpose  = findViewById(R.id.spinnerPurpose);
        progressBar     = findViewById(R.id.progressBar);
        layoutCameraBlocked = findViewById(R.id.layoutCameraBlocked);
        btnSubmit       = findViewById(R.id.btnSubmit);

        // Purpose spinner
        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, PURPOSE_LABELS);
        spinnerPurpose.setAdapter(purposeAdapter);
        // Preselects the first label; passing false stops the field from filtering the list to the
        // text just set, so the dropdown still offers every purpose.
        spinnerPurpose.setText(PURPOSE_LABELS[0], false);
        // Makes the text field act like a spinner: a tap or gaining focus opens the full list.
        spinnerPurpose.setOnClickListener(v -> spinnerPurpose.showDropDown());
        spinnerPurpose.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) spinnerPurpose.showDropDown();
        });

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Grant Camera button in blocked message
        View btnGrantCamera = findViewById(R.id.btnGrantCamera);
        // The button may be absent from the layout, so it is wired only when found.
        if (btnGrantCamera != null) {
            btnGrantCamera.setOnClickListener(v -> requestCameraPermission());
        }

        btnSubmit.setOnClickListener(v -> {
            // Trims and upper-cases the typed code to match the form extractCode returns for
            // scans, e.g. " ku-ab12 " becomes "KU-AB12".
            String code = etManualCode.getText() != null
                    ? etManualCode.getText().toString().trim().toUpperCase() : "";
            if (code.isEmpty()) {
                Toast.makeText(this,
                        "Please scan a QR code or enter the verification code manually",
                        Toast.LENGTH_LONG).show();
                return;
            }
            submitRequest(code);
        });

        // Enter key submits
        etManualCode.setOnKeyListener((v, keyCode, event) -> {
            // Both the down and up events of ENTER reach here; consuming them keeps the newline
            // out of the field, and the second performClick returns early in submitRequest because
            // isProcessing is already set.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                btnSubmit.performClick();
                return true;
            }
            return false;
        });

        // Runs last so every view and listener is ready before the scanner starts or the blocked
        // message shows.
        checkCameraAndStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a capture the scanner stays paused, so the captured code in the field is not
        // replaced by a new scan.
        if (cameraStarted) barcodeScanner.resume();
        // Clearing the flag lets scans and submits go through again when the user comes back to
        // this screen, e.g. from the result screen.
        isProcessing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the scanner view the first chance to handle a key; any key it does not handle goes
        // to the default handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    // ─── Camera permission ────────────────────────────────────────────────────

    private void checkCameraAndStart() {
        // Starts scanning at once if the camera is already allowed; otherwise asks, and the answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCameraScanner();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        // After an earlier denial the system asks for a rationale, so a dialog explains the need
        // and offers manual entry as an alternative; otherwise the system prompt is shown
        // directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this)
                    .setTitle("Camera Permission Required")
                    .setMessage("The camera is needed to scan QR codes on academic documents. " +
                            "Without camera access you can still enter verification codes manually.")
                    .setPositiveButton("Grant Permission", (d, w) ->
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST))
                    .setNegativeButton("Use Manual Entry", (d, w) ->
                            showCameraBlocked("Camera permission denied.\nUse manual code entry below."))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array means the prompt was dismissed, which is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraScanner();
            } else {
                showCameraBlocked("Camera permission denied.\nUse manual code entry below.");
            }
        }
    }

    // ─── Camera / barcode ─────────────────────────────────────────────────────

    private void startCameraScanner() {
        // Hides any blocked panel left from an earlier denial, e.g. when permission is granted
        // later through the Grant Camera button.
        if (layoutCameraBlocked != null) layoutCameraBlocked.setVisibility(View.GONE);
        barcodeScanner.setVisibility(View.VISIBLE);

        // Restricts decoding to QR codes, so other barcode types are never reported.
        Collection<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE);
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeScanner.setStatusText("");

        // Continuous mode calls back for every decoded frame until the scanner is paused, so the
        // callback filters out frames it does not want.
        barcodeScanner.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Drops empty results and any frame that arrives while a submission is in flight.
                if (result == null || result.getText() == null || isProcessing) return;

                String rawText = result.getText();
                Log.d("Scanner", "Raw QR: " + rawText);

                String code = extractCode(rawText);
                // An unrecognised QR code leaves the scanner running, so the user can just aim at
                // another code.
                if (code == null || code.isEmpty()) {
                    runOnUiThread(() -> tvScanStatus.setText(
                            "⚠️  QR scanned but no Northfield code found — try again"));
                    return;
                }

                // Pause scanner and populate code field for review
                barcodeScanner.pause();
                // Pausing stops further callbacks so the captured code is not overwritten, and
                // clearing cameraStarted keeps onResume from restarting the scanner; nothing is
                // sent until the user taps Submit.
                cameraStarted = false;
                runOnUiThread(() -> {
                    etManualCode.setText(code);
                    tvScanStatus.setText("✅  Code captured — tap Submit to verify");
                    tvScanStatus.setTextColor(
                            ContextCompat.getColor(ScanSubmitActivity.this, R.color.green));
                });
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        });

        // Opens the camera and begins decoding, with the callback above already registered.
        barcodeScanner.resume();
        cameraStarted = true;
        tvScanStatus.setText("📷  Point camera at the document QR code");
        tvScanStatus.setTextColor(ContextCompat.getColor(this, R.color.maroon));
    }

    private void showCameraBlocked(String message) {
        // Hides the preview and shows the blocked panel with the given reason; manual entry stays
        // usable.
        barcodeScanner.setVisibility(View.GONE);
        if (layoutCameraBlocked != null) {
            layoutCameraBlocked.setVisibility(View.VISIBLE);
            TextView tvBlockedMsg = layoutCameraBlocked.findViewById(R.id.tvCameraBlockedMsg);
            if (tvBlockedMsg != null) tvBlockedMsg.setText(message);
        }
        tvScanStatus.setText("📝  Enter the verification code manually below");
    }

    // ─── Code extraction ──────────────────────────────────────────────────────

    private String extractCode(String qrData) {
        // Tries four forms in turn and returns the first that gives a code, or null: an encrypted
        // payload, a code= parameter, a KU pattern anywhere in the text, then raw text that starts
        // with KU.
        if (qrData == null || qrData.trim().isEmpty()) return null;

        // AES decrypt first
        if (AesHelper.looksEncrypted(qrData)) {
            String plain = AesHelper.decrypt(qrData);
            // If decryption returns null or empty text, the same text goes on to the plain-text
            // rules below.
            if (plain != null && !plain.isEmpty()) {
                Log.d("Scanner", "AES decrypted: " + plain);
                return plain.toUpperCase().trim();
            }
        }

        // URL form — ?code=XXXX
        String decoded = qrData;
        // Percent-decodes the text so an encoded query such as "code%3DKU-1" still shows "code=";
        // if decoding throws, the raw text is kept.
        try { decoded = URLDecoder.decode(qrData, "UTF-8"); }
        catch (Exception ignored) {}
        if (decoded.contains("code=")) {
            try {
                // Takes the text after the first "code=" up to the next &, whitespace or #, e.g.
                // "v?code=ku-a1-b2&l=en" gives "KU-A1-B2"; when nothing follows "code=", the index
                // lookup throws, the exception is caught and the regex is tried next.
                String after = decoded.split("code=")[1].split("[&\\s\n\r#]")[0].trim();
                if (!after.isEmpty()) { Log.d("Scanner", "URL param extracted: " + after); return after.toUpperCase(); }
            } catch (Exception ignored) {}
        }

        // Regex — KU-XXXX-XXX-XXXX-XXX
        Pattern p = Pattern.compile(
                "KU[-_][A-Z0-9]+[-_][A-Z0-9]+[-_][A-Z0-9]+[-_][A-Z0-9]+",
                Pattern.CASE_INSENSITIVE);
        // Matches anywhere in the decoded text, ignoring case: KU followed by four letter-or-digit
        // groups joined by - or _, with underscores turned into hyphens, e.g. "ku_ab1_c2_d3_e4"
        // gives "KU-AB1-C2-D3-E4".
        Matcher m = p.matcher(decoded);
        if (m.find()) {
            String found = m.group().replace("_", "-").toUpperCase();
            Log.d("Scanner", "Regex match: " + found);
            return found;
        }

        // Raw fallback
        String trimmed = qrData.trim().toUpperCase();
        // Covers KU codes with fewer groups than the pattern needs by taking the first
        // whitespace-separated token of the raw, undecoded text, e.g. "ku_12 extra" gives "KU-12".
        if (trimmed.startsWith("KU-") || trimmed.startsWith("KU_")) {
            String code = trimmed.split("\\s+")[0].replace("_", "-");
            Log.d("Scanner", "Raw code: " + code);
            return code;
        }
        Log.w("Scanner", "Could not extract code from: " + qrData);
        return null;
    }

    // ─── Submit ───────────────────────────────────────────────────────────────

    private void submitRequest(String code) {
        // Blocks a second submission from repeated clicks or the Enter key while a request is
        // running.
        if (isProcessing) return;
        isProcessing = true;

        String purposeLabel = spinnerPurpose.getText().toString().trim();
        // Maps the shown label to its server value; text that matches no label goes through the
        // fallbacks in getPurposeValue.
        String purpose = getPurposeValue(purposeLabel);
        String notes   = etNotes.getText() != null ? etNotes.getText().toString().trim() : "";

        // Shows progress and locks the button until one of the callbacks below restores them.
        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);
        btnSubmit.setText("Submitting…");
        tvScanStatus.setText("⏳  Sending to Northfield University…");

        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // which is why they update views directly.
        ApiClient.getService()
                .submitRequest(
                        session.getBearerToken(),
                        new SubmitRequestBody(code, purpose, notes))
                .enqueue(new Callback<SubmitResponse>() {
                    @Override
                    public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        btnSubmit.setText("Submit for Verification");
                        // Every server answer unlocks the button and clears isProcessing, so the
                        // user can retry after a rejection.
                        isProcessing = false;

                        if (response.isSuccessful() && response.body() != null) {
                            openResult(response.body());
                        } else {
                            // By default the message names the HTTP status, e.g. "Submission
                            // failed (code 404)"; a JSON error body with a "message" field
                            // replaces it, and a body that fails to parse keeps the default.
                            String msg = "Submission failed (code " + response.code() + ")";
                            try {
                                if (response.errorBody() != null) {
                                    JSONObject err =
                                            new JSONObject(response.errorBody().string());
                                    msg = err.optString("message", msg);
                                }
                            } catch (Exception ignored) {}
                            tvScanStatus.setText("❌  " + msg);
                            tvScanStatus.setTextColor(
                                    ContextCompat.getColor(ScanSubmitActivity.this, R.color.red));
                            Toast.makeText(ScanSubmitActivity.this, msg, Toast.LENGTH_LONG).show();
                            // After a rejected submission, scanning restarts only if a capture had
                            // paused it; without the camera permission it never ran.
                            if (!cameraStarted && ContextCompat.checkSelfPermission(ScanSubmitActivity.this,
                                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                startCameraScanner();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SubmitResponse> call, Throwable t) {
                        // A transport failure, such as no connection, restores the controls but
                        // does not restart the scanner, unlike a rejected response.
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        btnSubmit.setText("Submit for Verification");
                        isProcessing = false;
                        String msg = "Network error: " + t.getMessage();
                        tvScanStatus.setText("❌  " + msg);
                        tvScanStatus.setTextColor(
                                ContextCompat.getColor(ScanSubmitActivity.this, R.color.red));
                        Toast.makeText(ScanSubmitActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void openResult(SubmitResponse body) {
        // Each group of extras is added only when its nested object is present, so the result
        // screen gets only the keys that were filled in.
        Intent intent = new Intent(this, RequestDetailActivity.class);
        if (body.data != null) {
            intent.putExtra("request_id",     body.data.request_id);
            intent.putExtra("request_status", body.data.status);
            intent.putExtra("message",        body.data.message);
            intent.putExtra("receipt_id",     body.data.receipt_id);

            // Organisation trust score
            if (body.data.trust_score != null) {
                intent.putExtra("org_trust_score",        body.data.trust_score.score);
                intent.putExtra("org_verification_count", body.data.trust_score.count);
                intent.putExtra("org_member_since",       body.data.trust_score.member_since);
            }

            if (body.data.document != null) {
                SubmitResponse.DocPayload dp = body.data.document;
                intent.putExtra("is_authentic",        dp.is_authentic);
                intent.putExtra("verification_result", dp.verification_result);
                intent.putExtra("authenticity_notice", dp.authenticity_notice);

                if (dp.document != null) {
                    intent.putExtra("doc_code",       dp.document.code);
                    intent.putExtra("doc_type",       dp.document.type);
                    intent.putExtra("doc_type_code",  dp.document.type_code);
                    intent.putExtra("doc_issue_date", dp.document.issue_date);
                    intent.putExtra("doc_status",     dp.document.status);
                    // verified_at is added only when the nested document record exists, even
                    // though it belongs to the outer payload.
                    intent.putExtra("verified_at",    dp.verified_at);
                }
                if (dp.student != null) {
                    intent.putExtra("student_name",        dp.student.name);
                    intent.putExtra("student_reg",         dp.student.registration_number);
                    intent.putExtra("student_program",     dp.student.program);
                    intent.putExtra("student_faculty",     dp.student.faculty);
                    intent.putExtra("student_photo_url",   dp.student.photo_url);
                }
                if (dp.academic_results != null) {
                    // The results travel as one string, the text of a JSON array built from the
                    // results array, which the receiving screen must parse back.
                    JSONArray jsonArray = new JSONArray(Arrays.asList(dp.academic_results));
                    intent.putExtra("academic_results", jsonArray.toString());
                }
            }
        }
        Log.d("RESULTS_DEBUG", "academic_results extra = " + intent.getStringExtra("academic_results"));
        startActivity(intent);
    }


    /**
     * Matches the exact label first, then any raw value while ignoring case, so typing "visa"
     * works; any other text, including empty text, becomes "other".
     */
    private String getPurposeValue(String label) {
        for (int i = 0; i < PURPOSE_LABELS.length; i++)
            if (PURPOSE_LABELS[i].equals(label)) return PURPOSE_VALUES[i];
        for (String v : PURPOSE_VALUES)
            if (v.equalsIgnoreCase(label)) return v;
        return "other";
    }
}
