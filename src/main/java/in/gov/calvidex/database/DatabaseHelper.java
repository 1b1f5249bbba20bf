/*
 * Keeps the app's book, chapter, class and chapter-log tables in one SQLite file under the app's
 * databases directory, and builds or migrates that file when the helper is constructed. The
 * constructor runs createDatabase. If the file is absent, it copies the bundled asset over it and
 * records VERSION in shared preferences. If the file is present, checkTableExist opens the
 * sqliteDatabase field; the schema is then either created, when book_app is missing, or upgraded
 * by loadDatabase through rename, recreate and copy-back, when the stored version is below
 * VERSION. The catalogue query, insert and delete methods share that field connection and catch
 * most exceptions, logging them or returning null or false. The rest rename downloaded chapter
 * files to carry each chapter's reader_book_id, count bookmarks in a separate books.db, and copy
 * the database file to external storage.
 */
package in.gov.calvidex.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.util.Logger;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * One instance holds two connections to the same file: the helper's own, opened by
 * getWritableDatabase, and the sqliteDatabase field, which the catalogue methods below use. Schema
 * and version handling are done in createDatabase and loadDatabase, not in the SQLiteOpenHelper
 * callbacks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used as the log tag for the values printed before each insert.
	 */
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Editor on the application's shared preferences; it writes Constants.DATABASE_VER after a
	 * fresh copy and after a finished upgrade, and commit writes it synchronously.
	 */
	SharedPreferences.Editor editor;
	public static final String COL_BOOK_ID = "book_id";
	public static final String COL_BOOK_NAME = "book_name";
	public static final String COL_BOOK_CLASS = "book_class";
	public static final String COL_BOOK_LANG = "book_lang";
	public static final String COL_BOOK_SUBJ = "book_subject";
	public static final String COL_BOOK_IMG = "book_img";
	public static final String COL_BOOK_TYPE = "book_type";
	public static final String COL_BOOK_NUMBEROFCHAPTER = "book_no_chap";
	public static final String COL_BOOK_PUBLISHER = "book_publisher";
	public static final String COL_BOOK_STATE = "book_state";


	public static final String COL_CHAPTER_ID = "chap_id";
	public static final String COL_CHAPTER_NAME = "chap_name";
	public static final String COL_CHAPTER_NO = "chap_no";
	public static final String COL_CHAPTER_EPUB = "chap_epub";
	public static final String COL_CHAPTER_READER_BK_ID = "reader_book_id";
	public static final String COL_CHAPTER_LAYOUT = "chap_layout";
	public static final String COL_LOG_ID = "log_id";

	public static final String COL_CLASS_ID = "class_id";
	public static final String COL_CLASS_NAME = "class_name";

	public static final String COL_LANG_NAME = "lang_name";
	public static final String COL_LANG_ID = "lang_id";

	//*******************************************************************************************************************
	private static final String DATABASE_NAME = "books_app.sqlite";

	// Database version
	private static final int VERSION = 12;

	//*******************************************************************************************************************
	private static final String DATABASE_PATH = "/data/data/" + "in.gov.calvidex" + "/databases/";

	/**
	 * Needed for the asset copy, for shared preferences and for opening books.db; the constructor
	 * casts it to FBReaderApplication, so it must be that application object.
	 */
	private Context myContext;

	//********************************************************************************************************************
	private static final String TABLE_BOOKS = "book_app";
	/**
	 * The _temp names exist only during onUpgradeCalled: each original table is renamed to its
	 * _temp name, rebuilt, refilled from the _temp table, and the _temp table is then dropped.
	 */
	private static final String TABLE_BOOKS_TEMP = TABLE_BOOKS + "_temp";

	private static final String TABLE_CHAPTERS = "chapter_app";
	private static final String TABLE_CHAPTERS_TEMP = TABLE_CHAPTERS + "_temp";

	/**
	 * chapter_log is not renamed during an upgrade, so its rows carry over as they are.
	 */
	private static final String TABLE_CHAPTER_LOG = "chapter_log";


	private static final String TABLE_CLASS = "class_app";

	private static final String TABLE_CLASS_TEMP = TABLE_CLASS + "_temp";
	private static final String TABLE_CHAPTER_LOG_TEMP = TABLE_CHAPTER_LOG + "_temp";

	/**
	 * sqliteDatabase is opened read-write on the file path by checkTableExist, openDatabase or the
	 * schema-creation branch in createDatabase, and closed by close(). sqliteFBReaderDB is opened
	 * and closed inside loadBookmarks only.
	 */
	private SQLiteDatabase sqliteDatabase, sqliteFBReaderDB;

	//********************************************************************************************************************
	//Database queries
	private static final String CREATE_TABLE = "CREATE TABLE ";

	private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

	private static final String SELECT_STATEMENT = "select * from ";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and
	 * resources.
	 *
	 * @param context Context
	 */
	public DatabaseHelper(Context context) {
		// The null factory gives default cursors. VERSION here sets SQLite's own version number,
		// but onCreate and onUpgrade only log, so that number drives no schema change.
		super(context, DATABASE_NAME, null, VERSION);

		myContext = context;
		// The cast throws ClassCastException for any Context that is not the FBReaderApplication,
		// and the helper is then never built.
		editor = ((FBReaderApplication) context).getSharedPreferences().edit();
		// All file and schema work happens in the constructor, on the calling thread, so building
		// the helper may copy the asset or run the full upgrade.
		createDatabase();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDatabase() {

		// Presence of the file alone picks the path: absent means copy the asset, present means
		// inspect and maybe migrate.
		boolean dbExist = checkDatabase();

		if (dbExist == false) {

			// By calling this method and empty database will be created into the default system path
			// of your application so we are going to be able to overwrite that database with our database.
			getWritableDatabase();

			try {
				copyDatabase();
				// Recording VERSION right after the copy makes loadDatabase on later starts find
				// the stored value equal to VERSION, for example 12 against 12, and skip the
				// upgrade for the freshly copied file.
				editor.putInt(Constants.DATABASE_VER, VERSION);
				editor.commit();
				Log.d("TAG-Data", "Fresh Created");

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception reaching here, a failed copy included, makes construction fail with
				// an Error.
				throw new Error("copying database file");
			} finally {
				// The field connection is still null on this path, so only the helper's own
				// connection is closed. No connection is left open, and callers must call
				// openDatabase before using the query methods. Until then those methods hit a
				// NullPointerException, which most of them catch and turn into null or false.
				close();
			}
		} else {
			Log.d("TAG-Data", "Already Created");

			// Besides counting, checkTableExist leaves sqliteDatabase open read-write, and both
			// branches below rely on that open connection.
			int k = checkTableExist();
			if (k < 1) {
				Log.v("TAG-Data", "empty");
				// book_app is missing, so the file has no usable schema; the connection is closed,
				// reopened on the same path and given every table by createDB. The stored version
				// is not changed on this branch.
				sqliteDatabase.close();
				sqliteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
				createDB(sqliteDatabase);
			} else
				loadDatabase();
		}

	}

	/**
	 * Decides whether the migration must run by comparing the version stored in shared preferences
	 * with VERSION. Any exception, including one from getWritableDatabase, is only logged, and the
	 * helper is still returned to the caller.
	 */
	public void loadDatabase() {
		try {
			// Opens the helper's own connection. The upgrade below runs on the field connection,
			// not on this one.
			getWritableDatabase();
			// The stored value defaults to 1 when the key was never written. A stored 11, or a
			// missing key, against VERSION 12 triggers the upgrade; after it succeeds, 12 is
			// stored and later starts skip it.
			if (((FBReaderApplication) myContext).getSharedPreferences().getInt(Constants.DATABASE_VER, 1) < VERSION) {
				Log.d("TAG-Data", "Need Database Upgrade");
				// checkTableExist has usually left sqliteDatabase open; otherwise openDatabase
				// opens it read-write on the file path.
				if (isDBOpen() || openDatabase()) {
					// The same connection is passed in as db, so every later step of the migration
					// runs on it.
					onUpgradeCalled(sqliteDatabase);
				}

			} else {
				Log.d("TAG-Data", "No Need to Database Upgrade");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Migrates the three rebuilt tables without losing rows: rename each to its _temp name, create
	 * fresh tables, copy rows back column by column, drop the temps, then store VERSION. The steps
	 * run one statement at a time with no transaction. An exception stops the remaining steps, is
	 * only logged, and leaves the stored version unchanged.
	 */
	private void onUpgradeCalled(SQLiteDatabase db) {
		try {
			db.execSQL(
					"ALTER TABLE "
							+ TABLE_BOOKS + " RENAME TO " + TABLE_BOOKS_TEMP + " ; ");
			db.execSQL("ALTER TABLE "
					+ TABLE_CHAPTERS + " RENAME TO " + TABLE_CHAPTERS_TEMP + " ; ");
			db.execSQL(
					"ALTER TABLE "
							+ TABLE_CLASS + " RENAME TO " + TABLE_CLASS_TEMP + " ; ");

			// After the renames these names no longer exist, so the drops normally remove nothing;
			// IF EXISTS keeps them from throwing.
			db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_BOOKS);
			db.execSQL(DROP_TABLE_IF_EXISTS	+ TABLE_CHAPTERS);
			db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_CLASS);
			// Creates empty book_app, chapter_app and class_app; chapter_log is created only if it
			// is missing, so its rows survive.
			createDB(db);

			// Each backup reads its whole _temp table into the new table and then drops the _temp
			// table, so the temps are gone once these three calls finish.
			backUpTableBook(db);
			backUpTableChapters(db);
			backUpTableClass(db);

			// Reached only when every earlier step passed, so a failed migration is not marked as
			// done.
			editor.putInt(Constants.DATABASE_VER, VERSION);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames each downloaded chapter entry in the directory given by Utils.createExt, so the name
	 * starts with the chapter's reader_book_id. Directories named "<book>_<chapter>" become
	 * "<readerBookId>_<book>_<chapter>". Files become the same plus ".epub", whatever their old
	 * extension was. The ".nomedia" file is left alone.
	 */
	public void renameFileNames(Context context) {

		File file  = null;
		try {
			// If the directory cannot be obtained, the method returns without renaming anything.
			file = Utils.createExt(context);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {

				try {
					if (child.isDirectory()) {
						// split never returns null and gives at least one part, so the check
						// passes for any name. A name without an underscore has only one part, and
						// reading the second part then throws and is caught below.
						String[] nameParts = child.getName().split("_");
						if (nameParts != null && nameParts.length > 0) {
							// The first part is passed as the book id and the second is matched
							// against chap_no. If no row matches, the method returns null and the
							// next line throws, which the per-entry catch absorbs.
							ChapterModel chapterModel = getChapterFromChapterIdAndBookId(nameParts[0], nameParts[1]);

							// For example, directory "7_3" with book_id 7, chap_no 3 and
							// reader_book_id 42 becomes "42_7_3". renameTo reports failure through
							// its false result, which is only logged.
							if (child.renameTo(new File(Utils.createExt(context), chapterModel.getReaderBookId() + "_" + nameParts[0] + "_" + nameParts[1]))) {
								Log.d("FFFIIILLEEE", "Directory Rename succesful");
							} else {
								Log.d("FFFIIILLEEE", "Directory Rename failed");
							}
						}
					} else if (!child.getName().equals(".nomedia")) {
						String nameOfThefile = child.getName();
						// Strips the extension after the last dot, so "7_3.epub" becomes "7_3". A
						// name whose first dot is at index 0 keeps its full text.
						if (nameOfThefile.indexOf(".") > 0)
							nameOfThefile = nameOfThefile.substring(0, nameOfThefile.lastIndexOf("."));
						String[] nameParts = nameOfThefile.split("_");

						if (nameParts != null && nameParts.length > 0) {
							ChapterModel chapterModel = getChapterFromChapterIdAndBookId(nameParts[0], nameParts[1]);

							// For example, "7_3.epub" whose chapter has reader_book_id 42 becomes
							// "42_7_3.epub".
							if (child.renameTo(new File(Utils.createExt(context), chapterModel.getReaderBookId() + "_" + nameParts[0] + "_" + nameParts[1] + ".epub"))) {
								Log.d("FFFIIILLEEE", "File Rename succesful");
							} else {
								Log.d("FFFIIILLEEE", "File Rename failed");
							}
						}
					}
				} catch (Exception e) {
					// A failure on one entry is logged and the loop goes on with the next entry,
					// so one bad name does not stop the other renames.
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Copies every row of book_app_temp into the new book_app, column by column, then drops the
	 * temp table. Only the columns that createDB defines are carried over; an empty temp table
	 * just gets dropped.
	 */
	private void backUpTableBook(SQLiteDatabase db) {

		Cursor backup_cursor = db.rawQuery(SELECT_STATEMENT
				+ TABLE_BOOKS_TEMP, null);

		if (backup_cursor != null & backup_cursor.getCount() > 0) {

			backup_cursor.moveToFirst();
			for (int i = 0; i < backup_cursor.getCount(); i++) {
				ContentValues values_backup = new ContentValues();

				values_backup
						.put(COL_BOOK_ID, backup_cursor.getInt(backup_cursor
								.getColumnIndex(COL_BOOK_ID)));

				values_backup
						.put(COL_BOOK_NAME, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_NAME)));

				values_backup
						.put(COL_BOOK_SUBJ, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_SUBJ)));

				values_backup
						.put(COL_BOOK_TYPE, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_TYPE)));
				values_backup
						.put(COL_BOOK_NUMBEROFCHAPTER, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_NUMBEROFCHAPTER)));

				values_backup
						.put(COL_BOOK_CLASS, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_CLASS)));

				values_backup
						.put(COL_BOOK_LANG, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_LANG)));

				values_backup
						.put(COL_BOOK_IMG, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_IMG)));


				// book_id is the primary key, so a repeated id makes SQLiteDatabase.insert return
				// -1 and log the error instead of throwing; the loop carries on.
				db.insert(TABLE_BOOKS,
						null, values_backup);
				backup_cursor.moveToNext();
			}
		}

		// The cursor is closed before the DROP below.
		if (backup_cursor != null && !backup_cursor.isClosed()) {
			backup_cursor.close();
		}

		db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_BOOKS_TEMP);
		Log.d("DELETED", "TABLE_BOOKS_TEMP");
	}


	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 *
	 * @return true if it exists, false otherwise
	 */
	public boolean checkDatabase() {

		// Only the file's presence is checked, so an empty file or one without a schema still
		// counts as existing.
		File dbFile = new File(DATABASE_PATH + DATABASE_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from
	 * where it can be accessed and handled. This is done by transferring by Java.io.Stream.
	 */
	public void copyDatabase() throws IOException {

		// Streams the bundled asset over the database file in 1 KB chunks; read returns -1 at end
		// of stream, which ends the loop. An IOException reaches the caller, and both streams are
		// closed either way.
		try (InputStream assestDB = myContext.getAssets().open(
					DATABASE_NAME);
			OutputStream appDB = new FileOutputStream(DATABASE_PATH + DATABASE_NAME)) {

			byte[] buffer = new byte[1024];
			int length;
			while ((length = assestDB.read(buffer)) > 0) {
				appDB.write(buffer, 0, length);

			}
			appDB.flush();
		}
	}

	/**
	 * Closes the field connection first, then lets SQLite free spare memory, then closes the
	 * helper's own connection. After this isDBOpen returns false until openDatabase is called
	 * again.
	 */
	@Override
	public synchronized void close() {

		if (sqliteDatabase != null) {
			sqliteDatabase.close();
		}
		SQLiteDatabase.releaseMemory();
		super.close();

	}

	/**
	 * Only logs, so a database that getWritableDatabase creates has no tables; the schema comes
	 * from the copied asset or from createDB.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("Database Helper", "onCreate Called!!!");
	}

	/**
	 * Only logs; migration follows the version stored in shared preferences in loadDatabase, not
	 * SQLite's own version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		Log.d("Database Helper", "onUpgrade CalleonCreate Called!!!d!!!");

	}

	/**
	 * Turning off write-ahead logging keeps committed changes in the main database file rather
	 * than a separate -wal file, which matters because copyDatabase and exportDB work on the main
	 * file alone.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		db.disableWriteAheadLogging();

	}

	/**
	 * Copies class_id and class_name from class_app_temp into the new class_app and drops the temp
	 * table; class_app has no key, so every row is copied as it is.
	 */
	private void backUpTableClass(SQLiteDatabase db) {

		Cursor backup_cursor = db.rawQuery(SELECT_STATEMENT
				+ TABLE_CLASS_TEMP, null);

		if (backup_cursor != null & backup_cursor.getCount() > 0) {

			backup_cursor.moveToFirst();
			for (int i = 0; i < backup_cursor.getCount(); i++) {
				ContentValues values_backup = new ContentValues();

				values_backup
						.put(COL_CLASS_ID, backup_cursor.getInt(backup_cursor
								.getColumnIndex(COL_CLASS_ID)));

				values_backup
						.put(COL_CLASS_NAME, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_CLASS_NAME)));

				db.insert(TABLE_CLASS,
						null, values_backup);

				backup_cursor.moveToNext();
			}
		}

		if (backup_cursor != null && !backup_cursor.isClosed()) {
			backup_cursor.close();
		}

		db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_CLASS_TEMP);

	}


	/**
	 * Copies each chapter row back into the new chapter_app, then drops chapter_app_temp.
	 */
	private void backUpTableChapters(SQLiteDatabase db) {

		Cursor backup_cursor = db.rawQuery(SELECT_STATEMENT
				+ TABLE_CHAPTERS_TEMP, null);

		if (backup_cursor != null & backup_cursor.getCount() > 0) {

			backup_cursor.moveToFirst();
			for (int i = 0; i < backup_cursor.getCount(); i++) {
				ContentValues values_backup = new ContentValues();

				values_backup
						.put(COL_CHAPTER_NO, backup_cursor.getInt(backup_cursor
								.getColumnIndex(COL_CHAPTER_NO)));

				values_backup
						.put(COL_CHAPTER_NAME, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_CHAPTER_NAME)));

				values_backup
						.put(COL_CHAPTER_EPUB, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_CHAPTER_EPUB)));

				values_backup
						.put(COL_BOOK_ID, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_BOOK_ID)));

				// reader_book_id is written explicitly, so every chapter keeps its old key instead
				// of being renumbered, and file names that renameFileNames built from those keys
				// still match.
				values_backup
						.put(COL_CHAPTER_READER_BK_ID, backup_cursor.getInt(backup_cursor
								.getColumnIndex(COL_CHAPTER_READER_BK_ID)));

				values_backup
						.put(COL_CHAPTER_LAYOUT, backup_cursor.getString(backup_cursor
								.getColumnIndex(COL_CHAPTER_LAYOUT)));

				// chap_id is carried over; a table from before that column gives 0.
				values_backup
						.put(COL_CHAPTER_ID, backup_cursor.getColumnIndex(COL_CHAPTER_ID) < 0 ? "0"
								: backup_cursor.getString(backup_cursor.getColumnIndex(COL_CHAPTER_ID)));

				// AUTOINCREMENT continues above the largest reader_book_id inserted here, so
				// chapters added later do not reuse the copied keys.
				db.insert(TABLE_CHAPTERS,
						null, values_backup);

				backup_cursor.moveToNext();
			}
		}

		if (backup_cursor != null && !backup_cursor.isClosed()) {
			backup_cursor.close();
		}

		db.execSQL(DROP_TABLE_IF_EXISTS + TABLE_CHAPTERS_TEMP);

		Log.d("DELETED", "TABLE_CHAPTERS_TEMP");

	}

	/**
	 * Private method to close the cursor if its open and not null.
	 *
	 * @param cursor
	 * - It takes input as cursor.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	//**********************************************
	private void createDB(SQLiteDatabase db) {


		// Uses plain CREATE TABLE for the three rebuilt tables, so it throws if one already exists.
		// book_id is the book primary key, so a second book with the same id is rejected. In chapter_app,
		// reader_book_id is the AUTOINCREMENT key.
		StringBuilder book_buffer = new StringBuilder();

		book_buffer.append(CREATE_TABLE);
		book_buffer.append(TABLE_BOOKS);
		book_buffer.append("(");
		book_buffer.append(COL_BOOK_ID + " TEXT PRIMARY KEY, ");
		book_buffer.append(COL_BOOK_NAME + " TEXT, ");
		book_buffer.append(COL_BOOK_SUBJ + " TEXT,");
		book_buffer.append(COL_BOOK_TYPE + " TEXT,");
		book_buffer.append(COL_BOOK_NUMBEROFCHAPTER + " TEXT,");
		book_buffer.append(COL_BOOK_CLASS + " TEXT,");
		book_buffer.append(COL_BOOK_LANG + " TEXT,");
		book_buffer.append(COL_BOOK_IMG + " TEXT");
		book_buffer.append(")");


		StringBuilder chapter_log_buffer = new StringBuilder();

		// chapter_log is not rebuilt by an upgrade, so it is made only where it is missing.
		chapter_log_buffer.append(CREATE_TABLE + "IF NOT EXISTS ");
		chapter_log_buffer.append(TABLE_CHAPTER_LOG);
		chapter_log_buffer.append("(");
		chapter_log_buffer.append(COL_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		chapter_log_buffer.append(COL_CHAPTER_ID + " TEXT");
		chapter_log_buffer.append(")");


		StringBuilder chapter_buffer = new StringBuilder();

		chapter_buffer.append(CREATE_TABLE);
		chapter_buffer.append(TABLE_CHAPTERS);
		chapter_buffer.append("(");
		chapter_buffer.append(COL_CHAPTER_NO + " TEXT, ");
		chapter_buffer.append(COL_CHAPTER_NAME + " TEXT, ");
		chapter_buffer.append(COL_CHAPTER_EPUB + " TEXT,");
		chapter_buffer.append(COL_BOOK_ID + " TEXT,");
		chapter_buffer.append(COL_CHAPTER_READER_BK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
		chapter_buffer.append(COL_CHAPTER_LAYOUT + " TEXT,");
		chapter_buffer.append(COL_CHAPTER_ID + " TEXT");
		chapter_buffer.append(")");

		StringBuilder class_buffer = new StringBuilder();

		class_buffer.append(CREATE_TABLE);
		class_buffer.append(TABLE_CLASS);
		class_buffer.append("(");
		// class_app has no key or unique constraint, so inserting the same class id twice stores
		// two rows.
		class_buffer.append(COL_CLASS_ID + " TEXT, ");
		class_buffer.append(COL_CLASS_NAME + " TEXT");
		class_buffer.append(")");


		// The statements run in this order without a transaction. If book_app already exists, the
		// first statement throws and none of the other tables is created.
		db.execSQL(book_buffer.toString());
		db.execSQL(chapter_log_buffer.toString());
		db.execSQL(chapter_buffer.toString());
		db.execSQL(class_buffer.toString());


	}

	/**
	 * Method to check if sqlite database is open or not.
	 *
	 * @return true if its open else return false.
	 */
	public boolean isDBOpen() {
		// Checks only the field connection; the helper's own connection from getWritableDatabase
		// is not considered.
		if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
			return true;
		} else {
			return false;

		}

	}

	// ***************************Open Database methods***********************************
	/**
	 * Method to open the sqlite file name specified by DATABASE_NAME having
	 * path specified by DATABASE_PATH
	 *
	 * @return true if the file is opened successfully else false.
	 * @throws SQLException
	 */
	public boolean openDatabase() throws SQLException {
		// Opens the file read-write and assigns the field directly, bypassing the helper.
		// Exceptions are caught here, so failure shows only as a false result.
		boolean isOpened = false;
		try {
			sqliteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH
					+ DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			isOpened = sqliteDatabase.isOpen();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpened;

	}




	/*************************************************************************
	 **************************** Query Methods ***************************
	 **********************************************************************/


	/**************************************************************************
	 ********************************* BOOK ********************************
	 *************************************************************************/

	/*************** Get single book details ***************/

	public BookModel getBookDetails(String id) {

		// Returns the first row with the given book_id, filled with name, language, class, subject
		// and image. It returns null when no row matches or on any exception, including a closed
		// or null connection.
		BookModel bookModel = null;
		try {
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_BOOKS + " WHERE " + COL_BOOK_ID + "=?",
					new String[] { id });

			if (cursor != null & cursor.getCount() > 0) {
				bookModel = new BookModel();

				cursor.moveToFirst();
				bookModel.setBookName(cursor.getString(cursor
						.getColumnIndex(COL_BOOK_NAME)));

				bookModel.setBookLang(cursor.getString(cursor
						.getColumnIndex(COL_BOOK_LANG)));

				bookModel.setBookClass(cursor.getString(cursor
						.getColumnIndex(COL_BOOK_CLASS)));

				bookModel.setBookSub(cursor.getString(cursor
						.getColumnIndex(COL_BOOK_SUBJ)));

				bookModel.setBookUrl(cursor.getString(cursor
						.getColumnIndex(COL_BOOK_IMG)));

			}
			cursor.close();

		} catch (Exception e) {
			bookModel = null;
		}
		return bookModel;
	}

	/****************** Insert BOOK DETAILS in BOOK table *******************/

	public void insertBookData(BookModel bookModel) {

		// Inserts one book row. book_type and book_no_chap are not set, so they are stored as
		// NULL. A book_id that is already stored makes insert return -1 and log rather than throw.
		try {

			ContentValues values = new ContentValues();
			values.put(COL_BOOK_ID, bookModel.getBookId());
			values.put(COL_BOOK_NAME, bookModel.getBookName());
			values.put(COL_BOOK_CLASS, bookModel.getBookClass());
			values.put(COL_BOOK_LANG, bookModel.getBookLang());
			values.put(COL_BOOK_SUBJ, bookModel.getBookSub());
			values.put(COL_BOOK_IMG, bookModel.getBookUrl());


			Logger.printLog(TAG,values.toString());
			sqliteDatabase.insert(TABLE_BOOKS, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****************** Insert CHAPTER LOG DATA in CHAPTER LOG table *******************/

	public void insertChapterLogData(String chapterIdForLog) {

		// Appends a log row. log_id is assigned by AUTOINCREMENT and chap_id has no unique
		// constraint, so logging the same chapter twice stores two rows.
		try {

			ContentValues values = new ContentValues();
			values.put(COL_CHAPTER_ID, chapterIdForLog);

			Logger.printLog(TAG,values.toString());
			sqliteDatabase.insert(TABLE_CHAPTER_LOG, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*************** fetch chapter_log from CHAPTER_LOG data table ***************/

	public List<String> getChapterLogData() {

		// Returns the chap_id of every chapter_log row, including duplicates, in the order SQLite
		// yields them, since there is no ORDER BY. An empty table gives null rather than an empty
		// list.
		List<String> chapterList = null;
		try {
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_CHAPTER_LOG , null);

			if (cursor != null & cursor.getCount() > 0) {
				chapterList = new ArrayList<String>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					chapterList.add(cursor.getString(cursor.getColumnIndex(COL_CHAPTER_ID)));
					cursor.moveToNext();
				}
			}

			cursor.close();

		} catch (Exception e) {
			chapterList = null;
		}
		return chapterList;
	}


	/*************** fetch reader book ids of all chapters of all books ***************/

	public List<String> getTotalDownloadedChapters() {

		// Builds its result from getBookList and getChapterList, so chapters whose book_id has no
		// book row are not counted. It returns an empty list, not null, when nothing is found;
		// each entry is a chapter's reader_book_id as a string.
		ArrayList<BookModel> bookModelListToFetch = getBookList();

		List<String> chapterList = new ArrayList<String>();
		if (bookModelListToFetch != null && bookModelListToFetch.size() > 0) {

			for (int i = 0; i < bookModelListToFetch.size(); i++) {
				ArrayList<ChapterModel> tempChapList = getChapterList(bookModelListToFetch.get(i).getBookId());

				if (tempChapList != null && tempChapList.size() > 0) {

					int toSize = tempChapList.size();
					for (int j = 0; j < toSize; j++) {
						chapterList.add(tempChapList.get(j).getReaderBookId());
					}
				}
			}

		}
		return chapterList;
	}

	/*************** fetch books from BOOK_APP data table ***************/

	public ArrayList<BookModel> getBookList() {

		// Reads every book row into a model; it returns null when the table is empty or on any
		// exception.
		ArrayList<BookModel> bookModelList = null;
		try {
			Cursor cursor = sqliteDatabase.query(TABLE_BOOKS, null, null, null, null,
					null, null);


			if (cursor != null & cursor.getCount() > 0) {
				bookModelList = new ArrayList<BookModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					BookModel bookTemp = new BookModel();

					bookTemp.setBookId(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_ID)));
					bookTemp.setBookName(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_NAME)));
					bookTemp.setBookLang(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_LANG)));

					bookTemp.setBookClass(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_CLASS)));

					bookTemp.setBookSub(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_SUBJ)));

					bookTemp.setBookUrl(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_IMG)));


					bookModelList.add(bookTemp);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			bookModelList = null;
		}
		return bookModelList;
	}

	/*************** get book list search book name starting with "name" **************/

	public ArrayList<BookModel> getBookList(String name) {

		ArrayList<BookModel> bookModelList = null;
		try {
			// Prefix search: "%" is appended to the name, so "Sci" matches "Science". SQLite's
			// LIKE ignores ASCII case by default, and a "%" or "_" inside the name acts as a
			// wildcard.
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_BOOKS + " WHERE " + COL_BOOK_NAME
					+ " like ?", new String[] { name + "%" });
			if (cursor != null & cursor.getCount() > 0) {
				bookModelList = new ArrayList<BookModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					BookModel bookTemp = new BookModel();

					bookTemp.setBookId(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_ID)));
					bookTemp.setBookName(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_NAME)));
					bookTemp.setBookLang(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_LANG)));

					bookTemp.setBookClass(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_CLASS)));

					bookTemp.setBookSub(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_SUBJ)));

					bookTemp.setBookUrl(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_IMG)));

					bookModelList.add(bookTemp);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			bookModelList = null;
		}
		return bookModelList;
	}
	/*************** get book list search from chpater available in that book **************/
	public ArrayList<BookModel> getSearchChapterBookList(String name) {

		ArrayList<BookModel> bookModelList = null;
		try {
			// Joins books to chapters on book_id and keeps books with at least one chapter whose
			// name starts with the given text. GROUP BY book_id gives each book once, however many
			// of its chapters match. Both tables have a book_id column, but the join makes them
			// equal, so reading it by name gives the right value.
			Cursor cursor = sqliteDatabase.rawQuery(" SELECT * from "
					+ TABLE_BOOKS + " INNER JOIN " + TABLE_CHAPTERS
					+ " on " + TABLE_CHAPTERS +"."+COL_BOOK_ID + " = "
					+ TABLE_BOOKS+"."+ COL_BOOK_ID + " WHERE "+TABLE_CHAPTERS +"."
					+ COL_CHAPTER_NAME
					+ " like ?"+" GROUP by "+TABLE_BOOKS+"."+COL_BOOK_ID, new String[] { name + "%" });
			if (cursor != null & cursor.getCount() > 0) {
				bookModelList = new ArrayList<BookModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					BookModel bookTemp = new BookModel();

					bookTemp.setBookId(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_ID)));
					bookTemp.setBookName(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_NAME)));
					bookTemp.setBookLang(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_LANG)));

					bookTemp.setBookClass(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_CLASS)));

					bookTemp.setBookSub(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_SUBJ)));

					bookTemp.setBookUrl(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_IMG)));

					bookModelList.add(bookTemp);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			bookModelList = null;
		}
		return bookModelList;
	}
	/*************** get book list search book class matching "class" **************/

	public ArrayList<BookModel> getSearchClassBookList(String className) {

		ArrayList<BookModel> bookModelList = null;
		try {
			// No wildcard is appended here, so the class must match the whole stored value,
			// ignoring ASCII case, unless the caller adds "%" itself.
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_BOOKS + " WHERE " + COL_BOOK_CLASS
					+ " like ?", new String[] { className });
			if (cursor != null & cursor.getCount() > 0) {
				bookModelList = new ArrayList<BookModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					BookModel bookTemp = new BookModel();

					bookTemp.setBookId(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_ID)));

					bookTemp.setBookName(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_NAME)));

					bookTemp.setBookLang(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_LANG)));

					bookTemp.setBookClass(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_CLASS)));

					bookTemp.setBookSub(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_SUBJ)));

					bookTemp.setBookUrl(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_IMG)));

					bookModelList.add(bookTemp);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			bookModelList = null;
		}
		return bookModelList;
	}

	/*************** get all books from BOOK_APP data table ***************/

	public ArrayList<BookModel> getChapterLog() {

		ArrayList<BookModel> bookModelList = null;
		try {
			// Reads every row of book_app, with the same mapping and null-on-empty result as
			// getBookList().
			Cursor cursor = sqliteDatabase.query(TABLE_BOOKS, null, null, null, null,
					null, null);
			if (cursor != null & cursor.getCount() > 0) {
				bookModelList = new ArrayList<BookModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					BookModel bookTemp = new BookModel();

					bookTemp.setBookId(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_ID)));
					bookTemp.setBookName(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_NAME)));
					bookTemp.setBookLang(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_LANG)));

					bookTemp.setBookClass(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_CLASS)));

					bookTemp.setBookSub(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_SUBJ)));

					bookTemp.setBookUrl(cursor.getString(cursor
							.getColumnIndex(COL_BOOK_IMG)));

					bookModelList.add(bookTemp);
					cursor.moveToNext();
				}

			}

			cursor.close();
		} catch (Exception e) {
			bookModelList = null;
		}
		return bookModelList;
	}

	/*****************************************************************/
	/*************************** CHAPTER *****************************/
	/*****************************************************************/

	/*************** fetch chapters from CHAPTER_APP data table using book id**************/

	public ArrayList<ChapterModel> getChapterList(String bookId) {

		// Returns every chapter of one book, or null when there are none or on any exception.
		ArrayList<ChapterModel> chapterModelList = null;
		try {
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_CHAPTERS + " WHERE " + COL_BOOK_ID + "=?",
					new String[] { bookId });

			if (cursor != null & cursor.getCount() > 0) {
				chapterModelList = new ArrayList<ChapterModel>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ChapterModel chapModel = new ChapterModel();

					// chap_no goes into the model's chapter id and chap_id into its original
					// chapter id; the two appear under both names across this class.
					chapModel.setChapterId(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_NO)));
					chapModel.setChapterName(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_NAME)));
					chapModel.setOriginalChapterId(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_ID)));
					chapModel.setChapterUrl(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_EPUB)));
					chapModel.setReaderBookId(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_READER_BK_ID)));
					chapModel.setChapterLayout(cursor.getString(cursor
							.getColumnIndex(COL_CHAPTER_LAYOUT)));

					chapterModelList.add(chapModel);
					cursor.moveToNext();
				}

			}
			cursor.close();
		} catch (Exception e) {
			chapterModelList = null;
		}
		return chapterModelList;
	}
	/******************************************************************************************/
	/***************fetch single chapter from CHAPTER_APP data table using chpater id**************/
	/****************************************************************************************/

	public ChapterModel getChapter(String chapterId) {

		ChapterModel chapModel = null;
		try {
			// Looks a chapter up by chap_id and uses only the first matching row, so if duplicates
			// exist deleteDuplicates decides which row this returns.
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_CHAPTERS + " WHERE " + COL_CHAPTER_ID + "=?",
					new String[] { chapterId });
			if (cursor != null & cursor.getCount() > 0) {
				chapModel = new ChapterModel();

				cursor.moveToFirst();
				chapModel.setChapterId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_NO)));
				chapModel.setChapterName(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_NAME)));
				chapModel.setOriginalChapterId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_ID)));
				chapModel.setChapterUrl(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_EPUB)));
				chapModel.setReaderBookId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_READER_BK_ID)));
				chapModel.setChapterLayout(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_LAYOUT)));


			}

			cursor.close();
		} catch (Exception e) {
			chapModel = null;
		}

		return chapModel;
	}

	public ChapterModel getChapterFromChapterIdAndBookId(String bookId, String chapterId) {

		ChapterModel chapModel = null;
		try {
			// The first argument is matched as book_id and the second as chap_no; only the first
			// matching row is used.
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ TABLE_CHAPTERS + " WHERE " + COL_BOOK_ID + "=? and "
					+ COL_CHAPTER_NO + "=?", new String[] { bookId, chapterId });


			if (cursor != null & cursor.getCount() > 0) {
				chapModel = new ChapterModel();

				cursor.moveToFirst();
				chapModel.setChapterId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_NO)));
				chapModel.setChapterName(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_NAME)));
				chapModel.setOriginalChapterId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_ID)));
				chapModel.setChapterUrl(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_EPUB)));
				chapModel.setReaderBookId(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_READER_BK_ID)));
				chapModel.setChapterLayout(cursor.getString(cursor
						.getColumnIndex(COL_CHAPTER_LAYOUT)));


			}

			cursor.close();
		} catch (Exception e) {
			chapModel = null;
		}

		return chapModel;
	}
	/**************************************************************************************************/
	/******************************** BOOK Availability check*****************************************/
	/*************************************************************************************************/

	public boolean isBookDataAvail(String id) {
		Cursor cursor;
		try {
			// Returns true only when at least one row has this book_id; an exception, such as the
			// connection not being open, also gives false.
			cursor = sqliteDatabase.rawQuery("SELECT * FROM " + TABLE_BOOKS
					+ " WHERE " + COL_BOOK_ID + "=?", new String[] { id });
			if (cursor != null & cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return false;
	}
	/**************************************************************************************************/
	/******************************** BOOK Availability check with book name *****************************/
	/*************************************************************************************************/
	public boolean isBookAvailable(String bookName) {
		Cursor cursor;
		try {
			// Matches the whole book name, ignoring ASCII case; no wildcard is added, so partial
			// names do not match unless they contain "%" or "_".
			cursor = sqliteDatabase.rawQuery("SELECT * FROM " + TABLE_BOOKS
					+ " WHERE " + COL_BOOK_NAME + " like ?", new String[] { bookName });
			if (cursor != null & cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return false;
	}
	/*************************************************************************************************/
	/*************** ************* BOOK Availability check *******************************************/
	/*************************************************************************************************/
	public boolean isBookAllDataAvail() {
		Cursor cursor;
		try {
			// Returns true when book_app holds any row at all.
			cursor = sqliteDatabase.rawQuery("SELECT * FROM " + TABLE_BOOKS
					, null);
			if (cursor != null & cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Insert CHAPTER DETAILS in CHAPTER table.
	 */
	public void insertChapterData(ChapterModel model, String bookId) {

		try {

			// reader_book_id is left out, so AUTOINCREMENT gives the new row a key larger than any
			// used before in the table. Nothing prevents a second row with the same chap_id.
			ContentValues values = new ContentValues();
			values.put(COL_BOOK_ID, bookId);
			values.put(COL_CHAPTER_NO, model.getChapterId());
			values.put(COL_CHAPTER_NAME, model.getChapterName());
			values.put(COL_CHAPTER_ID, model.getOriginalChapterId());
			values.put(COL_CHAPTER_EPUB, model.getChapterUrl());
			values.put(COL_CHAPTER_LAYOUT, model.getChapterLayout());


			Logger.printLog(TAG,values.toString());
			sqliteDatabase.insert(TABLE_CHAPTERS, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete Duplicates CHAPTER DETAILS in CHAPTER table.
	 */
	public void deleteDuplicates() {

		try {
			// Keeps, for each chap_id, only the row with the smallest reader_book_id, which is the
			// earliest inserted one. For example, rows 5 and 9 with the same chap_id leave row 5.
			// Rows with a NULL chap_id form one group, so only one of them survives.
			sqliteDatabase.execSQL("delete from " + TABLE_CHAPTERS
					+ " where " + COL_CHAPTER_READER_BK_ID + " not in ("
					+ "SELECT MIN(" + COL_CHAPTER_READER_BK_ID + " ) FROM "
					+ TABLE_CHAPTERS + " GROUP BY "+COL_CHAPTER_ID+")");


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /*****************************************************************************************************/
	/************************************** To delete a chapter ********************************************/
	/**************************************************************************************************/

	public boolean deleteChapter(String bookId, String chapterId) {
		// Deletes the chapter matched by book_id and chap_no, then deletes the book too once it
		// has no chapters left, and returns true only in that case. Exceptions are not caught
		// here.
		boolean isBookDeleted = false;

		sqliteDatabase.delete(TABLE_CHAPTERS, COL_BOOK_ID + "=? and "
				+ COL_CHAPTER_NO + "=?", new String[] { bookId,
				chapterId });
		ArrayList<ChapterModel> cList = getChapterList(bookId);
		if (cList == null || cList.size() == 0) {
			sqliteDatabase.delete(TABLE_BOOKS, COL_BOOK_ID + "=?",
					new String[] { bookId });
			isBookDeleted =true;
		}

		return isBookDeleted;
	}


	public void deleteChapterLog(String orgChapterId) {
		// Removes every chapter_log row with this chap_id, so all duplicates logged for it go
		// together.
		Log.d("DELETE CHECK", orgChapterId);
		sqliteDatabase.delete(TABLE_CHAPTER_LOG, COL_CHAPTER_ID + "=?",
				new String[] { orgChapterId });

	}

	/******************************************************************************************/
	/********************************** Class and lang table************************************/
	/******************************************************************************************/

	/**************fetch all class details from CLASS table*************/
	public ArrayList<ClassLangModel> getClassList() {

		ArrayList<ClassLangModel> classModel= null;
		try {
			// Returns each class row as an id and a name, or null when the table is empty or on
			// any exception.
			Cursor cursor = sqliteDatabase.query(TABLE_CLASS, null, null, null, null,
					null, null);
			if (cursor != null & cursor.getCount() > 0) {
				classModel = new ArrayList<ClassLangModel>();

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {

					ClassLangModel classLangModel = new ClassLangModel();

					classLangModel.setId(cursor.getString(cursor
							.getColumnIndex(COL_CLASS_ID)));
					classLangModel.setStandard(cursor.getString(cursor
							.getColumnIndex(COL_CLASS_NAME)));

					classModel.add(classLangModel);
					cursor.moveToNext();
				}
			}

			cursor.close();
		} catch (Exception e) {
			classModel = null;
		}
		return classModel;
	}

	public void insertClassData(ArrayList<ClassLangModel> list) {

		try {

			// Each row is its own insert with no transaction; if one throws, earlier rows stay
			// stored and later rows are skipped.
			for (int k = 0; k < list.size(); k ++) {
				ContentValues values = new ContentValues();
				values.put(COL_CLASS_ID, list.get(k).getId());
				values.put(COL_CLASS_NAME, list.get(k).getStandard());

				Logger.printLog(TAG, values.toString());
				sqliteDatabase.insert(TABLE_CLASS, null, values);
			}
		} catch (Exception e)

		{
			e.printStackTrace();
		}

	}

	/****************** Insert LANGUAGE DETAILS in CHAPTER table *******************/

	public void insertLangData(ArrayList<ClassLangModel> list) {

		try {

			// Rows are inserted one by one in list order, each as its own insert with no
			// transaction; a null list throws inside the try and is only logged.
			for (int k = 0; k < list.size(); k ++) {
				ContentValues values = new ContentValues();
				values.put(COL_LANG_ID, list.get(k).getId());
				values.put(COL_LANG_NAME, list.get(k).getLang());

				Logger.printLog(TAG, values.toString());
				sqliteDatabase.insert(TABLE_CHAPTERS, null, values);
			}
		} catch (Exception e)

		{
			e.printStackTrace();
		}

	}

	/* *****************************************************************************
	 *  Queries for FB Reader Book Marks
	*******************************************************************************/

	public int loadBookmarks(long book_id) {
		// Counts the bookmarks of one book in the separate books.db in the app's databases
		// directory, creating that file if it is missing. It opens and closes that connection on
		// every call and returns 0 when there are none.
		int size = 0;
		sqliteFBReaderDB = myContext.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		// book_id is a long, so concatenating it produces only digits and a minus sign. A missing
		// Bookmarks table makes rawQuery throw, and that exception is not caught here.
		Cursor dCursor = sqliteFBReaderDB.rawQuery("SELECT bookmark_id from Bookmarks WHERE book_id=" + book_id, null);
		if (dCursor != null && dCursor.getCount() > 0) {
			size = dCursor.getCount();
		}
		dCursor.close();
		sqliteFBReaderDB.close();
		Logger.printLog("SqliteBooksDatabase", "List size : " + size);
		return size;
	}

	/**
	 * Static, so it uses neither connection and copies the file exactly as it stands on disk. From
	 * Android 11 (API 30) it writes to the public Documents directory, before that to the external
	 * storage root.
	 */
	public static void exportDB(Context context){

		// for SDK 30 (Documents/...)
		File sd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
				: Environment.getExternalStorageDirectory();

		File data = Environment.getDataDirectory();
		// Resolves to the same file as DATABASE_PATH plus DATABASE_NAME, built from the data
		// directory.
		File currentDB = new File(data, "/data/in.gov.calvidex/databases/books_app.sqlite");
		File backupDB = new File(sd, "books_app.sqlite");

		// FileOutputStream truncates any earlier export of the same name, and transferFrom copies
		// the whole source size from position 0. Both channels are closed either way.
		try (FileChannel src = new FileInputStream(currentDB).getChannel();
			 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
			dst.transferFrom(src, 0, src.size());
			// The Toast appears only after a successful copy, and since it is a Toast the method
			// must run on a thread with a Looper, normally the main thread.
			Toast.makeText(context, "DB Exported!=" + backupDB.getAbsolutePath().toString(), Toast.LENGTH_LONG).show();
			Log.d("DB Exported!=", backupDB.getAbsolutePath().toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 when a table named book_app exists and 0 otherwise. It leaves sqliteDatabase open
	 * read-write, which createDatabase and loadDatabase depend on. An open failure is not caught,
	 * so it propagates out of the constructor.
	 */
	public int checkTableExist(){
		int size = 0;
		 // Assigns the field without closing any connection already held in it.
		 sqliteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// sqlite_master lists each schema object once per name and type, so the count is 0 or 1.
		Cursor dCursor = sqliteDatabase.rawQuery("SELECT * FROM sqlite_master where name = 'book_app'" + "and type='table'", null);
		if (dCursor != null && dCursor.getCount() > 0) {
			size = dCursor.getCount();
		}
		dCursor.close();
		Log.v("SqliteBooksDatabase", "List table : " + size);
		return size;
	}

}
