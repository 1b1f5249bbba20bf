/*
 * Unpacks an EPUB archive on a background task, finds the OPF package file through
 * META-INF/container.xml, and parses the OPF's spine and manifest into an ordered idref list and
 * an id-to-href map. renderWebView then queues the manifest hrefs in spine order and loads the
 * first one into a WebView. When a page finishes loading, its body text is read aloud by
 * TextToSpeech, and the utterance-done callback posts the next queued page back to the WebView.
 * The unzip folder, OPF path, spine list and manifest map are fields written by the background
 * parse and read during rendering, so renderWebView relies on the task started by loadEpub having
 * finished. shutdown releases the speech engine.
 */
package in.gov.calvidex.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.gov.calvidex.model.Itemref;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.XML;

public class EpubReader {

    private String zipFilePath;
    private String unZipFilePath;
    private String opfFullPath;
    /**
     * Spine idrefs in reading order, rebuilt on each parse by doParseFileInJSON.
     */
    private List<Itemref> arrItemRef;
    /**
     * Manifest id to href, where each href is relative to the OPF file's folder.
     */
    private HashMap<String, String> hmManifestItem;
    /**
     * Page URLs still to be shown. The first is taken when rendering starts, and each later one is
     * taken after a page has been spoken.
     */
    private final ArrayDeque<String> pages = new ArrayDeque<>();
    private TextToSpeech textToSpeech;
    private Context context;

