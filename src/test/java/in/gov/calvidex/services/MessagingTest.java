package in.gov.calvidex.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.activity.AudienceActivity;
import in.gov.calvidex.activity.FullscreenImageActivity;
import in.gov.calvidex.activity.SplashActivity;
import in.gov.calvidex.activity.WebviewnotificationActivity;
import in.gov.calvidex.database.NotificationDatabaseHelper;
import in.gov.calvidex.notification.NotificationActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagingTest extends AppTest {

    /**
     * Takes alternating keys and values, so ("title", "A", "body", "b") adds two data entries; an
     * odd count fails with an index error at data[i + 1]. The message goes to onMessageReceived
     * directly, without any Firebase delivery, and the started service is returned.
     */
    private static MyFirebaseMessagingService receive(String... data) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(message.build());
        return service;
    }

    /**
     * Opens a helper on the application context for one read and closes it with try-with-resources
     * afterwards.
     */
    private static int unread() {
        try (NotificationDatabaseHelper db = new NotificationDatabaseHelper(app())) {
            return db.getUnreadCount();
        }
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", prefs().getString("pref_device_id", ""));
        waitUntil(() -> prefs().getBoolean("pref_is_device_sync", false));
        // devices is keyed by the device_id form field and holds ref_id, so the registration sent
        // device_id device-1 with ref_id token-1.
        assertEquals("token-1", standIn.devices.get("device-1"));
    }

    @Test
    public void aReceivedMessageIsStoredCountedAndPostedAndItsTapOpensTheLink() {
        receive("title", "New books", "body", "Class VI books are in", "url", "http://127.0.0.1:8089/web/ontheweb.html");
        assertEquals(1, unread());
        // The first broadcast is expected to be the unread-count update, carrying the count just
        // stored.
        Intent count = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("UPDATE_NOTIFICATION_COUNT", count.getAction());
        assertEquals(1, count.getIntExtra("count", 0));

        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New books", shadowOf(posted.get(0)).getContentTitle().toString());
        // The notification's PendingIntent is unwrapped to the Intent it would fire on a tap.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // A tap goes through SplashActivity, marked with type "notification", rather than straight
        // to the web page.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notification", tap.getStringExtra("type"));

        // Starting the splash screen with that tap Intent must route on to
        // WebviewnotificationActivity with the message's url.
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent next = nextStarted();
        assertEquals(WebviewnotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/web/ontheweb.html", next.getStringExtra("url"));
    }

    @Test
    public void theListShowsTheMessagesAndTheAudienceScreenMarksThemRead() {
        receive("title", "First", "body", "one");
        receive("title", "Second", "body", "two");
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView view = list.findViewById(R.id.activity_notification_lv);
        assertEquals(2, view.getAdapter().getCount());
        // Item 0 is the later message, so the list shows newest first, each row as title, a
        // newline, then body.
        assertEquals("Second\ntwo", view.getAdapter().getItem(0));
        // Opening the list alone leaves both messages unread; only the audience screen, started
        // next, brings the count to 0.
        assertEquals(2, unread());
        Robolectric.buildActivity(AudienceActivity.class).setup();
        assertEquals(0, unread());
    }

    @Test
    public void anImageNotificationOpensFullScreen() {
        receive("title", "Poster", "body", "look", "image", "http://127.0.0.1:8089/img/poster.png");
        // visible() attaches the window so the ListView lays out real child rows that can be
        // clicked.
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().visible().get();
        ListView view = list.findViewById(R.id.activity_notification_lv);
        waitUntil(() -> view.getChildCount() == 1);
        // Clicks the row at position 0 with id 0, the only row.
        view.performItemClick(view.getChildAt(0), 0, 0);
        Intent image = nextStarted();
        assertEquals(FullscreenImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/img/poster.png", image.getStringExtra("image_url"));

        FullscreenImageActivity screen = Robolectric.buildActivity(FullscreenImageActivity.class, image).setup().get();
        // Going back from the full-screen image is expected to start the notification list again.
        screen.onBackPressed();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
