/*
 * Hands one EPUB at a fixed path on shared storage to whatever installed app handles the EPUB MIME
 * type. When no such app exists, it falls back to a store search for EPUB readers. All the work
 * happens in onCreate.
 */
package in.gov.calvidex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import in.gov.calvidex.R;

import java.io.File;

public class OpenEpubActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_epub);
        File file = new File("/storage/emulated/0/Documents/calviDex/1_6203_7.epub");

        if (file.exists()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/epub+zip");
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No app found to open EPUB files.", Toast.LENGTH_SHORT).show();
                // After the toast, a store search opens and this activity finishes. When the file
                // is missing, the activity stays open instead.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(android.net.Uri.parse("https://play.google.com/store/search?q=epub%20reader&c=apps"));
                startActivity(marketIntent);
                finish();
            }
        } else {
            Toast.makeText(this, "EPUB file not found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
