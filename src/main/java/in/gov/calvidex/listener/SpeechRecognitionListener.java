/*
 * Receives speech recognizer callbacks for the search screen's voice input. Only onResults acts:
 * it takes the first recognized string and passes it to SearchActivity.onResult. Every other
 * callback, errors included, does nothing.
 */
package in.gov.calvidex.listener;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import in.gov.calvidex.activity.SearchActivity;

import java.util.ArrayList;

/**
 * Hands the best result of a voice recognition to the search screen.
 */
public class SpeechRecognitionListener implements RecognitionListener {

    private SearchActivity searchActivity;

    public SpeechRecognitionListener(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null or empty list passes nothing on, so SearchActivity gets no call at all.
        if (matches != null && !matches.isEmpty()) {
            // The recognizer orders its results by decreasing confidence, so index 0 is the most
            // likely one.
            searchActivity.onResult(matches.get(0));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
