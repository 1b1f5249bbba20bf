/*
 * Shows one chapter of an EPUB at a time in a TextView and reads the displayed text aloud with
 * TextToSpeech. loadEpubFile runs once from onCreate, fills chapters with every content resource
 * of the book decoded as UTF-8, then shows the first one. startTTS always speaks whatever the
 * TextView holds, in full. Next and previous move currentIndex by one and restart speech on the
 * new chapter. Pause and stop both just stop the engine, so resume starts the chapter over.
 */
package in.gov.calvidex.activity;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class MainActivity2 extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextView contentTextView;
    private Button playButton, pauseButton, resumeButton, stopButton, nextButton, prevButton;
    private TextToSpeech tts;
    private List<String> chapters;
    private int currentIndex = 0;
    private String zipFilePath;
    private String unZipFilePath;
    private String opfFullPath;
    private String opfPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        contentTextView = findViewById(R.id.contentTextView);
        playButton = findViewById(R.id.playButton);
        pauseButton = findViewById(R.id.pauseButton);
        resumeButton = findViewById(R.id.resumeButton);
        stopButton = findViewById(R.id.stopButton);
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);

        tts = new TextToSpeech(this, this);

        loadEpubFile();

        playButton.setOnClickListener(v -> startTTS());
        pauseButton.setOnClickListener(v -> pauseTTS());
        resumeButton.setOnClickListener(v -> resumeTTS());
        stopButton.setOnClickListener(v -> stopTTS());
        nextButton.setOnClickListener(v -> nextChapter());
        prevButton.setOnClickListener(v -> prevChapter());

        zipFilePath = getIntent().getStringExtra(Constants.INTENT_BOOKPATH);
    }

    private void loadEpubFile() {
        // The path is under the app's private files directory, not inside the APK's assets. If the
        // file is missing, the IOException branch shows an error text and chapters stays null.
        File epubFile = new File(getFilesDir(),"assets/data/book-8.epub");
        try (FileInputStream fileInputStream = new FileInputStream(epubFile)) {
            EpubReader epubReader = new EpubReader();
            Book book = epubReader.readEpub(fileInputStream);

            List<Resource> resources = book.getContents();
            chapters = new ArrayList<>();

            for (Resource resource : resources) {
                // Each resource keeps its raw markup, so the TextView shows the HTML tags as plain
                // text and the engine reads them aloud.
                String chapterContent = new String(resource.getData(), "UTF-8");
                chapters.add(chapterContent);
            }

            if (chapters != null && !chapters.isEmpty()) {
                // A book with no content resources leaves the layout's own text in place.
                contentTextView.setText(chapters.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
            contentTextView.setText("Error loading EPUB file.");
        }
    }

    private void startTTS() {
        String text = contentTextView.getText().toString();
        // QUEUE_FLUSH drops any earlier speech, so tapping play again restarts from the start of
        // the chapter; no utterance id is given.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    private void pauseTTS() {
        if (tts != null) {
            tts.stop();
        }
    }

    private void resumeTTS() {
        // No position is saved, so resume replays the whole current chapter.
        startTTS();
    }

    private void stopTTS() {
        if (tts != null) {
            tts.stop();
        }
    }

    private void nextChapter() {
        // Keeps currentIndex within 0 to size-1, and does nothing when no book loaded. Each move
        // restarts speech on the new chapter.
        if (chapters != null && currentIndex < chapters.size() - 1) {
            currentIndex++;
            contentTextView.setText(chapters.get(currentIndex));
            startTTS();
        }
    }

    private void prevChapter() {
        // currentIndex rises above 0 only through nextChapter, which requires chapters to be
        // loaded, so this bound also ensures a book is present.
        if (currentIndex > 0) {
            currentIndex--;
            contentTextView.setText(chapters.get(currentIndex));
            startTTS();
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The constructor call in onCreate returns before this runs; the engine switches to US
            // English only after init succeeds.
            tts.setLanguage(Locale.US);
        }
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
