/*
 * Shows the outcome of a document verification request: an authenticity banner, student and
 * document fields, a photo for in-person comparison, an academic results table and the requesting
 * organisation's trust score. onCreate picks the data source. Extras on the launching Intent are
 * rendered at once by displayFromIntent; otherwise a positive request_id triggers an asynchronous
 * fetch rendered by displayFromResponse; with neither, the screen closes. Both paths share the
 * same helpers, and results from either source are turned into a JSON string parsed in
 * showAcademicResults. The receiptId field is shared state: each path sets it, and the download
 * button reads it when clicked.
 */
package com.renmebex.verify.external.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.renmebex.verify.external.R;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.RequestDetailResponse;
import com.renmebex.verify.external.utils.SessionManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All work runs on the main thread except the photo download in showFaceMatch, which posts its
 * result back with runOnUiThread.
 */
public class RequestDetailActivity extends AppCompatActivity {

    /**
     * The receipt id is appended directly after this value, so it must end with a slash; isApiUrl
     * also parses it as the reference origin that decides whether photo requests carry the bearer
     * token.
     */
    private static final String RECEIPT_BASE_URL = "https://verify.example/api/v1/receipt/";

    // Views
    private TextView tvStudentName, tvRegNumber, tvProgram, tvFaculty;
    private TextView tvDocCode, tvDocType, tvDocIssue, tvDocStatus;
    private TextView tvVerificationResult, tvVerifiedAt, tvAuthNotice;
    private TextView tvTrustScore, tvTrustLabel;
    private TextView tvFaceMatchHint, tvRequestStatus, tvStaffNote;
    private ImageView ivStudentPhoto;
    private LinearLayout layoutAuthentic, layoutNotAuthentic;
    private LinearLayout layoutResults, layoutFaceMatch, layoutTrustScore;
    private LinearLayout layoutResultsTable;
    private MaterialButton btnDownloadReceipt, btnVerifyAnother, btnBack;
    private View progressBar;

