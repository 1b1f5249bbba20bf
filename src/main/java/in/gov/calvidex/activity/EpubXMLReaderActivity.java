/*
 * Activity that unzips the EPUB named in its intent, rewrites OEBPS/content.opf, reads the archive
 * with epublib, and shows each spine resource in its own WebView stacked inside a LinearLayout.
 * EpubAsync does the file work off the UI thread, filling contentDetails, unZipPath and opfPath,
 * and its onPostExecute then builds the WebViews on the UI thread while a progress dialog covers
 * the wait. For reflowable books, a toolbar switch hands the book to FBReader and closes this
 * screen. getS reads the static context, so that field must be set before any OPF lookup.
 */
package in.gov.calvidex.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import in.gov.calvidex.BookTemp;
import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.customview.ProgressDialog;
import in.gov.calvidex.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Book;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;

public class EpubXMLReaderActivity extends BaseActivity {

    private LinearLayout lnMain;
    /**
     * Spine hrefs in reading order, filled by the background task and read in onPostExecute.
     */
    private List<RowData> contentDetails;
    /**
     * unZipPath and opfPath are joined with each href to build the file URL for each WebView.
     */
    private String zipFilePath, unZipPath, opfPath;
    private static Context context;
    private AssetManager assetManager;
    private ProgressDialog progressDialog;
    private WebView webView;
    /**
     * Taken from the intent. It decides whether the FBReader switch is wired up and whether
     * WebViews use a wide viewport.
     */
    private boolean isReflowable = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siegmannepub);
        lnMain = findViewById(R.id.activity_siegmannepub_ln);
        contentDetails = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        zipFilePath = getIntent().getStringExtra(Constants.INTENT_BOOKPATH);
        isReflowable=getIntent().getBooleanExtra(Constants.INTENT_ISREFLOWABLE,false);

        // The switch starts checked, and any toggle in either direction opens the book in
        // FBReader.
        if(isReflowable){
            SwitchCompat switchCompat = findViewById(R.id.toolbar_fbreader_swtch_curlscroll);
            switchCompat.setChecked(true);
            switchCompat.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                            // The book id comes from the application object, and the title from
                            // the intent extra.
                            BookTemp bookTemp = new BookTemp(((FBReaderApplication) getApplication()).getBookId(),  zipFilePath, getIntent().getStringExtra(Constants.INTENT_BOOKTITLE),"","");
                            FBReader.openBookActivity(EpubXMLReaderActivity.this, bookTemp, null);
                            // Finishes this screen with no transition animation, so the change of
                            // reader appears immediately.
                            finish();
                            overridePendingTransition(0,0);

                        }
                    }
            );


        }




        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setToolbar();
                setDisplayUpHome();
            }
        });

        // getS reads this static field, and getPathOPF calls getS on the background thread, so the
        // field must be set before EpubAsync starts. It holds the application, not this screen.
        context = getApplicationContext();
        assetManager = getAssets();
        new EpubAsync().execute();
    }

    private class EpubAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Every ".epub" is removed to name the target folder, e.g. /sdcard/b.epub becomes
                // /sdcard/b.
                String unZipLocation = zipFilePath.replace(".epub", "");
                Logger.printLog("UnzipLocation", unZipLocation);
                EpubXMLReaderActivity.this.unZipPath = unZipLocation;
                doUnzip(zipFilePath, unZipLocation);
                // Must run after unzipping, because it rewrites the extracted OPF file.
                doReplaceNamespace(unZipLocation);
                Logger.printLog("Path : ", zipFilePath);
                File epubFile = new File(zipFilePath);
                nl.siegmann.epublib.epub.EpubReader reader = new nl.siegmann.epublib.epub.EpubReader();
                Book book;
                // epublib reads the original archive, not the extracted folder.
                try (FileInputStream epubInputStream = new FileInputStream(epubFile)) {
                    book = reader.readEpub(epubInputStream);
                }
                Logger.printLog("epublib", "author(s): " + book.getMetadata().getAuthors());
                // Holds the OPF's folder, not the file itself, e.g. OEBPS.
                opfPath = getPathOPF(unZipLocation);
                Logger.printLog("OPF Path : ", getPathOPF(unZipLocation));
                Logger.printLog("MetaData format", book.getMetadata().getFormat());
                Logger.printLog("OPF HREF", book.getOpfResource().getHref());
                Logger.printLog("OPF Title", book.getOpfResource().getTitle());
                Logger.printLog("OPF ID", book.getOpfResource().getId());
                Logger.printLog("SPINE : ", "" + book.getSpine().size());
                // Each spine resource adds one RowData holding its href, in spine order.
                for (int p = 0; p < book.getSpine().size(); p++) {
                    Logger.printLog("SPINE HREF : ", book.getSpine().getResource(p).getHref());
                    Logger.printLog("SPINE ID : ", book.getSpine().getResource(p).getId());
                    Logger.printLog("SPINE TITLE : ", book.getSpine().getResource(p).getTitle());
                    Logger.printLog("SPINE DATA : ", book.getSpine().getResource(p).getData().toString());

                    RowData data = new RowData();
                    data.setTitle(book.getSpine().getResource(p).getHref());
                    contentDetails.add(data);
                }

                Log.i("epublib", "title: " + book.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure above is printed. contentDetails keeps whatever entries were added
            // before it, possibly none, and none gives the user a message.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Without entries the user sees a message, and the dialog below is still dismissed.
            if (contentDetails.isEmpty()) {
                Toast.makeText(EpubXMLReaderActivity.this, R.string.label_file_not_available_to_open, Toast.LENGTH_SHORT).show();
            }
            try {
                for (int k = 0; k < contentDetails.size(); k++) {
                    RowData data = contentDetails.get(k);
                    // WebViews are appended in spine order.
                    lnMain.addView(newWebView(data.getTitle()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismissProgressDialog();
        }
    }

    /**
     * Extracts an archive into a folder. Entries ending in .epub are collected and, once the outer
     * archive is closed, each is extracted the same way, recursively.
     */
    private void doUnzip(String zippedFileName, String unzippedFolderPath) throws IOException {
        List<String> zipEntryList = new ArrayList<>();

        File zippedFile = new File(zippedFileName);
        File unzippedFolder = new File(unzippedFolderPath);
        unzippedFolder.mkdir();
        ZipFile zipFile = new ZipFile(zippedFile, ZipFile.OPEN_READ);
        for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            File f = new File(unzippedFolder, entryName);
            String canonicalPath = f.getCanonicalPath();

            try {
                String unzippedFolderCanonical = unzippedFolder.getCanonicalPath();
                // Same containment test as the other reader: the entry must resolve to the folder
                // or lie under it. On failure the whole extraction stops without throwing, so the
                // caller continues with whatever was already written.
                if (!canonicalPath.equals(unzippedFolderCanonical)
                        && !canonicalPath.startsWith(unzippedFolderCanonical + File.separator)) {
                    throw new Exception(
                            String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                zipFile.close();
                return;
            }
            if (entryName.endsWith(".epub")) {
                zipEntryList.add(f.getAbsolutePath());
            }

            // Parent folders are made for every entry. A directory entry itself is created only
            // when a file inside it makes its parents.
            f.getParentFile().mkdirs();
            try {
                if (!entry.isDirectory()) {
                    try (BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                         BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(f), 2048)) {
                        int currentByte;
                        byte[] data = new byte[2048];
                        while ((currentByte = is.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    }
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        zipFile.close();
        for (String zipEntry : zipEntryList) {
            // The nested target folder is this folder's path followed by the nested archive's
            // absolute path without its .epub suffix.
            String zipEntryPath = unzippedFolderPath + File.separatorChar
                    + zipEntry.substring(0, zipEntry.lastIndexOf(".epub"));
            doUnzip(zipEntry, zipEntryPath);
        }
    }

    private WebView newWebView(String pagePath) {
        WebView newWebView = new WebView(EpubXMLReaderActivity.this);
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setLoadWithOverviewMode(true);
        // The wide viewport is enabled only for non-reflowable books.
        if(!isReflowable) {
            newWebView.getSettings().setUseWideViewPort(true);
        }
        newWebView.getSettings().setAllowFileAccess(true);
        newWebView.getSettings().setSupportZoom(true);
        newWebView.getSettings().setBuiltInZoomControls(true);
        newWebView.getSettings().setDisplayZoomControls(false);
        StringBuilder sb = new StringBuilder();
        sb.append("file://");
        sb.append(unZipPath);
        sb.append(File.separator);
        sb.append(opfPath);
        sb.append(File.separator);
        sb.append(pagePath);
        newWebView.loadUrl(sb.toString());
        return newWebView;
    }

    /**
     * Returns the folder part of the OPF path from container.xml, e.g. OEBPS/content.opf gives
     * OEBPS. A path with no slash, or no match at all, gives "".
     */
    private String getPathOPF(String folderLocation) throws IOException {
        String path = "";
        String fullOPFPath = "";
        BufferedReader br = new BufferedReader(new FileReader(folderLocation + "/META-INF/container.xml"));
        String line = "";
        while ((line = br.readLine()) != null) {
            if (line.indexOf(getS(R.string.full_path)) > -1) {
                // The value starts at the first quote after the marker text, which comes from a
                // string resource.
                int start = line.indexOf("\"", line.indexOf(getS(R.string.full_path)));
                int end = line.indexOf("\"", start + 1);
                // Both quotes must be on the same line. Otherwise the search moves on to later
                // lines.
                if (start > -1 && end > start) {
                    fullOPFPath = line.substring(start + 1, end).trim();
                    break;
                }
            }
        }
        br.close();
        if (fullOPFPath.contains("/")) {
            path = fullOPFPath;
        }
        int lastIndex = path.lastIndexOf('/');
        if (lastIndex > -1) {
            path = path.substring(0, lastIndex);
        }
        return path;
    }

    /**
     * Static lookup through the application context set in onCreate; calling it before then hits a
     * null field.
     */
    public static String getS(int pos) {
        return context.getString(pos);
    }

    private class RowData {
        private String title;

        public RowData() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Rewrites OEBPS/content.opf in place. On lines that contain an empty xmlns attribute, it
     * removes that attribute and linear="yes", each only when followed by a space. Every line is
     * written back ending in "\n".
     */
    private void doReplaceNamespace(String unZipFile) {
        StringBuffer stringBuffer = null;
        try {
            File file = new File(unZipFile + File.separator + "OEBPS/content.opf");
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            stringBuffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                Logger.printLog("NAMESPACE", line);
                if (line.contains("xmlns=\"\"")) {
                    line = line.replace("xmlns=\"\" ", "");
                    line = line.replace("linear=\"yes\" ", "");

                    Logger.printLog("In If : ", line);
                }
                stringBuffer.append(line + "\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File file = new File(unZipFile + File.separator + "OEBPS/content.opf");
            file.createNewFile();
            // FileWriter truncates the file, so the whole buffered content replaces it.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(stringBuffer.toString());
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
