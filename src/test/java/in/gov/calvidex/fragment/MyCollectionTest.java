/*
 * Drives the home screen's collection tab under Robolectric against a database that twoBooks fills
 * with books 101 and 103. The tests cover listing the books and a book's chapters, opening a
 * chapter in FBReader or in the two fixed-layout screens, the toast for a chapter without a file,
 * deleting a book's last chapter, and the bookmark total. Every test fills the data before
 * ELibraryTest.home opens the screen. collection and chaptersOfFirstBook then wait until every
 * adapter item has a row, because the tests click rows by position with getChildAt.
 */
package in.gov.calvidex.fragment;

import static in.gov.calvidex.database.DatabaseHelperTest.book;
import static in.gov.calvidex.database.DatabaseHelperTest.chapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.activity.EpubXMLReaderActivity;
import in.gov.calvidex.activity.HomeActivity;
import in.gov.calvidex.activity.SiegmannEpubActivity;
import in.gov.calvidex.adapter.MyCollectionAdapter;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCollectionTest extends AppTest {

    /** Two downloaded books, 101 with chapters 1 (layout C) and 3 (fixed) and 103 with chapter 1, files fetched from the stand-in. */
    private static void twoBooks(boolean withFiles) throws Exception {
        DatabaseHelper db = app().getDatabaseHelper();
        db.insertBookData(book("101"));
        db.insertBookData(book("103"));
        // Chapter 3 gets layout "F" so that a click on it takes the fixed-layout path in
        // chaptersOpenInTheReaderOrAsFixedLayout.
        ChapterModel fixed = chapter("3", "1003");
        fixed.setChapterLayout("F");
        db.insertChapterData(chapter("1", "1001"), "101");
        db.insertChapterData(fixed, "101");
        db.insertChapterData(chapter("1", "1021"), "103");
        // Only book 101's chapters ever get files. With false, no file exists at all, which
        // aMissingFileGivesTheToast relies on.
        if (withFiles) {
            for (ChapterModel c : db.getChapterList("101")) {
                try (InputStream in = new URL("http://127.0.0.1:8089/epub/101/" + c.getChapterId() + ".epub").openStream()) {
                    Files.copy(in, new File(Utils.createExtDir(app()), c.getReaderBookId() + "_101_" + c.getChapterId() + ".epub").toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The home screen on the collection tab. */
    private static RecyclerView collection(HomeActivity activity) {
        ((TabLayout) activity.findViewById(R.id.activity_home_tab)).getTabAt(0).select();
        RecyclerView list = activity.findViewById(R.id.fragment_mycollection_rcv);
        // Compares bound children with adapter items. A check before the tab's data arrives could
        // pass at 0 == 0.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static RecyclerView chaptersOfFirstBook(HomeActivity activity) {
        RecyclerView list = collection(activity);
        // The click swaps the same RecyclerView from the book list to the first book's chapters.
        list.getChildAt(0).performClick();
        // Both lists have two rows for book 101, so the count alone would already match before the
        // swap. The delete icon, found only on chapter rows, tells the two apart.
        waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount() && list.getChildAt(0).findViewById(R.id.row_elibrary_bookdetails_img_delete) != null);
        return list;
    }

    @Test
    public void theCollectionListsTheBooksAndABooksChapters() throws Exception {
        twoBooks(false);
        HomeActivity activity = ELibraryTest.home("ncert");
        assertEquals(2, collection(activity).getAdapter().getItemCount());
        RecyclerView chapters = chaptersOfFirstBook(activity);
        assertEquals(2, chapters.getAdapter().getItemCount());
        assertEquals("Chapter 3", ((TextView) chapters.getChildAt(1).findViewById(R.id.row_elibrary_bookdetails_txt_title)).getText().toString());
        // Back returns the same RecyclerView to the book list, which is what the adapter type
        // check shows.
        activity.onBackPressed();
        assertTrue(chapters.getAdapter() instanceof MyCollectionAdapter);
    }

    @Test
    public void chaptersOpenInTheReaderOrAsFixedLayout() throws Exception {
        twoBooks(true);
        HomeActivity activity = ELibraryTest.home("ncert");
        RecyclerView chapters = chaptersOfFirstBook(activity);
        // Drops activities started while the screen was set up, so the intent read after the click
        // is the click's own.
        shadowOf(app()).clearNextStartedActivities();

        chapters.getChildAt(0).performClick();
        Intent reader = nextStarted();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertTrue(new File(reader.getStringExtra(FBReader.EXTRA_PATH)).getName().endsWith("_101_1.epub"));

        chapters.getChildAt(1).performClick();
        Intent fixed = nextStarted();
        assertEquals(SiegmannEpubActivity.class.getName(), fixed.getComponent().getClassName());
        // Opens the fixed-layout screen with the very intent the click produced. It waits for two
        // page views because the served EPUB's spine has page1 and page2.
        SiegmannEpubActivity pages = Robolectric.buildActivity(SiegmannEpubActivity.class, fixed).setup().get();
        LinearLayout pageViews = pages.findViewById(R.id.activity_siegmannepub_ln);
        waitUntil(() -> pageViews.getChildCount() == 2);
        // the same screen read through epublib
        LinearLayout epublibPages = Robolectric.buildActivity(EpubXMLReaderActivity.class, fixed).setup().get().findViewById(R.id.activity_siegmannepub_ln);
        waitUntil(() -> epublibPages.getChildCount() == 2);
    }

    @Test
    public void aMissingFileGivesTheToast() throws Exception {
        twoBooks(false);
        HomeActivity activity = ELibraryTest.home("ncert");
        // No files were copied, so opening chapter 1 finds nothing on disk and the app must show
        // the toast.
        chaptersOfFirstBook(activity).getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.label_file_not_available_to_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheLastChapterRemovesTheBook() throws Exception {
        twoBooks(false);
        DatabaseHelper db = app().getDatabaseHelper();
        db.deleteChapter("101", "3");
        HomeActivity activity = ELibraryTest.home("ncert");
        RecyclerView chapters = chaptersOfFirstBook(activity);
        chapters.getChildAt(0).findViewById(R.id.row_elibrary_bookdetails_img_delete).performClick();
        // The delete only runs once the alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the list to go back to books with one row left, which must be book 103.
        waitUntil(() -> chapters.getAdapter() instanceof MyCollectionAdapter && chapters.getAdapter().getItemCount() == 1);
        assertEquals("103", db.getBookList().get(0).getBookId());
        assertTrue(prefs().getBoolean("pref_is_del", false));
    }

    @Test
    public void theBookmarksOfTheStoredChaptersAreCounted() throws Exception {
        twoBooks(false);
        DatabaseHelper db = app().getDatabaseHelper();
        SQLiteDatabase reader = app().openOrCreateDatabase("books.db", 0, null);
        // Makes the Bookmarks table in books.db, the database and table
        // BookCollectionShadow.bookmarks queries.
        reader.execSQL("CREATE TABLE Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL)");
        for (ChapterModel c : db.getChapterList("101")) {
            reader.execSQL("INSERT INTO Bookmarks(book_id) VALUES (?)", new Object[]{c.getReaderBookId()});
        }
        // A bookmark for a book id that no stored chapter has. It must stay out of the total.
        reader.execSQL("INSERT INTO Bookmarks(book_id) VALUES (999)");
        HomeActivity activity = ELibraryTest.home("ncert");
        activity.getTotalBookMarks(null);
        TextView total = activity.findViewById(R.id.fragment_elibrary_txt_total_bookmark);
        // 2 comes from one bookmark for each of book 101's two chapters. The 999 row adds nothing,
        // and book 103's stored chapter has no bookmarks.
        waitUntil(() -> "2".contentEquals(total.getText()));
        assertEquals("2", prefs().getString("pref_total_bookmark_count", ""));
        assertFalse(db.getChapterList("103").isEmpty());
    }
}