    public EpubReader(Context context) {
        this.context = context;
        // The engine starts up asynchronously, and US English is set only if the init callback
        // reports SUCCESS.
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.setLanguage(Locale.US);
            }
        });
    }

    public void loadEpub(String zipFilePath) {
        this.zipFilePath = zipFilePath;
        new EpubAsync().execute();
    }

    private class EpubAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Every ".epub" in the path is removed to name the target folder, e.g.
                // /sdcard/book.epub becomes /sdcard/book.
                unZipFilePath = zipFilePath.replace(".epub", "");
                doUnzip(zipFilePath, unZipFilePath);
                // The OPF path must be known before parsing, because doParseFileInJSON resolves it
                // against unZipFilePath.
                opfFullPath = getPathOPF(unZipFilePath);
                doParseFileInJSON(opfFullPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private void doUnzip(String zipFilePath, String unZipFilePath) throws IOException {
        ZipFile zipFile = new ZipFile(new File(zipFilePath));
        // Each entry's canonical path is compared against this canonical root.
        String destinationRoot = new File(unZipFilePath).getCanonicalPath();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            File entryDestination = new File(unZipFilePath, entry.getName());
            String entryPath = entryDestination.getCanonicalPath();
            // An entry passes only if it resolves to the root itself or to a path under it. "../x"
            // resolves outside and is rejected, and the separator suffix keeps a sibling such as
            // /sdcard/book2/x from matching the root /sdcard/book.
            if (!entryPath.equals(destinationRoot)
                    && !entryPath.startsWith(destinationRoot + File.separator)) {
                zipFile.close();
                throw new IOException("Zip entry is outside the target folder: " + entry.getName());
            }
            // Directory entries only create folders. File entries get their parent folders created
            // first, so the target folder need not exist yet.
            if (entry.isDirectory()) {
                entryDestination.mkdirs();
            } else {
                entryDestination.getParentFile().mkdirs();
                try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                     FileOutputStream fos = new FileOutputStream(entryDestination);
                     BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                    // Copies in 2048-byte chunks until read returns -1 at the end of the entry.
                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    // The streams are already closed by try-with-resources, so only the archive
                    // needs closing before the error is rethrown.
                    zipFile.close();
                    throw e;
                }
            }
        }
        zipFile.close();
    }

    /**
     * Returns the OPF path relative to the unzip folder, e.g. OEBPS/content.opf.
     */
    private String getPathOPF(String unZipFilePath) throws IOException {
        String fullOPFPath = "";
        BufferedReader br = new BufferedReader(new FileReader(new File(unZipFilePath, "META-INF/container.xml")));
        String line;
        // Only the first line containing the full-path attribute counts, and its closing quote must
        // be on that same line. Returns "" if no line matches.
        for (line = ""; (line = br.readLine()) != null; ) {
            if (line.contains("full-path=\"")) {
                // 11 is the length of full-path=", so the value starts right after the opening
                // quote.
                int start = line.indexOf("full-path=\"") + 11;
                fullOPFPath = line.substring(start, line.indexOf('"', start)).trim();
                break;
            }
        }
        br.close();
        return fullOPFPath;
    }

    private void doParseFileInJSON(String opfFullPath) throws JSONException {
        StringBuilder fileContent = new StringBuilder();
        try {
            // Lines are appended without separators, so the XML is parsed as one continuous
            // string.
            BufferedReader br = new BufferedReader(new FileReader(new File(unZipFilePath, opfFullPath)));
            String line;
            while ((line = br.readLine()) != null) {
                fileContent.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            // Both errors are wrapped as unchecked and end up in doInBackground's catch.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // XML.toJSONObject puts attributes and child elements as keys of the same object, which is
        // why idref, id and href are read as plain keys.
        JSONObject json = XML.toJSONObject(fileContent.toString());
        JSONObject packageJson = json.getJSONObject("package");
        JSONObject spineJson = packageJson.getJSONObject("spine");

        arrItemRef = new ArrayList<>();
        // XML.toJSONObject turns a single itemref into a JSONObject rather than an array, hence
        // the two branches.
        if (spineJson.get("itemref") instanceof JSONArray) {
            JSONArray jArrItemRef = spineJson.getJSONArray("itemref");
            for (int i = 0; i < jArrItemRef.length(); i++) {
                Itemref itemRef = new Itemref();
                itemRef.setIdref(jArrItemRef.getJSONObject(i).getString("idref"));
                arrItemRef.add(itemRef);
            }
        } else if (spineJson.get("itemref") instanceof JSONObject) {
            Itemref itemRef = new Itemref();
            itemRef.setIdref(spineJson.getJSONObject("itemref").getString("idref"));
            arrItemRef.add(itemRef);
        }

        // Maps manifest id to href, for one item or many.
        hmManifestItem = new HashMap<>();
        Object items = packageJson.getJSONObject("manifest").get("item");
        // A lone manifest item is wrapped in a one-element array so one loop handles both shapes.
        JSONArray jArrItem = items instanceof JSONArray ? (JSONArray) items : new JSONArray().put(items);
        for (int i = 0; i < jArrItem.length(); i++) {
            // If an id repeats, the later href overwrites the earlier one.
            hmManifestItem.put(jArrItem.getJSONObject(i).getString("id"), jArrItem.getJSONObject(i).getString("href"));
        }
    }

    public void renderWebView(WebView webView) {
        // Pages load in spine order, one at a time: the next page loads once the previous one has
        // been spoken. Entries with no manifest URL are skipped.
        for (Itemref itemRef : arrItemRef) {
            String urlOfFile = hmManifestItem.get(itemRef.getIdref());
            if (urlOfFile != null) {
                pages.add(urlOfFile);
            }
        }
        // The listener is registered before the first page loads, so the first page's finished
        // utterance already triggers the next load.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // onDone runs off the UI thread, and post moves the WebView call onto the
                // WebView's own thread.
                webView.post(() -> {
                    if (!pages.isEmpty()) {
                        loadUrlInWebView(webView, pages.poll());
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        if (!pages.isEmpty()) {
            loadUrlInWebView(webView, pages.poll());
        }
    }

    private void loadUrlInWebView(WebView webView, String urlOfFile) {
        // Each load replaces the client, so only the newest page's finish handler speaks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The result arrives as a JSON-encoded string value, decoded before it is spoken.
                webView.evaluateJavascript("(function() { return document.body.innerText; })();", value -> {
                    String text;
                    try {
                        // The raw value is a JSON literal, e.g. "Hello\nWorld" in quotes decodes
                        // to two lines. A null result decodes to JSONObject.NULL, fails the cast,
                        // and an empty string is spoken instead.
                        text = (String) new JSONTokener(value).nextValue();
                    } catch (JSONException | ClassCastException e) {
                        text = "";
                    }
                    startSpeaking(text);
                });
            }
        });
        // Manifest hrefs are relative to the OPF file's folder.
        webView.loadUrl("file://" + new File(unZipFilePath, opfFullPath).getParent() + File.separator + urlOfFile);
    }

    private void startSpeaking(String text) {
        if (textToSpeech != null) {
            // QUEUE_FLUSH drops whatever is still being spoken. The utterance id lets the listener
            // hear when the page is done.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "page");
        }
    }

    /**
     * Releases the speech engine, so speak calls after this produce no audio.
     */
    public void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }
}
