/*
 * Shows a test layout; a button tap logs a file path in the public Downloads folder and opens an
 * EPUB from that folder in FBReader's book activity.
 */
package in.gov.calvidex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class TempActivity extends Activity {
    private FBReaderApp fbReaderApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
    }

    public void onButtonClicked(View view) {

        Log.e("FilePath : ", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "jusc111.epub");
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator
                + "khmh1a2.epub";

        ZLFile.createFileByUrl("file://" + path);
        FBReader.openBookActivity(this, new BookTemp(706L, "file://" + path, "Temp", "UTF-8", "en"), null);

    }
}
