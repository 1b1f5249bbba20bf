/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.IBookCollection;

/**
 * The app's handle on the reader's book collection. Bookmarks come from the Bookmarks table of
 * the reader's own database, books.db.
 */
public class BookCollectionShadow {

    private Context context;
    private final List<IBookCollection.Listener> listeners = new ArrayList<>();

    /** Binds to the collection and runs onBound once it is there. */
    public synchronized void bindToService(Context context, Runnable onBound) {
        this.context = context;
        if (onBound != null) {
            onBound.run();
        }
    }

    public synchronized void unbind() {
        context = null;
        listeners.clear();
    }

    public synchronized void addListener(IBookCollection.Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The ids of the book's bookmarks on the query's page, at most query.limit of them. */
    public synchronized List<Long> bookmarks(BookmarkQuery query) {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL)");
        try (Cursor cursor = db.rawQuery("SELECT bookmark_id FROM Bookmarks WHERE book_id = ? LIMIT ? OFFSET ?",
                new String[]{String.valueOf(query.book.getId()), String.valueOf(query.limit), String.valueOf(query.page * query.limit)})) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        return ids;
    }
}
