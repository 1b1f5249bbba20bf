/*
 * Opens an EPUB through a content-resolver URI, reads it with epublib, and returns the raw bytes
 * of each content resource decoded as one String per array element. On failure it logs, shows a
 * toast, and returns either an empty array or whatever was collected before the error.
 */
package in.gov.calvidex.activity;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

public class EpubReaders {

    private static final String TAG = "EpubReaders";

    public String[] loadEpubContent(Context context, String epubPath) {
        List<String> contentList = new ArrayList<>();
        // try-with-resources closes the stream on every return path, including the early ones.
        try (InputStream is = context.getContentResolver().openInputStream(Uri.parse(epubPath))) {
            if (is == null) {
                Log.e(TAG, "Input stream is null for path: " + epubPath);
                Toast.makeText(context, "Input stream is null. Check file path.", Toast.LENGTH_SHORT).show();
                return new String[0];
            }
            nl.siegmann.epublib.epub.EpubReader epubReader = new nl.siegmann.epublib.epub.EpubReader();
            Book book = epubReader.readEpub(is);
            // A book with no content resources is reported and returns an empty array, not null.
            if (book.getContents().isEmpty()) {
                Log.e(TAG, "No contents found in the EPUB file.");
                Toast.makeText(context, "No contents found in the EPUB file.", Toast.LENGTH_SHORT).show();
                return new String[0];
            }
            for (Resource resource : book.getContents()) {
                // The bytes are decoded with the platform default charset.
                contentList.add(new String(resource.getData()));
            }
        } catch (IOException e) {
            Log.e(TAG, "Error loading EPUB: " + e.getMessage());
            Toast.makeText(context, "Error loading EPUB: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return contentList.toArray(new String[0]);
    }
}
