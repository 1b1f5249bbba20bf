package in.gov.calvidex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.TestFBReaderApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    public static BookModel book(String id) {
        BookModel book = new BookModel();
        book.setBookId(id);
        book.setBookName("Book " + id);
        return book;
    }

    public static ChapterModel chapter(String no, String id) {
        ChapterModel chapter = new ChapterModel();
        chapter.setChapterId(no);
        chapter.setOriginalChapterId(id);
        chapter.setChapterName("Chapter " + no);
        chapter.setChapterLayout("C");
        return chapter;
    }

    private FBReaderApplication app() {
        return (FBReaderApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startCopiesTheAssetAndStoresBooksChaptersAndLogs() {
        DatabaseHelper db = app().getDatabaseHelper();
        assertTrue(db.isDBOpen());
        assertTrue(new File(TestFBReaderApplication.DATABASES, "books_app.sqlite").isFile());
        assertNull(db.getBookList());

        db.insertBookData(book("12"));
        db.insertChapterData(chapter("1", "101"), "12");
        db.insertChapterData(chapter("2", "102"), "12");
        db.insertChapterLogData("101");
        db.insertChapterLogData("102");

        assertEquals("Book 12", db.getBookList().get(0).getBookName());
        List<ChapterModel> chapters = db.getChapterList("12");
        assertEquals(2, chapters.size());
        assertEquals("102", chapters.get(1).getOriginalChapterId());
        assertEquals(Arrays.asList("101", "102"), db.getChapterLogData());
        db.deleteChapterLog("101");
        assertEquals(Arrays.asList("102"), db.getChapterLogData());

        assertFalse(db.deleteChapter("12", "1"));
        assertTrue(db.deleteChapter("12", "2"));
        assertNull(db.getBookList());
    }

    @Test
    public void deleteDuplicatesKeepsTheFirstRowOfEachChapter() {
        DatabaseHelper db = app().getDatabaseHelper();
        db.insertBookData(book("12"));
        db.insertChapterData(chapter("1", "101"), "12");
        db.insertChapterData(chapter("2", "102"), "12");
        db.insertChapterData(chapter("3", "101"), "12");
        db.deleteDuplicates();
        List<ChapterModel> chapters = db.getChapterList("12");
        assertEquals(2, chapters.size());
        assertEquals("1", chapters.get(0).getChapterId());
        assertEquals("2", chapters.get(1).getChapterId());
    }

    @Test
    public void anOlderDatabaseIsUpgradedWithItsRowsKept() {
        // a database of an older version: no chapter_log table, no chap_id column
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                new File(TestFBReaderApplication.DATABASES, "books_app.sqlite"), null);
        old.execSQL("CREATE TABLE book_app(book_id TEXT PRIMARY KEY, book_name TEXT, book_subject TEXT, book_type TEXT,"
                + " book_no_chap TEXT, book_class TEXT, book_lang TEXT, book_img TEXT)");
        old.execSQL("CREATE TABLE chapter_app(chap_no TEXT, chap_name TEXT, chap_epub TEXT, book_id TEXT,"
                + " reader_book_id INTEGER PRIMARY KEY AUTOINCREMENT, chap_layout TEXT)");
        old.execSQL("CREATE TABLE class_app(class_id TEXT, class_name TEXT)");
        old.execSQL("INSERT INTO book_app(book_id, book_name) VALUES ('7', 'Old book')");
        old.execSQL("INSERT INTO chapter_app(chap_no, chap_name, book_id, reader_book_id, chap_layout) VALUES ('1', 'One', '7', 40, 'C')");
        old.close();

        DatabaseHelper db = app().getDatabaseHelper();
        assertEquals(12, app().getSharedPreferences().getInt("database_ver", 1));
        assertEquals("Old book", db.getBookList().get(0).getBookName());
        ChapterModel chapter = db.getChapterList("7").get(0);
        assertEquals("40", chapter.getReaderBookId());
        assertEquals("0", chapter.getOriginalChapterId());
        db.insertChapterLogData("101");
        assertEquals(Arrays.asList("101"), db.getChapterLogData());
    }

    @Test
    public void aDatabaseOfThisSchemaIsUpgradedWithItsChapterIdsAndLogsKept() {
        // the current tables, left from an install whose version was not recorded
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                new File(TestFBReaderApplication.DATABASES, "books_app.sqlite"), null);
        old.execSQL("CREATE TABLE book_app(book_id TEXT PRIMARY KEY, book_name TEXT, book_subject TEXT, book_type TEXT,"
                + " book_no_chap TEXT, book_class TEXT, book_lang TEXT, book_img TEXT)");
        old.execSQL("CREATE TABLE chapter_log(log_id INTEGER PRIMARY KEY AUTOINCREMENT, chap_id TEXT)");
        old.execSQL("CREATE TABLE chapter_app(chap_no TEXT, chap_name TEXT, chap_epub TEXT, book_id TEXT,"
                + " reader_book_id INTEGER PRIMARY KEY AUTOINCREMENT, chap_layout TEXT, chap_id TEXT)");
        old.execSQL("CREATE TABLE class_app(class_id TEXT, class_name TEXT)");
        old.execSQL("INSERT INTO book_app(book_id, book_name) VALUES ('7', 'Old book')");
        old.execSQL("INSERT INTO chapter_app(chap_no, chap_name, book_id, chap_layout, chap_id) VALUES ('1', 'One', '7', 'C', '701'), ('2', 'Two', '7', 'C', '702')");
        old.execSQL("INSERT INTO chapter_log(chap_id) VALUES ('702')");
        old.close();

        DatabaseHelper db = app().getDatabaseHelper();
        assertEquals(12, app().getSharedPreferences().getInt("database_ver", 1));
        assertEquals("702", db.getChapter("702").getOriginalChapterId());
        assertEquals(Arrays.asList("702"), db.getChapterLogData());
        db.deleteDuplicates();
        assertEquals(2, db.getChapterList("7").size());
    }
}
