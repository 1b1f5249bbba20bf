/*
 * Keeps push messages in one SQLite table. insertNotification adds a row stamped with the current
 * time and left unread. getAllNotifications reads rows back as Notification values, getUnreadCount
 * counts rows with is_read 0, and markAllAsRead sets them to 1. Each call obtains the database
 * from the helper.
 */
package in.gov.calvidex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The received push messages: stored by the messaging service, listed by NotificationActivity,
 * marked read when AudienceActivity opens.
 */
public class NotificationDatabaseHelper extends SQLiteOpenHelper implements AutoCloseable {

    private static final String DATABASE_NAME = "notifications.db";
    private static final String TABLE = "notifications";

    /** One stored message. */
    public static class Notification {
        public final String title;
        public final String body;
        public final String imageUrl;
        public final String url;

        Notification(String title, String body, String imageUrl, String url) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
            this.url = url;
        }
    }

    public NotificationDatabaseHelper(Context context) {
        // Passes schema version 1 and no cursor factory; onCreate builds the table the first time
        // the file is opened.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The AUTOINCREMENT id records insertion order, which getAllNotifications sorts on.
        // is_read defaults to 0, so every inserted row starts unread.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT,"
                + " image_url TEXT, url TEXT, received_at INTEGER, is_read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertNotification(String title, String body, String imageUrl, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", body);
        values.put("image_url", imageUrl);
        values.put("url", url);
        // Milliseconds since the epoch; no query in this class reads this column.
        values.put("received_at", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Newest first. */
    public List<Notification> getAllNotifications() {
        List<Notification> list = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws; the database itself
        // stays open in the helper.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "body", "image_url", "url"},
                null, null, null, null, "id DESC")) {
            while (cursor.moveToNext()) {
                // The column indexes 0 to 3 follow the order of the projection above.
                list.add(new Notification(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return list;
    }

    public int getUnreadCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE is_read = ?", new String[]{"0"})) {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty
            // table and the result is 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public void markAllAsRead(Context context) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // Only rows still at 0 are touched, so calling this again changes nothing.
        getWritableDatabase().update(TABLE, values, "is_read = ?", new String[]{"0"});
    }
}
