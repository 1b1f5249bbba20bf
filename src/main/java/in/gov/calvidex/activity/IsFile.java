package in.gov.calvidex.activity;

import android.content.Context;
import android.os.Environment;

import in.gov.calvidex.database.DatabaseHelper;

import java.io.File;

public class IsFile {
    Context context;
    DatabaseHelper databaseHelper;

    public IsFile(Context context) {
        this.context = context;
    }

    /**
     * Return true if either file name exists offline
     * Return false if neither file name exists offline
     */
    public boolean isFileExist(String bookid, String chapterNo) {
        // A chapter counts as downloaded if the calviDex folder holds either
        // bookid_chapterNo.epub or the file name the database records for that book and chapter.
        databaseHelper = new DatabaseHelper(context);
        // make file name

        String apth = Environment.getExternalStorageDirectory() + File.separator + "calviDex" + File.separator + bookid + "_" + chapterNo + ".epub";
        String filename = databaseHelper.getFileName(bookid, chapterNo);
        String apth1 = Environment.getExternalStorageDirectory() + File.separator + "calviDex" + File.separator + filename + ".epub";

        File file = new File(apth);
        File file1 = new File(apth1);

        // Finding either file is enough; both need not exist.
        if (file.exists() || file1.exists()) {
            return true;
        } else {
            return false;
        }

    }
}
