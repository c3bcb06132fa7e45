/*
 * Shows a support screen whose three contact entries open the dialer, an email chooser or a
 * WhatsApp chat, each filled in from the fixed contact constants below. An entry gets a click
 * listener only if its view is found in the layout, so a layout without one of them still loads.
 */
package com.renmebex.verify.external.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renmebex.verify.external.R;

public class SeekAssistanceActivity extends AppCompatActivity {

    // Support contact details
    private static final String PHONE_NUMBER    = "+256700000001";
    private static final String WHATSAPP_NUMBER = "+256700000002";
    private static final String EMAIL_ADDRESS   = "registrar@northfield.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_assistance);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // Setup clickable contact methods
        setupContactButtons();
    }

    private void setupContactButtons() {
        // Phone Call
        LinearLayout btnPhone = findViewById(R.id.btnCallPhone);
        if (btnPhone != null) {
            btnPhone.setOnClickListener(v -> {
                // ACTION_DIAL only puts the number into the dialer and the user places the call,
                // so the app needs no call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PHONE_NUMBER));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer, as on a Wi-Fi-only tablet: show the number instead.
                    Toast.makeText(this, "No app can place calls. Call " + PHONE_NUMBER,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        // Email
        LinearLayout btnEmail = findViewById(R.id.btnSendEmail);
        if (btnEmail != null) {
            btnEmail.setOnClickListener(v -> {
                // Using ACTION_SENDTO with a mailto: address limits the chooser to apps that
                // handle email; the subject and opening text are filled in for the user.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + EMAIL_ADDRESS));
                intent.putExtra(Intent.EXTRA_SUBJECT, "NorthfieldVerify App — Support Request");
                intent.putExtra(Intent.EXTRA_TEXT, "Hello Registrar,\n\nI am writing regarding an issue with the NorthfieldVerify app.\n\n");
                startActivity(Intent.createChooser(intent, "Send Email"));
            });
        }

        // WhatsApp
        LinearLayout btnWhatsApp = findViewById(R.id.btnWhatsApp);
        if (btnWhatsApp != null) {
            btnWhatsApp.setOnClickListener(v -> {
                try {
                    // wa.me links take the number in international form without "+" or spaces,
                    // e.g. "+12 345" becomes "12345".
                    String cleanNumber = WHATSAPP_NUMBER.replace("+", "").replace(" ", "");
                    String message = "Hello, I need assistance with NorthfieldVerify app.";
                    // Percent-encodes the message so its spaces and punctuation survive as the
                    // text query parameter.
                    String url = "https://wa.me/" + cleanNumber + "?text=" + Uri.encode(message);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // Fall back to WhatsApp Web
                    Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.whatsapp.com"));
                    // If opening the chat link throws, the WhatsApp Web page is opened instead.
                    startActivity(fallback);
                }
            });
        }
    }
}
