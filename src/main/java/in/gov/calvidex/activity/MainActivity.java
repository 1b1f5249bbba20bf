/*
 * Reads aloud the first content resource of an EPUB bundled in the app's assets, one sentence at a
 * time, while highlighting the spoken sentence in a WebView. Start loads the book, shows its HTML
 * and splits the body text into sentences. processNextSentence marks the current sentence with
 * <mark> through JavaScript and speaks it, and the TTS onDone callback clears the mark, advances
 * currentIndex and calls processNextSentence again. Pause, resume and stop act on the shared
 * isPaused flag and currentIndex, and nothing is spoken until Start has loaded the sentences.
 */
package in.gov.calvidex.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.calvidex.R;

import java.io.InputStream;
import java.util.Locale;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private TextToSpeech textToSpeech;
    private Button buttonStart, buttonPause, buttonResume, buttonStop;
    private String[] sentences;
    /**
     * Index into sentences of the sentence being spoken, or of the one to speak on resume, held in
     * a one-element array.
     */
    private int[] currentIndex = {0};
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        // TextToSpeech binds to its engine asynchronously, and the language is set to US English
        // only once the init callback reports SUCCESS.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.US);
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // onDone arrives on a TTS background thread, while WebView calls must run on the
                // UI thread, so the advance is posted there. Only a completed utterance moves
                // reading on; onError is empty, so an engine error leaves reading stopped on that
                // sentence.
                runOnUiThread(() -> clearHighlightAndProceed());
            }

            @Override
            public void onError(String utteranceId) {
            }
        });

        buttonStart = findViewById(R.id.buttonStart);
        buttonPause = findViewById(R.id.buttonPause);
        buttonResume = findViewById(R.id.buttonResume);
        buttonStop = findViewById(R.id.buttonStop);

        buttonStart.setOnClickListener(view -> loadAndSpeakEpubContent());
        buttonPause.setOnClickListener(view -> pauseReading());
        buttonResume.setOnClickListener(view -> resumeReading());
        buttonStop.setOnClickListener(view -> stopReading());
    }

    private void loadAndSpeakEpubContent() {
        String filePath = "data/book-8.epub";
        AssetManager assetManager = getAssets();
        try (InputStream epubInputStream = assetManager.open(filePath)) {
            EpubReader epubReader = new EpubReader();
            Book book = epubReader.readEpub(epubInputStream);

            // Only the first entry of the book's contents is read, decoded with the platform
            // default charset.
            String htmlData = new String(book.getContents().get(0).getData());
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);

            // The lookbehind keeps the punctuation on its sentence. For example, "Hi. Go!  Now"
            // splits into "Hi.", "Go!" and "Now". The split runs on the text of the body, so no
            // tags or head content are read aloud.
            sentences = Html.fromHtml(htmlData.replaceAll("(?s).*<body[^>]*>|</body>.*", ""), Html.FROM_HTML_MODE_LEGACY)
                    .toString().split("(?<=[.!?])\\s+");
            currentIndex[0] = 0;
            isPaused = false;

            processNextSentence();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processNextSentence() {
        // Ends the chain when paused or after the last sentence. Pause leaves currentIndex
        // unchanged, so resume repeats the interrupted sentence from its start.
        if (isPaused || currentIndex[0] >= sentences.length) return;

        String sentence = sentences[currentIndex[0]].trim();
        // A piece that trims to empty is skipped by recursion, with no highlight and no speech.
        if (sentence.isEmpty()) {
            currentIndex[0]++;
            processNextSentence();
            return;
        }

        // Escape regex characters, then escape the sentence so it stays inside the JavaScript
        // string literal
        String escaped = sentence.replaceAll("([\\[\\]{}()*+?.\\\\^$|])", "\\\\$1").replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Example: "Cost (5)." becomes Cost \(5\)\. as a regex, then Cost \\(5\\)\\. in the
        // script, so the JavaScript literal evaluates back to the regex. The script rebuilds the
        // body markup with every match wrapped in <mark>, so a sentence repeated on the page is
        // marked in each place.
        String js = "javascript:(function() {" +
                "var bodyText = document.body.innerHTML;" +
                "var searchText = '" + escaped + "';" +
                "var regex = new RegExp(searchText, 'g');" +
                "document.body.innerHTML = bodyText.replace(regex, '<mark>$&</mark>');" +
                "})()";

        webView.evaluateJavascript(js, null);

        speakSentence(sentence);
    }

    private void speakSentence(String sentence) {
        if (textToSpeech != null) {
            // QUEUE_FLUSH discards anything still queued. Every utterance shares the id
            // "sentence", which onDone ignores.
            textToSpeech.speak(sentence, TextToSpeech.QUEUE_FLUSH, null, "sentence");
        }
    }

    private void clearHighlightAndProceed() {
        String js = "javascript:(function() {" +
                "document.body.innerHTML = document.body.innerHTML.replace(/<mark>/g, '').replace(/<\\/mark>/g, '');" +
                "})()";

        webView.evaluateJavascript(js, null);

        // The mark is removed before the index moves, so at most one sentence is highlighted at a
        // time.
        currentIndex[0]++;
        processNextSentence();
    }

    private void pauseReading() {
        // Only acts while speech is playing; stop interrupts the utterance, and currentIndex stays
        // on that sentence.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            isPaused = true;
        }
    }

    private void resumeReading() {
        if (isPaused) {
            isPaused = false;
            processNextSentence();
        }
    }

    private void stopReading() {
        // Resets to the first sentence only while speech is playing. Afterwards resume does
        // nothing because isPaused is false, and Start reloads the book.
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            isPaused = false;
            currentIndex[0] = 0;
        }
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // shutdown releases the engine connection opened in onCreate.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
