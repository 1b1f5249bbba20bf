/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.geometerplus.fbreader.book.Book;

/** The reader's screen: here a plain one that shows the opened book's title and file. */
public class FBReader extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PATH = "path";

    public static void openBookActivity(Context context, Book book, Object bookmark) {
        context.startActivity(new Intent(context, FBReader.class)
                .putExtra(EXTRA_TITLE, book.getTitle())
                .putExtra(EXTRA_PATH, book.getPath())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TITLE) + "\n" + getIntent().getStringExtra(EXTRA_PATH));
        setContentView(text);
    }
}
