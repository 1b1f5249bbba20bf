/*
 * Handles Firebase Cloud Messaging callbacks. A new token is saved in the application's shared
 * preferences with its sync flag cleared, and then the application sends it on. Each received
 * message is reduced to a title, body, image and link, stored in NotificationDatabaseHelper, and
 * the new unread count is broadcast. A system notification is then posted whose tap starts
 * SplashActivity with the link.
 */
package in.gov.calvidex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.SplashActivity;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.database.NotificationDatabaseHelper;

import java.util.Map;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * The app's messaging service: a new token is stored and registered with the web service; an
 * incoming message is stored, counted and posted, its tap opening SplashActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used to create the channel and to build each notification, and the two must
     * match for the notification to appear on Android 8 and later.
     */
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(String token) {
        FBReaderApplication application = (FBReaderApplication) getApplication();
        SharedPreferences.Editor editor = application.getSharedPreferences().edit();
        editor.putString(Constants.PREF_DEVICE_ID, token);
        editor.putBoolean(Constants.PREF_IS_DEVICE_SYNC, false);
        // commit writes synchronously, so the token and the cleared flag are saved before
        // sendRegistrationToServer is called.
        editor.commit();
        application.sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // The data payload wins. A data title is used whenever the key exists, even if its value
        // is null. The notification part is read only when the key is absent and a notification
        // part arrived; with neither, the title is null.
        String title = data.containsKey("title") || notification == null ? data.get("title") : notification.getTitle();
        String body = data.containsKey("body") || notification == null ? data.get("body") : notification.getBody();
        // The image also falls back to the data value when the notification part carries no image
        // URL.
        String imageUrl = data.containsKey("image") || notification == null || notification.getImageUrl() == null
                ? data.get("image") : notification.getImageUrl().toString();
        String url = data.get("url");

        int unread;
        // The message is stored before the count is taken, so the broadcast count already includes
        // this message.
        try (NotificationDatabaseHelper dbHelper = new NotificationDatabaseHelper(this)) {
            dbHelper.insertNotification(title, body, imageUrl, url);
            unread = dbHelper.getUnreadCount();
        }
        Intent countIntent = new Intent("UPDATE_NOTIFICATION_COUNT");
        countIntent.putExtra("count", unread);
        sendBroadcast(countIntent);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("type", "notification");
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time cast to int is the request code, so each message gets its own
        // PendingIntent rather than reusing an earlier one with its extras. FLAG_IMMUTABLE is
        // required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Creating a channel again with the same id does
        // not duplicate it, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.menu_notifications),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A time-based id keeps each message as a separate notification rather than replacing the
        // previous one.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
