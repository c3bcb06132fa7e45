/*
 * Lists the signed-in organisation's verification requests and links out to scanning, assistance
 * and sign-out. onCreate wires the views and click handlers once, while onResume reloads the list
 * every time the screen comes back, so a request submitted elsewhere shows up on return. The
 * adapter and loadRequests share one list that is refilled in place. Sign-out copies the tokens,
 * sends the server calls from a background thread, clears the local session at once and restarts
 * at the login screen in a fresh task.
 */
package com.renmebex.verify.external.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.verify.external.R;
import com.renmebex.verify.external.adapters.RequestAdapter;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.api.ApiService;
import com.renmebex.verify.external.models.RequestItem;
import com.renmebex.verify.external.models.RequestListResponse;
import com.renmebex.verify.external.utils.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity {

    /**
     * The adapter is handed this same instance, so each load must clear and refill it rather than
     * assign a new list, or the adapter would keep showing the old rows.
     */
    private final List<RequestItem> requests = new ArrayList<>();
    private RequestAdapter adapter;
    private TextView tvEmpty;
    private View progressBar;

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        session     = new SessionManager(this);
        tvEmpty     = findViewById(R.id.tvEmpty);
        progressBar = findViewById(R.id.progressBar);

        TextView tvWelcome = findViewById(R.id.tvWelcome);
        // An empty user name falls back to the organisation name; getUserName must not return
        // null, since isEmpty is called on its result directly.
        String name = session.getUserName().isEmpty() ? session.getOrgName() : session.getUserName();
        tvWelcome.setText("Welcome, " + name);

        adapter = new RequestAdapter(requests, item -> {
            Intent intent = new Intent(this, RequestDetailActivity.class);
            // Only the id travels, under the "request_id" key; the detail screen is started with
            // no other extras.
            intent.putExtra("request_id", item.id);
            startActivity(intent);
        });
        RecyclerView rvRequests = findViewById(R.id.rvRequests);
        rvRequests.setAdapter(adapter);

        findViewById(R.id.btnScan).setOnClickListener(v ->
                startActivity(new Intent(this, ScanSubmitActivity.class)));
        findViewById(R.id.btnSeekAssistance).setOnClickListener(v ->
                startActivity(new Intent(this, SeekAssistanceActivity.class)));
        findViewById(R.id.btnLogout).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_logout)
                .setPositiveButton("Sign Out", (d, w) -> logout())
                .setNegativeButton("Cancel", null)
                .show());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on the first start and again on every return, so the list is always
        // fetched fresh rather than kept from before.
        loadRequests();
    }

    private void loadRequests() {
        progressBar.setVisibility(View.VISIBLE);
        // One call per load, with 1 and null after the bearer token, so that single response is
        // the whole list. Callbacks arrive on the main looper (see ApiClient), so views are
        // touched directly.
        ApiClient.getService()
                .listRequests(session.getBearerToken(), 1, null)
                .enqueue(new Callback<RequestListResponse>() {
                    @Override
                    public void onResponse(Call<RequestListResponse> call, Response<RequestListResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        // Cleared before the success check, so an error status or missing data
                        // leaves an empty list and the empty message rather than stale rows.
                        requests.clear();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().data != null) {
                            requests.addAll(response.body().data);
                        }
                        adapter.notifyDataSetChanged();
                        tvEmpty.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RequestListResponse> call, Throwable t) {
                        // On a network failure the previous rows and the empty message stay as
                        // they were; only the spinner is hidden.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DashboardActivity.this,
                                "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void logout() {
        // Both are read before SessionManager.logout(), which clears them.
        String fcmToken = session.getFcmToken();
        String bearer   = session.getBearerToken();
        ApiService api  = ApiClient.getService();
        // In order on one thread, so the device token is removed before the auth token is revoked.
        new Thread(() -> {
            try {
                // With no stored push token the removal call is skipped and only the server logout
                // runs.
                if (fcmToken != null) {
                    api.removeDeviceToken(bearer, Collections.singletonMap("fcm_token", fcmToken)).execute();
                }
                api.logout(bearer).execute();
            } catch (Exception e) {
                Log.e("Logout", "Server sign-out failed: " + e.getMessage());
            }
        }).start();

        // Runs right after the thread starts, without waiting for it; the thread works only from
        // the copies taken above.
        session.logout();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes this screen and any beneath it, so Back after sign-out cannot
        // return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
