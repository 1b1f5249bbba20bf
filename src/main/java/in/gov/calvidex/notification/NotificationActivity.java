/*
 * Lists the notifications held in NotificationDatabaseHelper as plain text rows and, on a tap,
 * starts the image or web screen for that entry. The one list read in onCreate supplies both the
 * row texts and the entry each tap opens.
 */
package in.gov.calvidex.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.BaseActivity;
import in.gov.calvidex.activity.FullscreenImageActivity;
import in.gov.calvidex.activity.WebviewnotificationActivity;
import in.gov.calvidex.database.NotificationDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The received notifications, newest first; one with an image opens it full screen, one with a
 * link opens the page.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setToolbar().setTitle(getString(R.string.menu_notifications));
        setDisplayUpHome();

        final List<NotificationDatabaseHelper.Notification> notifications;
        // try-with-resources closes the helper right after the read, so no database stays open
        // while the screen is shown.
        try (NotificationDatabaseHelper dbHelper = new NotificationDatabaseHelper(this)) {
            notifications = dbHelper.getAllNotifications();
        }
        List<String> lines = new ArrayList<>();
        for (NotificationDatabaseHelper.Notification notification : notifications) {
            // A row's text is the title, a newline, then the body; string concatenation shows a
            // null title or body as the word null.
            lines.add(notification.title + "\n" + notification.body);
        }
        ListView listView = findViewById(R.id.activity_notification_lv);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The rows were built in the same order as notifications, so the tapped position
            // indexes straight into that list.
            NotificationDatabaseHelper.Notification notification = notifications.get(position);
            // An image takes precedence over a link, and a tap on an entry with neither does
            // nothing.
            if (!TextUtils.isEmpty(notification.imageUrl)) {
                startActivity(new Intent(this, FullscreenImageActivity.class).putExtra("image_url", notification.imageUrl));
            } else if (!TextUtils.isEmpty(notification.url)) {
                startActivity(new Intent(this, WebviewnotificationActivity.class).putExtra("url", notification.url));
            }
        });
    }
}
