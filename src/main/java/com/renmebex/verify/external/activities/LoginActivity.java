/*
 * Signs an organisation user in, or passes straight through to the dashboard when the stored
 * session already counts as signed in. A tap reads and checks the two fields, locks the button and
 * sends the credentials; a successful reply fills the session with the token and the user and
 * organisation fields, hands any saved push token to the server, and opens the dashboard. A
 * refusal shows the server's own message when its error body is JSON with a "message" key,
 * otherwise the status code. Either callback unlocks the button again.
 */
package com.renmebex.verify.external.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.renmebex.verify.external.R;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.LoginRequest;
import com.renmebex.verify.external.models.LoginResponse;
import com.renmebex.verify.external.utils.MyFirebaseMessagingService;
import com.renmebex.verify.external.utils.SessionManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText etEmail, etPassword;
    private MaterialButton btnLogin;
    private View progressBar;

    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        // Returns before setContentView, so on this path no layout is inflated and the view fields
        // stay unset; openDashboard finishes the activity.
        if (session.isLoggedIn()) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);

        etEmail     = findViewById(R.id.etEmail);
        etPassword  = findViewById(R.id.etPassword);
        btnLogin    = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // The email is trimmed but the password is taken as typed, so leading or trailing spaces
        // stay part of it; a null Editable counts as empty.
        String email    = etEmail.getText() != null ? etEmail.getText().toString().trim() : "";
        String password = etPassword.getText() != null ? etPassword.getText().toString() : "";
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_LONG).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Kept disabled while the call is in flight so repeated taps cannot send duplicate logins;
        // both callbacks turn it back on.
        btnLogin.setEnabled(false);

        ApiClient.getService()
                .login(new LoginRequest(email, password))
                .enqueue(new Callback<LoginResponse>() {
                    @Override
                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setEnabled(true);

                        if (response.isSuccessful() && response.body() != null
                                && response.body().data != null) {
                            LoginResponse.Data data = response.body().data;
                            // Saved first, so the session already holds the new token when
                            // updateTokenOnServer is handed the session below.
                            session.saveToken(data.token);
                            session.saveUserData(data.user.full_name, data.user.email,
                                    data.user.org.name, data.user.org.type, data.user.org.status,
                                    data.user.org.id, data.user.id);
                            // A token that MyFirebaseMessagingService kept while signed out.
                            String fcmToken = session.getFcmToken();
                            if (fcmToken != null) {
                                MyFirebaseMessagingService.updateTokenOnServer(session, fcmToken);
                            }
                            openDashboard();
                        } else {
                            // Fallback text comes first, e.g. "Login failed (code 403)"; it is
                            // replaced only when the error body parses as JSON with a "message"
                            // value, since optString returns the fallback when the key is absent.
                            String msg = "Login failed (code " + response.code() + ")";
                            // A body that is not JSON or cannot be read throws inside this block,
                            // and the fallback text is kept.
                            try {
                                if (response.errorBody() != null) {
                                    msg = new JSONObject(response.errorBody().string())
                                            .optString("message", msg);
                                }
                            } catch (Exception ignored) {}
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setEnabled(true);
                        Toast.makeText(LoginActivity.this,
                                "Network error: " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing removes the login screen, so Back from the dashboard leaves the app instead of
        // returning here.
        finish();
    }
}
