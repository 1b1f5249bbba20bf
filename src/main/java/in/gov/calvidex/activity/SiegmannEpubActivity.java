/*
 * Displays an EPUB by unzipping it, reading its package file and stacking one WebView per spine
 * entry, and can read the page text aloud while highlighting each line. On start, a background
 * task unzips the book next to its file, finds the OPF path through META-INF/container.xml and
 * parses the OPF into spine order and an id-to-href map; the UI thread then builds the WebViews
 * from those two. When a page finishes loading, its body text is split into lines and stored with
 * that page's WebView in shared fields. Play, pause and resume drive a timed chain of delayed
 * posts over those fields, using a shared index holder and the isPaused and isSpeaking flags.
 */
package in.gov.calvidex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import in.gov.calvidex.BookTemp;
import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.customview.ProgressDialog;
import in.gov.calvidex.model.Itemref;
import in.gov.calvidex.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.XML;

public class SiegmannEpubActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * unZipFilePath is the extraction folder. opfFullPath is the OPF path relative to it, as given
     * in container.xml. opfPath is that path's folder part, which page hrefs are resolved against.
     */
    private String zipFilePath, unZipFilePath, opfPath, opfFullPath;
    private List<RowData> contentDetails;
    private LinearLayout lnMain;
    /**
     * Engine used for reading lines aloud and stopped by pause. The tts field below is a separate
     * engine that onInit configures.
     */
    private TextToSpeech textToSpeech;
    private ProgressDialog progressDialog;
    /**
     * Manifest id to href, filled by doParseFileInJSON and looked up with each spine idref when
     * pages are built.
     */
    private HashMap<String, String> hmMenifestItem;
    /**
     * Spine idrefs in reading order. It stays null until parsing succeeds, which onPostExecute
     * uses to tell whether the book could be opened.
     */
    private List<Itemref> arrItemRef;
    private AssetManager assetManager;
    private boolean isReflowable = false;
    private WebView webView;
    private String currentWebContent = "";
    private TextToSpeech tts;
    private String currentText = "";
    /**
     * Set and cleared only by the utterance listener in speakText, so it is true only while the
     * engine is actually producing sound.
     */
    private boolean isSpeaking = false;
    /**
     * When true, processNextLine returns at once, which stops the timed chain at its next step.
     */
    private boolean isPaused = false;
    /**
     * Lines of the page that most recently reported its text. Play and resume read from it.
     */
    private String[] sentences;

    private ImageButton readbook;
    /**
     * One-element array so the lambdas in processNextLine can advance a shared position. Play
     * resets it to 0 and resume continues from it.
     */
    private int[] currentIndex = {0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siegmannepub);

        // Initialize TTS
        tts = new TextToSpeech(this, this);

        // Initialize WebView
        webView = new WebView(this);

        lnMain = findViewById(R.id.activity_siegmannepub_ln);
        readbook = findViewById(R.id.img_read_book);
        contentDetails = new ArrayList<>();
        progressDialog = new ProgressDialog(SiegmannEpubActivity.this);

        ImageButton playButton = findViewById(R.id.button_play);
        ImageButton pauseButton = findViewById(R.id.button_pause);
        ImageButton resumeButton = findViewById(R.id.resumeButton);

        // Initialize book path
        zipFilePath = getIntent().getStringExtra(Constants.INTENT_BOOKPATH);
        // A reflowable book gets the switch and the read button. A fixed-layout book has both
        // hidden, and newWebView gives it a wide viewport.
        isReflowable = getIntent().getBooleanExtra(Constants.INTENT_ISREFLOWABLE, false);
        if (isReflowable) {
            SwitchCompat switchCompat = findViewById(R.id.toolbar_fbreader_swtch_curlscroll);
            switchCompat.setChecked(true);
            readbook.setVisibility(View.VISIBLE);
            // Toggling the switch in either direction opens the same book in the FBReader
            // activity, built from the app's book id, this file path and the title extra.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("title->>",  ((FBReaderApplication)getApplication()).getBookId() +"\n"+ zipFilePath +"\n" + getIntent().getStringExtra(Constants.INTENT_BOOKTITLE));
                    BookTemp book = new BookTemp(((FBReaderApplication)getApplication()).getBookId(), zipFilePath, getIntent().getStringExtra(Constants.INTENT_BOOKTITLE), "", "");
                    FBReader.openBookActivity(SiegmannEpubActivity.this, book, null);
                    Log.d("Book->>", String.valueOf(book));
                    overridePendingTransition(0, 0);
                }
            });
        } else {
            findViewById(R.id.toolbar_fbreader_swtch_curlscroll).setVisibility(View.GONE);
            findViewById(R.id.img_read_book).setVisibility(View.INVISIBLE);
        }

        // Hands the raw EPUB file to any external app that handles application/epub+zip, then
        // closes this screen whether or not that worked.
        readbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookTemp book = new BookTemp(((FBReaderApplication) getApplication()).getBookId(), zipFilePath, getIntent().getStringExtra(Constants.INTENT_BOOKTITLE), "", "");

                // The path comes from zipFilePath through BookTemp, so this checks the original
                // .epub file, not the unzipped folder.
                File epubFile = new File(book.getPath());
                if (epubFile.exists()) {
                    Uri epubUri;
                    // From Android N on, file URIs cannot be shared with other apps, so a content
                    // URI from the app's FileProvider is used. Its authority is the package name
                    // plus ".provider", which must match the provider declared in the manifest.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        epubUri = FileProvider.getUriForFile(SiegmannEpubActivity.this, getApplicationContext().getPackageName() + ".provider", epubFile);
                    } else {
                        epubUri = Uri.fromFile(epubFile);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(epubUri, "application/epub+zip");
                    // The receiving app may read the content URI only because of this grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handled the EPUB type, so a web page for a reader app is opened
                        // instead.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                android.net.Uri.parse("https://play.google.com/store/apps/details?id=org.readera")));
                        finish();
                    }
                } else {
                    Toast.makeText(SiegmannEpubActivity.this, "EPUB file not found.", Toast.LENGTH_SHORT).show();
                }

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Toolbar setup comes from BaseActivity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setToolbar();
                setDisplayUpHome();
            }
        });

         // This engine and tts both use this activity as their init listener, so onInit can run
         // once for each of them.
         textToSpeech = new TextToSpeech(this, this);

        // Load the EPUB file
        new EpubAsync().execute();


            // The handlers read the webView field when clicked. Until a page has reported its
            // text, that field is the off-screen WebView created above, and sentences is still
            // null, so play does nothing.
            playButton.setOnClickListener(view -> {
                playTTS(webView);
            });

            pauseButton.setOnClickListener(view -> {
                pauseTTS();
            });

            resumeButton.setOnClickListener(view -> {
                resumeTTS();
            });

    }
    public void resumeTTS() {
        if (isPaused) {
            isPaused = false;
            // Continues from the index the chain had reached. If the pause came during a line, the
            // delayed steps already queued still remove the mark and advance the index, so reading
            // resumes at the following line.
            processNextLine(webView, sentences, currentIndex);
        }
    }


    /**
     * Restarts from the first stored line, once a page has given its lines and while not speaking.
     */
    public void playTTS(WebView webView) {
        // Won't start while an utterance is audible, and needs a page to have stored its lines.
        // Posting to the WebView runs the chain on the UI thread, where evaluateJavascript must be
        // called.
        if (!isSpeaking && sentences != null) {
            isPaused = false;
            webView.post(() -> highlightAndSpeakLinesSequentially(webView, sentences));
        }
    }

    public void pauseTTS() {
        // Only acts while an utterance is audible. In the pause between lines, isSpeaking is
        // already false and the click is ignored.
        if (textToSpeech != null && isSpeaking) {
            textToSpeech.stop();
            isPaused = true; // Set pause state
            isSpeaking = false;
        }
    }



    @Override
    protected void onDestroy() {
        // Both speech engines are released, and the WebView currently held by the field, which may
        // be a page in the layout, is destroyed.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (tts != null) {
            tts.shutdown();
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Sets the default locale on tts only, whichever engine triggered this callback. It
            // speaks currentText only if the language is usable.
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Language not supported");
            } else {
                startSpeaking(currentText);
            }
        } else {
            Log.e("TTS", "Initialization failed");
        }
    }

    private void startSpeaking(String text) {
        if (tts != null) {
            // QUEUE_FLUSH drops anything still queued on this engine before speaking.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    private void doUnzip(String inputZip, String destinationDirectory) throws IOException {
        // Extracts every entry of inputZip under destinationDirectory, copying data in 2048-byte
        // chunks, then extracts any nested .epub entries with a recursive call. Only the top
        // directory is created with mkdir, and parent folders are made per entry.
        int BUFFER = 2048;
        List<String> zipFiles = new ArrayList<>();
        File sourceZipFile = new File(inputZip);
        File unzipDestinationDirectory = new File(destinationDirectory);
        unzipDestinationDirectory.mkdir();
        ZipFile zipFile;
        zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
        Enumeration<?> zipFileEntries = zipFile.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
            String currentEntry = entry.getName();
            File destFile = new File(unzipDestinationDirectory, currentEntry);
            // The canonical form resolves "..", so an entry name such as "../x" points outside the
            // destination and fails the prefix check.
            String canonicalPath = destFile.getCanonicalPath();
            try {
                // The trailing separator stops a sibling folder such as "/a/book2" from matching
                // the prefix "/a/book". On a failed check the zip is closed and extraction stops,
                // with earlier entries left on disk.
                if (!canonicalPath.startsWith(unzipDestinationDirectory.getCanonicalPath() + File.separator)) {
                    throw new Exception(
                            String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
                zipFile.close();
                return;
            }
            // Nested books are only recorded here. They are unzipped after this archive is closed.
            if (currentEntry.endsWith(".epub")) {
                zipFiles.add(destFile.getAbsolutePath());
            }
            File destinationParent = destFile.getParentFile();
            // Makes the parent folders even for directory entries, which are otherwise skipped
            // below, so empty folders still appear.
            destinationParent.mkdirs();

            try {
                // A failed entry is only logged, and extraction goes on with the next one.
                if (!entry.isDirectory()) {
                    try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                         BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER)) {
                        int currentByte;
                        byte[] data = new byte[BUFFER];
                        // read returns how many bytes it got, so only that many are written; the
                        // last chunk is usually shorter than 2048.
                        while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        zipFile.close();
        // Each nested book is unzipped into its own subfolder of destinationDirectory by a
        // recursive call, with the same checks.
        for (String zipName : zipFiles) {
            this.doUnzip(zipName, destinationDirectory + File.separatorChar + zipName.substring(0, zipName.lastIndexOf(".epub")));
        }
    }

    private String getPathOPF(String unZipFilePath) throws IOException {
        // Scans container.xml line by line for the first line containing the full_path string
        // resource, and takes the text between the next pair of double quotes.
        BufferedReader br = new BufferedReader(new FileReader(unZipFilePath + "/META-INF/container.xml"));
        String line;
        String opfPath = "";
        while ((line = br.readLine()) != null) {
            if (line.indexOf(getS(R.string.full_path)) > -1) {
                // The search for the opening quote starts at the attribute name, so quotes earlier
                // on the line are ignored. The closing quote is searched after the opening one.
                int start = line.indexOf("\"", line.indexOf(getS(R.string.full_path)));
                int end = line.indexOf("\"", start + 1);
                if (start > -1 && end > start) {
                    opfPath = line.substring(start + 1, end).trim();
                    Logger.printLog("MetaInfo Full Path : ", opfPath);
                    // Keeps the whole relative path for doParseFileInJSON. For "OEBPS/content.opf"
                    // this field is "OEBPS/content.opf" and the method returns "OEBPS".
                    opfFullPath = opfPath;
                    break;
                }
            }
        }
        br.close();
        // An OPF at the archive root, such as "content.opf", has no folder part, so "" is returned
        // and page paths resolve directly under the extraction folder.
        if (!opfPath.contains("/")) {
            opfPath = "";
        }
        int index = opfPath.lastIndexOf('/');
        if (index > -1) {
            opfPath = opfPath.substring(0, index);
            Logger.printLog("MetaInfo Last  If: ", opfPath);
        }
        Logger.printLog("MetaInfo Last  : ", opfPath);
        return opfPath;
    }

    public String getS(int id) {
        return getString(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private class EpubAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Removes every ".epub" in the path, so "/x/book.epub" unzips into "/x/book".
                unZipFilePath = zipFilePath.replace(".epub", "");
                // Each step needs fields set by the one before: unzip creates unZipFilePath's
                // contents, getPathOPF sets opfFullPath, and parsing fills arrItemRef and
                // hmMenifestItem. Any exception skips the remaining steps.
                SiegmannEpubActivity.this.doUnzip(zipFilePath, unZipFilePath);
                opfPath = SiegmannEpubActivity.this.getPathOPF(unZipFilePath);
                SiegmannEpubActivity.this.doParseFileInJSON(opfFullPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and dismissed in doLoadUrlInWeb's finally.
            progressDialog.showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Null means parsing never finished, so the user gets a message.
            if (arrItemRef == null) {
                Toast.makeText(SiegmannEpubActivity.this, R.string.label_file_not_available_to_open, Toast.LENGTH_SHORT).show();
            }

            try {
                // onPostExecute runs on the UI thread, so the runOnUiThread call inside runs its
                // loop at once, and the dialog is dismissed only after the views are added.
                doLoadUrlInWeb();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doParseFileInJSON(String opfFullPath) throws JSONException {
        String xml = "";
        BufferedReader reader = null;
        // Lines are joined with no separator. XML is unaffected by this, but text spread across
        // lines is run together.
        try {
            Logger.printLog("doParseFile-OPFFullPATH : ", unZipFilePath + File.separator + opfFullPath);
            File file = new File(unZipFilePath + File.separator + opfFullPath);
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                xml += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        JSONObject xmlJSONObj = null;
        try {
            // org.json's XML conversion gives a single child element as a JSONObject and repeated
            // ones as a JSONArray, which is why spine and manifest below check for both.
            xmlJSONObj = XML.toJSONObject(xml);
        } catch (JSONException je) {
            Log.e("JSON exception", je.getMessage());
            je.printStackTrace();
            throw je;
        }

        Log.d("XML", xml);
        Log.d("JSON", xmlJSONObj.toString());
        // A missing package, spine, itemref, manifest or item key throws JSONException here or
        // below. arrItemRef is then left partly built or null, depending on how far parsing got.
        JSONObject jsonPackageObj = xmlJSONObj.getJSONObject("package");

        JSONObject jsonSpineObj = jsonPackageObj.getJSONObject("spine");
        arrItemRef = new ArrayList<>();
        // Keeps spine order, which sets the order of the stacked pages. One itemref gives a
        // one-entry list.
        if (jsonSpineObj.get("itemref") instanceof JSONObject) {
            Itemref itemref = new Itemref();
            itemref.setIdref(jsonSpineObj.getJSONObject("itemref").getString("idref"));
            arrItemRef.add(itemref);
        } else if (jsonSpineObj.get("itemref") instanceof JSONArray) {
            JSONArray itemref = jsonSpineObj.getJSONArray("itemref");
            if (itemref != null && itemref.length() > 0) {
                for (int i = 0; i < itemref.length(); i++) {
                    Itemref itemref1 = new Itemref();
                    itemref1.setIdref(itemref.getJSONObject(i).getString("idref"));
                    arrItemRef.add(itemref1);
                }
            }
        }

        JSONObject jsonManifestObj = jsonPackageObj.getJSONObject("manifest");
        hmMenifestItem = new HashMap<>();
        // A repeated id keeps the last href, since put overwrites.
        if (jsonManifestObj.get("item") instanceof JSONObject) {
            hmMenifestItem.put(jsonManifestObj.getJSONObject("item").getString("id"), jsonManifestObj.getJSONObject("item").getString("href"));
        } else if (jsonManifestObj.get("item") instanceof JSONArray) {
            JSONArray item = jsonManifestObj.getJSONArray("item");
            if (item != null && item.length() > 0) {
                for (int i = 0; i < item.length(); i++) {
                    hmMenifestItem.put(item.getJSONObject(i).getString("id"), item.getJSONObject(i).getString("href"));
                }
            }
        }
    }

    private void doLoadUrlInWeb() {
        try {
            runOnUiThread(() -> {
                // Builds one WebView per spine entry and appends it to lnMain in spine order. A
                // spine idref missing from the manifest gives a null href, which newWebView turns
                // into a path ending in "null".
                for (int i = 0; i < arrItemRef.size(); i++) {
                    // This local shadows the webView field. The play, pause and resume buttons act
                    // on the field, which each page sets to itself when it gives its lines.
                    WebView webView = newWebView(hmMenifestItem.get(arrItemRef.get(i).getIdref()));

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setAllowFileAccessFromFileURLs(false);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                    webView.getSettings().setAllowContentAccess(true);
                    // This client replaces the plain one newWebView set, and it captures the local
                    // WebView so each page reports its own text.
                    lnMain.addView(webView);
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // innerText is the rendered text with line breaks between block
                            // elements, which the split below turns into readable lines.
                            String bodyTextScript = "(function() { return document.body.innerText; })();";

                            webView.evaluateJavascript(bodyTextScript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    // evaluateJavascript delivers the result JSON-encoded, with
                                    // surrounding quotes and escapes, so it is decoded first.
                                    try {
                                        // For example, "\"Hello\\nWorld\"" becomes Hello, newline,
                                        // World. A JavaScript null becomes JSONObject.NULL, and
                                        // the cast failure leads to "".
                                        currentWebContent = (String) new JSONTokener(value).nextValue();
                                    } catch (JSONException | ClassCastException e) {
                                        currentWebContent = "";
                                    }
                                    Log.d("CurrentWebContent", currentWebContent);

                                    // Split the text into lines (this regex handles multiple types of line breaks)
                                    String[] lines = currentWebContent.split("\\n+");
                                    // The lines of the page that finished last are the ones play reads.
                                    sentences = lines;
                                    // The split treats any run of newlines as one break, so
                                    // "a\n\nb" gives two lines, not three.
                                    SiegmannEpubActivity.this.webView = webView;

                                    // Registered again each time the page finishes loading,
                                    // replacing the earlier listener. It hands links that start a
                                    // download to any app that can view that MIME type.
                                    webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
                                        // Create an intent to open the downloaded file
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(url), mimeType);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // Handle the case where no app is available to open the file
                                            Toast.makeText(SiegmannEpubActivity.this, "No app to open this file", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog.dismissProgressDialog();
        }
    }



    /**
     * Starts the chain from the first line. The lines are stored again and the index reset, so a
     * later resume continues within this page.
     */
    private void highlightAndSpeakLinesSequentially(WebView webView, String[] lines) {
        sentences = lines;
        // The index is reset here and nowhere else, so only play starts over.
        currentIndex[0] = 0;

        // Installed on each play. It leaves the page scrollable while reading.
        enableTouchScrolling(webView);

        // Start processing the first line
        processNextLine(webView, lines, currentIndex);
    }

    private void processNextLine(WebView webView, String[] lines, int[] currentIndex) {

        // Checked at every step, so a pause takes effect when the next queued step runs.
        if (isPaused) return; // Exit if paused

        // The chain ends quietly when the index passes the last line. No state is reset, so play
        // is needed to start again.
        if (currentIndex[0] < lines.length) {
            // The trimmed line is escaped twice, first as a regex and then as a JavaScript string
            // literal. "Cost (1.5)" becomes Cost \(1\.5\), then Cost \\(1\\.5\\), which the page's
            // RegExp reads back as a literal match. Every occurrence in the body HTML is wrapped
            // in mark tags, and a line that never appears verbatim in the HTML gets no mark.
            String lineToHighlight = lines[currentIndex[0]].trim();

            // Skip empty lines
            if (lineToHighlight.isEmpty()) {
                // Blank lines take 500 ms and no speech, so they barely slow the chain.
                currentIndex[0]++;
                webView.postDelayed(() -> processNextLine(webView, lines, currentIndex), 500); // Small delay before next line
                return;
            }

            // Escape regex characters, then escape the result for a JS string literal
            String escapedLineToHighlight = lineToHighlight.replaceAll("([\\[\\]{}()*+?.\\\\^$|])", "\\\\$1").replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
            Log.d("LineToHighlight", "Highlighting line: " + lineToHighlight);

            // JavaScript to highlight the current line using <mark> tag
            String jsHighlight = "(function() {" +
                    "var bodyText = document.body.innerHTML;" +
                    "var searchText = '" + escapedLineToHighlight + "';" +
                    "var regex = new RegExp(searchText, 'g');" +
                    "document.body.innerHTML = bodyText.replace(regex, '<mark>$&</mark>');" +
                    "})();";

            // Apply the highlight JavaScript
            webView.evaluateJavascript(jsHighlight, null);

            // Speak the current line
            speakText(lineToHighlight);

            // After a fixed delay, remove highlight and move to the next line
            webView.postDelayed(() -> {
                // JavaScript to remove the highlight after speaking
                String jsRemoveHighlight = "(function() {" +
                        "var bodyText = document.body.innerHTML;" +
                        "var regex = new RegExp('<mark>', 'g');" +
                        "bodyText = bodyText.replace(regex, '');" +
                        "regex = new RegExp('</mark>', 'g');" +
                        "bodyText = bodyText.replace(regex, '');" +
                        "document.body.innerHTML = bodyText; " +  // Update body with replaced text
                        "})();";

                // Apply the remove highlight JavaScript
                webView.evaluateJavascript(jsRemoveHighlight, null);

                // Delay before moving to the next line
                currentIndex[0]++;
                // Each spoken line takes a fixed 6.5 s: 5000 ms with the mark shown, then 1500 ms
                // before scrolling 800 pixels and moving on. This happens whether the speech is
                // shorter or longer. Because speakText uses QUEUE_FLUSH, a line still being spoken
                // is cut off when the next one starts.
                webView.postDelayed(() -> {
                    // Scroll down after processing the line
                    webView.scrollBy(0, 800);

                    // Process the next line
                    processNextLine(webView, lines, currentIndex);
                }, 1500); // Delay between the lines (1.5 seconds)
            }, 5000); // Line reading duration (5 seconds for reading a line)
        }
    }


    private void enableTouchScrolling(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the WebView handle down and move events; consume the rest
                switch (event.getAction()) {
                    // Returning false passes the event on to the WebView's own handling, so
                    // dragging still scrolls it.
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Allow touch scrolling and interaction
                        return false;  // This allows WebView to scroll naturally
                }
                // Other actions, such as ACTION_UP and ACTION_CANCEL, are consumed and never reach
                // the WebView.
                return true;
            }
        });
    }


    private void speakText(String text) {
        if (textToSpeech != null) {
            Bundle params = new Bundle();
            // Every line uses the same utterance id, so the callbacks cannot tell lines apart.
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "line");

            // Speak the text
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params, "line");

            // Set the listener to know when the line finishes speaking
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                // The listener is set after speak is called and replaced on every line. Its
                // callbacks run off the UI thread and only switch isSpeaking, which play and pause
                // check.
                @Override
                public void onStart(String utteranceId) {
                    isSpeaking = true; // Mark that speech has started
                }

                @Override
                public void onDone(String utteranceId) {
                    isSpeaking = false; // Mark that speech is done
                }

                @Override
                public void onError(String utteranceId) {
                    Log.e("TTS", "Error occurred during speech: " + utteranceId);
                }
            });
        }
    }
    private WebView newWebView(String path) {
        WebView webView = new WebView(SiegmannEpubActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A wide viewport lets fixed-layout pages use their own viewport width. Reflowable text is
        // fitted to the screen width instead.
        if (!isReflowable) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setSupportZoom(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setWebViewClient(new WebViewClient());
        String pathToLoad = "file://" + unZipFilePath + File.separator + opfPath + File.separator + path;
        webView.loadUrl(pathToLoad);
        return webView;
    }

    private class RowData {
        private String title;

        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }
}