    private SessionManager session;
    /**
     * Stays 0 when the extra is absent, and only values above zero lead to a server load.
     */
    private int requestId;
    /**
     * Null until known; either display path may overwrite it, and the download click reads
     * whatever value it holds at click time.
     */
    private String receiptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);

        session = new SessionManager(this);
        requestId = getIntent().getIntExtra("request_id", 0);
        receiptId = getIntent().getStringExtra("receipt_id");

        // Must run before setupButtons and both display paths, because they dereference the view
        // fields without null checks.
        bindViews();
        setupButtons();

        // If data passed in the intent — display immediately
        if (getIntent().hasExtra("request_status")) {
            // Only the presence of request_status selects this path; any other extras that are
            // missing show as a dash through nvl rather than falling back to the server.
            displayFromIntent();
        } else if (requestId > 0) {
            // Load from server
            loadFromServer();
        } else {
            // With no usable source the activity toasts and closes instead of showing an empty
            // layout.
            Toast.makeText(this, "No request data.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void bindViews() {
        tvStudentName       = findViewById(R.id.tvStudentName);
        tvRegNumber         = findViewById(R.id.tvRegNumber);
        tvProgram           = findViewById(R.id.tvProgram);
        tvFaculty           = findViewById(R.id.tvFaculty);
        tvDocCode           = findViewById(R.id.tvDocCode);
        tvDocType           = findViewById(R.id.tvDocType);
        tvDocIssue          = findViewById(R.id.tvDocIssue);
        tvDocStatus         = findViewById(R.id.tvDocStatus);
        tvVerificationResult= findViewById(R.id.tvVerificationResult);
        tvVerifiedAt        = findViewById(R.id.tvVerifiedAt);
        tvAuthNotice        = findViewById(R.id.tvAuthNotice);
        tvTrustScore        = findViewById(R.id.tvTrustScore);
        tvTrustLabel        = findViewById(R.id.tvTrustLabel);
        tvFaceMatchHint     = findViewById(R.id.tvFaceMatchHint);
        tvRequestStatus     = findViewById(R.id.tvRequestStatus);
        tvStaffNote         = findViewById(R.id.tvStaffNote);
        ivStudentPhoto      = findViewById(R.id.ivStudentPhoto);
        layoutAuthentic     = findViewById(R.id.layoutAuthentic);
        layoutNotAuthentic  = findViewById(R.id.layoutNotAuthentic);
        layoutResults       = findViewById(R.id.layoutResults);
        layoutFaceMatch     = findViewById(R.id.layoutFaceMatch);
        layoutTrustScore    = findViewById(R.id.layoutTrustScore);
        layoutResultsTable  = findViewById(R.id.layoutResultsTable);
        btnDownloadReceipt  = findViewById(R.id.btnDownloadReceipt);
        btnVerifyAnother    = findViewById(R.id.btnVerifyAnother);
        btnBack             = findViewById(R.id.btnBack);
        progressBar         = findViewById(R.id.progressBar);
    }

    private void setupButtons() {
        btnBack.setOnClickListener(v -> finish());
        btnVerifyAnother.setOnClickListener(v -> {
            // Finishing here means pressing back from the scan screen does not return to this
            // stale result.
            startActivity(new Intent(this, ScanSubmitActivity.class));
            finish();
        });
        btnDownloadReceipt.setOnClickListener(v -> {
            // Checked at click time because receiptId can still be null while the server load is
            // in flight, or when the request never received a receipt.
            if (receiptId == null || receiptId.isEmpty()) {
                Toast.makeText(this, "Receipt not available yet.", Toast.LENGTH_LONG).show();
                return;
            }
            // Token goes in the URL because the receipt opens in an external viewer
            String url = RECEIPT_BASE_URL
                    + receiptId + "?token=" + session.getToken();
            // The id and token are concatenated as they are, so receipt "R12" yields the base URL
            // followed by "R12?token=" and the token; ACTION_VIEW hands it to whatever app handles
            // the link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
    }

    // ── Display from Intent ───────────────────────────────────────────────

    private void displayFromIntent() {
        Intent i        = getIntent();
        String status   = i.getStringExtra("request_status");
        // Reads the same extra already stored in onCreate, so the value is unchanged.
        receiptId       = i.getStringExtra("receipt_id");
        // A missing extra defaults to false, which shows the failure banner and hides the receipt
        // button.
        boolean auth    = i.getBooleanExtra("is_authentic", false);

        // Authenticity banner
        showAuthenticBanner(auth);

        // Result header
        tvVerificationResult.setText(auth
                ? "✅  Document Verified — Authentic"
                : "❌  Verification Failed");
        // nvl turns a missing extra into a dash, giving "Verified: —".
        tvVerifiedAt.setText("Verified: " + nvl(i.getStringExtra("verified_at")));

        // Student
        tvStudentName.setText(nvl(i.getStringExtra("student_name")));
        tvRegNumber.setText(nvl(i.getStringExtra("student_reg")));
        tvProgram.setText(nvl(i.getStringExtra("student_program")));
        tvFaculty.setText(nvl(i.getStringExtra("student_faculty")));

        // Document
        tvDocCode.setText(nvl(i.getStringExtra("doc_code")));
        tvDocType.setText(nvl(i.getStringExtra("doc_type")));
        tvDocIssue.setText("Issued: " + nvl(i.getStringExtra("doc_issue_date")));
        tvDocStatus.setText(nvl(i.getStringExtra("doc_status")));
        tvAuthNotice.setText(nvl(i.getStringExtra("authenticity_notice")));

        // Face match
        String photoUrl = i.getStringExtra("student_photo_url");
        showFaceMatch(photoUrl);

        // Academic results
        String academicResults = i.getStringExtra("academic_results");
        // Expected as a JSON array string, the same form displayFromResponse builds with Gson.
        showAcademicResults(academicResults);

        // Trust score
        int trustScore = i.getIntExtra("org_trust_score", 0);
        // A count of 0, which is also the default when the extra is absent, hides the trust
        // section whatever the score.
        int verifCount = i.getIntExtra("org_verification_count", 0);
        String memberSince = i.getStringExtra("org_member_since");
        showTrustScore(trustScore, verifCount, memberSince);

        // Show receipt button if authentic
        btnDownloadReceipt.setVisibility(auth && receiptId != null ? View.VISIBLE : View.GONE);

        // Status label for anything other than auto_verified
        if (status != null && !status.equals("auto_verified")) {
            // Null and auto_verified leave the label in its layout state; "pending_review", for
            // example, becomes "Status: PENDING REVIEW".
            tvRequestStatus.setVisibility(View.VISIBLE);
            tvRequestStatus.setText("Status: " + status.replace("_", " ").toUpperCase());
        }
    }

    // ── Load from server ──────────────────────────────────────────────────

    private void loadFromServer() {
        // Hidden again in both callbacks; Retrofit on Android runs them on the main thread, so
        // they touch views directly.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService()
                .getRequestDetail(session.getBearerToken(), requestId)
                .enqueue(new Callback<RequestDetailResponse>() {
                    @Override public void onResponse(
                            Call<RequestDetailResponse> call,
                            Response<RequestDetailResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // A non-2xx status, an empty body and a missing data object all produce
                        // the same toast; the activity stays open with the layout defaults
                        // visible.
                        if (!response.isSuccessful() || response.body() == null
                                || response.body().data == null) {
                            Toast.makeText(RequestDetailActivity.this,
                                    "Failed to load request.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        displayFromResponse(response.body().data);
                    }
                    @Override public void onFailure(Call<RequestDetailResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        // A null throwable message is concatenated as the text "null".
                        Toast.makeText(RequestDetailActivity.this,
                                "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void displayFromResponse(RequestDetailResponse.Detail d) {
        // A missing document block counts as not authentic.
        boolean auth = d.document != null && d.document.is_authentic;
        showAuthenticBanner(auth);

        // Replaces any id taken from the Intent and may set it to null, which the button check
        // below depends on.
        receiptId = d.receipt_id;

        tvVerificationResult.setText(auth
                ? "✅  Document Verified — Authentic"
                : "❌  Verification Failed");

        // When the document block is absent, every view in this block keeps its layout default,
        // including the visibility of layoutResults.
        if (d.document != null) {
            tvVerifiedAt.setText("Verified: " + nvl(d.document.verified_at));
            tvAuthNotice.setText(nvl(d.document.authenticity_notice));

            if (d.document.document != null) {
                tvDocCode.setText(nvl(d.document.document.code));
                tvDocType.setText(nvl(d.document.document.type));
                tvDocIssue.setText("Issued: " + nvl(d.document.document.issue_date));
                tvDocStatus.setText(nvl(d.document.document.status));
            }

            if (d.document.student != null) {
                tvStudentName.setText(nvl(d.document.student.name));
                tvRegNumber.setText(nvl(d.document.student.registration_number));
                tvProgram.setText(nvl(d.document.student.program));
                tvFaculty.setText(nvl(d.document.student.faculty));
                showFaceMatch(d.document.student.photo_url);
            }

            // Academic results — convert array to JSON string
            if (d.document.academic_results != null && d.document.academic_results.length > 0) {
                try {
                    String json = new Gson().toJson(d.document.academic_results);
                    showAcademicResults(json);
                } catch (Exception e) {
                    // Any serialisation failure hides the section instead of leaving a partial
                    // table.
                    layoutResults.setVisibility(View.GONE);
                }
            } else {
                layoutResults.setVisibility(View.GONE);
            }
        }

        // Unlike the Intent path, the status label is always shown here, including for
        // auto_verified.
        tvRequestStatus.setVisibility(View.VISIBLE);
        tvRequestStatus.setText("Status: " + d.status.replace("_", " ").toUpperCase());

        // An empty note is treated like a missing one, and the view keeps its layout visibility.
        if (d.staff_note != null && !d.staff_note.isEmpty()) {
            tvStaffNote.setVisibility(View.VISIBLE);
            tvStaffNote.setText("Staff Note: " + d.staff_note);
        }

        // Evaluated after receiptId has been reassigned above, so it reflects the server's value.
        btnDownloadReceipt.setVisibility(auth && receiptId != null ? View.VISIBLE : View.GONE);
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private void showFaceMatch(String photoUrl) {
        // Without a URL the whole face-match section, hint included, is hidden.
        if (photoUrl == null || photoUrl.isEmpty()) {
            layoutFaceMatch.setVisibility(View.GONE);
            return;
        }
        layoutFaceMatch.setVisibility(View.VISIBLE);
        tvFaceMatchHint.setText(
                "📷  Please confirm the photo above matches the person presenting this document. " +
                "Photo is from university records.");

        // Load photo in background thread
        new Thread(() -> {
            // Any exception is swallowed, including a malformed URL, an I/O error, or the
            // exception getInputStream throws for an error status. The hint then stays visible
            // with no image.
            try {
                URL url = new URL(photoUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The bearer token is sent only when the photo's scheme, host and effective port
                // match the receipt base URL; photos from other origins are fetched without it.
                if (isApiUrl(url)) {
                    conn.setRequestProperty("Authorization", "Bearer " + session.getToken());
                }
                conn.connect();
                Bitmap bmp;
                // try-with-resources closes the stream, and the finally block disconnects even
                // when decoding throws.
                try (InputStream in = conn.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
                runOnUiThread(() -> {
                    // decodeStream returns null for data it cannot decode, and the image view is
                    // then left untouched.
                    if (bmp != null) {
                        ivStudentPhoto.setImageBitmap(bmp);
                        ivStudentPhoto.setVisibility(View.VISIBLE);
                    }
                });
            } catch (Exception ignored) { /* photo optional */ }
        }).start();
    }

    private void showAcademicResults(String resultsJson) {
        // Cheap rejects before parsing; forms such as "[ ]" get past this check but are caught by
        // the length check after parsing.
        if (resultsJson == null || resultsJson.isEmpty() || resultsJson.equals("[]")) {
            layoutResults.setVisibility(View.GONE);
            return;
        }
        try {
            JSONArray arr = new JSONArray(resultsJson);
            if (arr.length() == 0) { layoutResults.setVisibility(View.GONE); return; }

            layoutResults.setVisibility(View.VISIBLE);
            // Clears earlier rows so a second call does not append a duplicate table.
            layoutResultsTable.removeAllViews();

            // Header row
            LinearLayout header = new LinearLayout(this);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.navy_dark));
            // Converts density-independent units to pixels; at density 2.0, dp(8) is 16 px.
            int pad = dp(8);
            header.setPadding(pad, dp(10), pad, dp(10));
            header.addView(makeHeaderCell("Code", dp(65)));
            // Width 0 means weight 1, so the course column takes the space left after the fixed
            // 65+32+32+38+38 = 205 dp.
            header.addView(makeHeaderCell("Course", 0));     // weight 1
            header.addView(makeHeaderCell("CW", dp(32)));
            header.addView(makeHeaderCell("Exam", dp(32)));
            header.addView(makeHeaderCell("Total", dp(38)));
            header.addView(makeHeaderCell("Grade", dp(38)));
            layoutResultsTable.addView(header);

            // Data rows
            for (int idx = 0; idx < arr.length(); idx++) {
                JSONObject r = arr.getJSONObject(idx);
                // A missing key falls back to a dash; other values are shown in their string form.
                String code    = r.optString("course_code", "—");
                String name    = r.optString("course_name", "—");
                String cw      = r.optString("coursework_marks", "—");
                String exam    = r.optString("exam_marks", "—");
                String score   = r.optString("score", "—");
                String grade   = r.optString("grade", "—");

                // Even indexes get white and odd ones a fixed light value, which stripes the table
                // starting with white.
                int bgColor = idx % 2 == 0 ? Color.WHITE : 0xFFF5F6FA;
                // Picked by first letter: "A" or "A-" is green, "B+" gets the fixed value, and
                // anything else, including the dash fallback, is maroon.
                int gradeColor = grade.startsWith("A")
                        ? ContextCompat.getColor(this, R.color.green)
                        : grade.startsWith("B") ? 0xFF856404
                        : ContextCompat.getColor(this, R.color.maroon);

                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBackgroundColor(bgColor);
                row.setPadding(dp(8), dp(8), dp(8), dp(8));

                row.addView(makeCell(code, dp(65),
                        ContextCompat.getColor(this, R.color.navy_dark), false));
                row.addView(makeCell(name, 0,
                        ContextCompat.getColor(this, R.color.navy_dark), false));
                row.addView(makeCell(cw, dp(32),
                        ContextCompat.getColor(this, R.color.text_secondary), false));
                row.addView(makeCell(exam, dp(32),
                        ContextCompat.getColor(this, R.color.text_secondary), false));
                row.addView(makeCell(score, dp(38),
                        ContextCompat.getColor(this, R.color.navy_dark), false));
                // Only the grade cell is bold and uses the grade colour.
                row.addView(makeCell(grade, dp(38), gradeColor, true));
                layoutResultsTable.addView(row);

                // Divider
                View div = new View(this);
                // The divider height is 1 raw pixel, not converted through dp.
                div.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                div.setBackgroundColor(0xFFEEEEEE);
                layoutResultsTable.addView(div);
            }

        } catch (JSONException e) {
            // Malformed JSON or an element that is not an object hides the section; rows added
            // before the failure stay in the hidden table.
            layoutResults.setVisibility(View.GONE);
        }
    }

    private void showTrustScore(int score, int count, String memberSince) {
        // A zero count hides the section before the score is looked at.
        if (count == 0) { layoutTrustScore.setVisibility(View.GONE); return; }
        layoutTrustScore.setVisibility(View.VISIBLE);

        int colour; String label;
        // Thresholds are inclusive: 80 is Trusted, 79 Established, 49 New. For example, score 65
        // with count 12 and no member date shows a gold "65/100" and "Established Verifier  ·  12
        // verifications".
        if (score >= 80) {
            colour = ContextCompat.getColor(this, R.color.green);
            label  = "Trusted Verifier";
        } else if (score >= 50) {
            colour = ContextCompat.getColor(this, R.color.gold);
            label  = "Established Verifier";
        } else {
            colour = ContextCompat.getColor(this, R.color.maroon);
            label  = "New Verifier";
        }

        tvTrustScore.setText(score + "/100");
        tvTrustScore.setTextColor(colour);
        tvTrustLabel.setText(label + "  ·  " + count + " verifications"
                + (memberSince != null ? "  ·  Member since " + memberSince : ""));
    }

    /**
     * The two banners are mutually exclusive, so exactly one is visible after each call.
     */
    private void showAuthenticBanner(boolean auth) {
        layoutAuthentic.setVisibility(auth ? View.VISIBLE : View.GONE);
        layoutNotAuthentic.setVisibility(auth ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns null into a dash; an empty string is returned as it is.
     */
    private String nvl(String s) { return s != null ? s : "—"; }

    /**
     * Fills in the scheme's default port when a URL omits it, so an https photo URL without a port
     * (443) matches an https base without one. A malformed base returns false, and the token is
     * then withheld.
     */
    private boolean isApiUrl(URL url) {
        try {
            URL api = new URL(RECEIPT_BASE_URL);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            int apiPort = api.getPort() != -1 ? api.getPort() : api.getDefaultPort();
            return api.getProtocol().equalsIgnoreCase(url.getProtocol())
                    && api.getHost().equalsIgnoreCase(url.getHost())
                    && port == apiPort;
        } catch (java.net.MalformedURLException e) {
            return false;
        }
    }

    /**
     * The cast truncates toward zero, so dp(1) at density 1.5 gives 1 px.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Column widths are defined the same way as in makeCell, so header and data columns line up; 0
     * means a weighted column.
     */
    private TextView makeHeaderCell(String text, int widthPx) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(10);
        tv.setTypeface(null, android.graphics.Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(2), 0, dp(2), 0);
        if (widthPx == 0) {
            tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return tv;
    }

    /**
     * Uses the same width rule as makeHeaderCell so each data cell lines up under its header.
     */
    private TextView makeCell(String text, int widthPx, int color, boolean bold) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(10);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(2), 0, dp(2), 0);
        if (bold) tv.setTypeface(null, android.graphics.Typeface.BOLD);
        if (widthPx == 0) {
            tv.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        } else {
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    widthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return tv;
    }
}
