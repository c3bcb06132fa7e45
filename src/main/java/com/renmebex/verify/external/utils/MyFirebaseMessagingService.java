/*
 * Receives Firebase Cloud Messaging pushes and token changes. onMessageReceived turns each message
 * into a high-priority notification, taking the title and body from the notification payload when
 * present and the request id and result from the data payload. Tapping the notification opens
 * RequestDetailActivity for that request. onNewToken stores each new token through SessionManager
 * and, when a session token exists, sends it to the server through updateTokenOnServer, which is
 * public and static so other code can call it after sign-in.
 */
package com.renmebex.verify.external.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renmebex.verify.external.R;
import com.renmebex.verify.external.activities.RequestDetailActivity;
import com.renmebex.verify.external.api.ApiClient;
import com.renmebex.verify.external.models.DeviceTokenRequest;
import com.renmebex.verify.external.models.GenericResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same channel id creates the channel and builds each notification, so the two must stay
     * equal for notifications to post on Android 8 and later.
     */
    private static final String CHANNEL_ID   = "renmebex_external";
    private static final String CHANNEL_NAME = "RenmebexVerify Notifications";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        // Fallback text for data-only messages, which carry no notification payload.
        String title   = "RenmebexVerify";
        String body    = "You have a new notification";

        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body  = message.getNotification().getBody();
        }

        // getData().get returns null for an absent key, so any of these three may be null.
        String type     = message.getData().get("type");
        String requestId = message.getData().get("request_id");
        String result   = message.getData().get("result");

        // Build a tap intent → opens RequestDetailActivity
        Intent tapIntent = new Intent(this, RequestDetailActivity.class);
        // The extra is set only when request_id is present; otherwise getIntExtra below yields 0,
        // so all such notifications share request code 0.
        if (requestId != null) {
            tapIntent.putExtra("request_id", Integer.parseInt(requestId));
        }
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP closes any
        // activities stacked above an existing RequestDetailActivity in that task.
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is mandatory for apps targeting Android 12+. FLAG_ONE_SHOT lets the
        // intent fire only once. The request id as request code keeps each request's extras apart.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, tapIntent.getIntExtra("request_id", 0), tapIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );

        // Colour the notification based on result
        int color = getColor(R.color.navy);
        // Only the result values "valid" and "invalid" change the colour; any other or absent
        // result keeps navy, and the two checks can never both match.
        if ("valid".equals(result))   color = getColor(R.color.green);
        if ("invalid".equals(result)) color = getColor(R.color.red);

        // setAutoCancel removes the notification when it is tapped; PRIORITY_HIGH takes effect
        // below Android 8, where there is no channel importance.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(color)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create channel on Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Android 8 and later; creating a channel
            // whose id already exists adds no second one, so repeating this for each message keeps
            // a single channel.
            NotificationChannel ch = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(ch);
        }

        // Casting the current time to int keeps its low 32 bits, giving each message a new id, so
        // it appears beside earlier notifications instead of replacing them.
        nm.notify((int) System.currentTimeMillis(), builder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d("FCM", "New token received");

        // Save token locally
        SessionManager session = new SessionManager(this);
        // The token is saved even while signed out, so it is at hand once a session exists.
        session.saveFcmToken(token);

        // If user is logged in, update token on server immediately
        if (session.isLoggedIn()) {
            updateTokenOnServer(session, token);
        }
    }

    /**
     * Sends the device token with the signed-in session's bearer token; LoginActivity sends a token
     * that was kept while signed out.
     */
    public static void updateTokenOnServer(SessionManager session, String token) {
        // enqueue runs the call asynchronously. Retrofit calls onResponse for any HTTP reply,
        // error statuses included, and onFailure for network or conversion failures. Both
        // callbacks only log, and nothing is retried.
        ApiClient.getService()
                .registerDeviceToken(session.getBearerToken(), new DeviceTokenRequest(token))
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        Log.d("FCM", "Token updated on server");
                    }
                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        Log.e("FCM", "Token update failed: " + t.getMessage());
                    }
                });
    }
}
