/*
 * Downloads the selected chapters of one book as EPUB files in the background and records them in
 * the local database, showing a horizontal progress dialog. doInBackground walks the chapter list,
 * and for each chapter that is checked and not yet downloaded, downloadEpubFile streams the file
 * into the app's external files directory. It then stores the book and chapter rows, renames the
 * file into the directory from Utils.createExtDir, logs the download and sends a tracking event.
 * The listener gets onActionComplete(null) after a normal run or onError after cancellation.
 */
package in.gov.calvidex.async;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import in.gov.calvidex.R;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.FileUtils;
import in.gov.calvidex.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class BookDownloadAsync extends AsyncTask<ArrayList<ChapterModel>,Integer,Void> {
	private Activity mActivity;
	private ProgressDialog progressDialog;
	private BookModel bookModel;
	private DatabaseHelper databaseHelper;
	private WSActionListener listener;
	Boolean permission = false;
	String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.MANAGE_EXTERNAL_STORAGE};
	String[] permissionsRequired_latest = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_VIDEO,
			Manifest.permission.MEDIA_CONTENT_CONTROL};

	/**
	 * Constructor to set activity and bookModel
	 * @param mActivity Activity
	 * @param bookModel BookModel
	 */
	public BookDownloadAsync(Activity mActivity, BookModel bookModel, WSActionListener listener) {
		this.mActivity=mActivity;
		this.bookModel = bookModel;
		databaseHelper = ((FBReaderApplication)mActivity.getApplicationContext()).getDatabaseHelper();
		progressDialog=new ProgressDialog(mActivity);
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(ArrayList<ChapterModel>... Lists) {
		try {
			ArrayList<ChapterModel> lists = Lists[0];
			int count = lists.size();
			for (int i = 0; i < count; i++) {
				ChapterModel chapterModel = lists.get(i);
				// Errors inside downloadEpubFile are caught there, so one failed chapter neither
				// stops the loop nor cancels the task; only an exception outside it, such as a
				// null list, reaches this catch.
				if (chapterModel.isCheck() && !chapterModel.isDownloaded()) {
					downloadEpubFile(chapterModel);
				}
			}
		}catch (Exception ex){
			cancel(true);
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// The toast is repeated in the catch so the user still sees the error if dismissing the
		// dialog or calling the listener throws.
		try {
			super.onCancelled();
			progressDialog.dismiss();
			listener.onError();
			Utils.displayToast(mActivity, mActivity.getString(R.string.msg_server_error));
		}catch (Exception ex){
			ex.printStackTrace();
			Utils.displayToast(mActivity, mActivity.getString(R.string.msg_server_error));
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog.setTitle(mActivity.getString(R.string.label_downloading_ebooks));
		progressDialog.setMessage(mActivity.getString(R.string.label_loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		// A max of 100 matches the percentage published per chapter in downloadEpubFile.
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);

		try {
			progressDialog.dismiss();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		listener.onActionComplete(null);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		progressDialog.setProgress((progress[0]));
	}

	/**
	 * Method to download epub file.
	 * @param chapterModel
	 */
	private void downloadEpubFile(ChapterModel chapterModel) {
		int count;
		BufferedInputStream input = null;
		OutputStream outputStream = null;
		try {
			String dir = "";
			// The temporary name is bookId_chapterId.epub; for example book 12, chapter 3 gives
			// 12_3.epub, and an existing file of that name is overwritten.
			dir = (bookModel.getBookId() + "_" + chapterModel.getChapterId() + ".epub");

			File epubFile = new File(mActivity.getExternalFilesDir(null), dir);
			URL url = new URL(chapterModel.getChapterUrl());
			URLConnection connection = url.openConnection();
			connection.connect();
			// The length comes from this connection, while the bytes are read from a second stream
			// opened by url.openStream; getContentLength gives -1 when the server sends no length.
			int lenghtOfFile = connection.getContentLength();
			input = new BufferedInputStream(url.openStream());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				outputStream = Files.newOutputStream(epubFile.toPath());
			} else {
				outputStream = new FileOutputStream(epubFile);
			}
			byte data[] = new byte[1024];
			// Progress is counted per file and starts again for each chapter. total is a long, so
			// total*100 stays in range. For example, 2048 of 8192 bytes publishes 25. With no
			// known length, no progress is published.
			long total = 0;
			while ((count = input.read(data)) != -1) {
				total += count;
				if (lenghtOfFile > 0)
					publishProgress((int)((total*100)/lenghtOfFile));
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			input.close();

			// The book row is inserted once, on the first chapter downloaded for that book, and a
			// chapter row is added for each chapter after that. insertChapterData must run before
			// renameFile, which reads the chapter back to get its reader book id.
			if (!databaseHelper.isBookDataAvail(bookModel.getBookId()))
				databaseHelper.insertBookData(bookModel);
			databaseHelper.insertChapterData(chapterModel, bookModel.getBookId());
			renameFile(chapterModel, epubFile);

			// tracking for ebook download
			databaseHelper.insertChapterLogData(chapterModel.getOriginalChapterId());
			sendEvent(chapterModel);

		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			// These closes cover the path where an exception skipped the explicit closes above.
			// After a failure while downloading, the partial file stays under its temporary name
			// and no rows are written for that chapter.
			FileUtils.close(input);
			FileUtils.close(outputStream);
		}
	}

	private void getPermission(){
		Intent intent = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
		}
		intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
		mActivity.startActivity(intent);
		permission = true;
	}

	/**
	 * Method to rename the file
	 * @param chapterModel ChapterModel
	 * @param file File
	 */
	private void renameFile(ChapterModel chapterModel, File file) {
		try {
			ChapterModel chapter = databaseHelper.getChapter(chapterModel.getOriginalChapterId());
			// The final name puts the reader book id in front, so 12_3.epub with reader book id 7
			// becomes 7_12_3.epub. renameTo returns false rather than throwing when the move
			// fails, which leaves the temporary file in place.
			File newFile = new File(Utils.createExtDir(mActivity), chapter.getReaderBookId() + "_" + bookModel.getBookId() + "_" + chapterModel.getChapterId() + ".epub");
			if (file.renameTo(newFile)) {
				System.out.println("File name changed succesful");
			} else {
				System.out.println("Rename failed");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	// tracking for ebook download
	public void sendEvent(ChapterModel chapterModel) {
		((FBReaderApplication)mActivity.getApplicationContext()).sendBookTracking(
				bookModel.getBookState(), bookModel.getBookPublisher(), bookModel.getBookClass(),
				bookModel.getBookLang(), bookModel.getBookSub(), bookModel.getBookName(), chapterModel.getChapterName(), chapterModel.getChapterId()
		);
	}
}
