package in.gov.calvidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.TempActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ReaderScreensTest extends AppTest {

    @Test
    public void theBundledBookIsReadAloudFromItsFirstSentence() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.buttonStart).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        String spoken = speech.getLastSpokenText();
        assertTrue(spoken, spoken.endsWith("A village had a little library."));
        // the engine reports the sentence done: the screen reads on
        speech.getUtteranceProgressListener().onDone("sentence");
        assertEquals("Every child could borrow one book a week.", speech.getSpokenTextList().get(1));
    }

    @Test
    public void theSecondReaderMovesToTheNextResource() throws Exception {
        MainActivity2 missing = Robolectric.buildActivity(MainActivity2.class).setup().get();
        assertEquals("Error loading EPUB file.", ((TextView) missing.findViewById(R.id.contentTextView)).getText().toString());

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
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains("One rainy day"));
        screen.findViewById(R.id.prevButton).performClick();
        assertTrue(content.getText().toString().contains("A village"));
    }

    @Test
    public void anEpubIsHandedToAViewerThroughTheProvider() throws Exception {
        // the device's shared storage, where the screen looks for its book
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        File book = new File("/storage/emulated/0/Documents/calviDex/1_6203_7.epub");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), new byte[]{1});
        try {
            Robolectric.buildActivity(OpenEpubActivity.class).setup();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content://in.gov.calvidex.provider/app_folder/1_6203_7.epub", view.getData().toString());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            book.delete();
        }
    }

    @Test
    public void theTestScreenOpensTheDownloadsBookInTheReader() {
        TempActivity screen = Robolectric.buildActivity(TempActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Intent reader = nextStarted();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra(FBReader.EXTRA_PATH).endsWith("/khmh1a2.epub"));
    }
}
