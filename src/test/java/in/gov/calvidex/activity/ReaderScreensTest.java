/*
 * Robolectric tests of the book reading screens. They cover text-to-speech in MainActivity and
 * MainActivity2, and unpacking a book that holds a second EPUB for the fixed-layout screens. They
 * also cover EpubReader loading and speaking page after page, handing an EPUB to an outside viewer
 * through the content provider, and TempActivity opening FBReader. Each test drives views and
 * shadows directly and checks what the speech engine, WebView or started intent received.
 */
package in.gov.calvidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.TempActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

public class ReaderScreensTest extends AppTest {

    @Test
    public void theBundledBookIsReadAloudFromItsFirstSentence() {
        // setup runs the activity through onCreate, onStart and onResume, so the screen has loaded
        // its book before the start button is clicked.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.buttonStart).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // the text of the body, no markup; the sentence's full stop is matched as itself
        assertEquals("Chapter 1\n\nA village had a little library.", speech.getLastSpokenText());
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webView)).getLastEvaluatedJavascript().contains("library\\\\."));
        // the engine reports the sentence done: the screen reads on
        speech.getUtteranceProgressListener().onDone("sentence");
        assertEquals("Every child could borrow one book a week.", speech.getSpokenTextList().get(1));
    }

    @Test
    public void theSecondReaderMovesToTheNextResource() throws Exception {
        // This first screen is built before any book is copied, so it shows the error text, and
        // clicking next on it exercises the case with no content.
        MainActivity2 missing = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals("Error loading EPUB file.", ((TextView) missing.findViewById(R.id.contentTextView)).getText().toString());
        missing.findViewById(R.id.nextButton).performClick();

        // The copy goes to the path the second screen then loads from, as the contents checked
        // below show.
        File copy = new File(app().getFilesDir(), "assets/data/book-8.epub");
        copy.getParentFile().mkdirs();
        try (InputStream in = app().getAssets().open("data/book-8.epub")) {
            Files.copy(in, copy.toPath());
        }
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class).setup().get();
        TextView content = screen.findViewById(R.id.contentTextView);
        assertTrue(content.getText().toString().contains("A village had a little library."));
        screen.findViewById(R.id.nextButton).performClick();
        assertTrue(content.getText().toString().contains("One rainy day"));
        // Moving to the next part also speaks that part.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains("One rainy day"));
        screen.findViewById(R.id.prevButton).performClick();
        // prev goes back to the first part on the same screen.
        assertTrue(content.getText().toString().contains("A village"));
    }

    /** The bundled book with a copy of itself packed inside, as a file of the app. */
    private static File bookWithAnEpubInside() throws Exception {
        byte[] inner;
        try (InputStream in = app().getAssets().open("data/book-8.epub")) {
            inner = in.readAllBytes();
        }
        File book = new File(app().getFilesDir(), "nested.epub");
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(inner));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book))) {
            // Each entry of the bundled book is copied under its own name, so the outer book keeps
            // the original structure.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            // The inner copy is added last, so the file holds the outer book plus one more
            // complete EPUB at OEBPS/extra/inner.epub.
            out.putNextEntry(new ZipEntry("OEBPS/extra/inner.epub"));
            out.write(inner);
        }
        return book;
    }

    @Test
    public void theFixedLayoutScreensUnpackABookWithAnEpubInsideAndPlayReadsAPage() throws Exception {
        Intent open = new Intent().putExtra("bookpath", bookWithAnEpubInside().getPath());
        SiegmannEpubActivity screen = Robolectric.buildActivity(SiegmannEpubActivity.class, open).setup().get();
        LinearLayout pages = screen.findViewById(R.id.activity_siegmannepub_ln);
        // Two pages are expected from the book built above, which holds a second EPUB; waitUntil
        // keeps the looper turning until both appear.
        waitUntil(() -> pages.getChildCount() == 2);
        // the first page finishes loading and gives its text, JSON-encoded as the WebView does
        ShadowWebView page = shadowOf((WebView) pages.getChildAt(0));
        page.getWebViewClient().onPageFinished((WebView) pages.getChildAt(0), page.getLastLoadedUrl());
        // The callback value is a JSON string literal with its quotes and a \n escape, which is
        // how evaluateJavascript returns strings.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Chapter 1\\nA village had a little library.\"");
        screen.findViewById(R.id.button_play).performClick();
        ShadowLooper.idleMainLooper();
        // Only the first line is the last text spoken, so the page text reaches the engine in
        // pieces rather than as one string.
        assertEquals("Chapter 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // EpubXMLReaderActivity gets the same intent and must also show two pages.
        LinearLayout epublibPages = Robolectric.buildActivity(EpubXMLReaderActivity.class, open).setup().get().findViewById(R.id.activity_siegmannepub_ln);
        waitUntil(() -> epublibPages.getChildCount() == 2);
    }

    @Test
    public void theEpubReaderLoadsAndSpeaksOnePageAfterTheOther() throws Exception {
        // a book that is not unpacked yet: its folder does not exist
        File book = new File(app().getFilesDir(), "book-8.epub");
        try (InputStream in = app().getAssets().open("data/book-8.epub")) {
            Files.copy(in, book.toPath());
        }
        // AsyncTask work runs inline on the calling thread, so loadEpub has finished unpacking
        // when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EpubReader reader = new EpubReader(app());
        // The shadow is taken right after the reader is constructed, because the reader creates
        // the TextToSpeech instance this test watches.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        reader.loadEpub(book.getPath());
        // the view on a screen, as the reader's pages are
        WebView view = new WebView(app());
        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(view);
        reader.renderWebView(view);
        ShadowWebView page = shadowOf(view);
        // The book unpacks into a folder beside it named after the file without .epub, and the
        // first page loaded is OEBPS/ch1.xhtml.
        assertEquals("file://" + app().getFilesDir() + "/book-8/OEBPS/ch1.xhtml", page.getLastLoadedUrl());

        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        // The escaped quotes inside the JSON are decoded, so the spoken text holds plain quote
        // marks.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Chapter 1\\nA village had a \\\"little\\\" library.\"");
        assertEquals("Chapter 1\nA village had a \"little\" library.", speech.getLastSpokenText());
        // Finishing the utterance moves the reader on, and the next page loads once the main
        // looper runs.
        speech.getUtteranceProgressListener().onDone("page");
        ShadowLooper.idleMainLooper();
        assertEquals("file://" + app().getFilesDir() + "/book-8/OEBPS/ch2.xhtml", page.getLastLoadedUrl());
    }

    @Test
    public void anEpubIsHandedToAViewerThroughTheProvider() throws Exception {
        // the device's shared storage, where the screen looks for its book
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        File book = new File("/storage/emulated/0/Documents/calviDex/1_6203_7.epub");
        book.getParentFile().mkdirs();
        // The file holds a single byte because only its presence and name are used.
        Files.write(book.toPath(), new byte[]{1});
        try {
            Robolectric.buildActivity(OpenEpubActivity.class).setup();
            // nextStarted waits until the screen has started the viewer intent.
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The provider maps the app folder to the path app_folder, so only the file's name
            // follows it in the URI.
            assertEquals("content://in.gov.calvidex.provider/app_folder/1_6203_7.epub", view.getData().toString());
            // Without the read grant flag, the outside viewer could not open the content URI.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            // The file is deleted in finally, so it is removed even when an assertion fails.
            book.delete();
        }
    }

    @Test
    public void theTestScreenOpensTheDownloadsBookInTheReader() {
        TempActivity screen = Robolectric.buildActivity(TempActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent reader = nextStarted();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        // Only the end of the path is compared.
        assertTrue(reader.getStringExtra(FBReader.EXTRA_PATH).endsWith("/khmh1a2.epub"));
    }
}
