/*
 * Lets the user search books by typed or spoken text, lists the results in a two-column grid, then
 * swaps to a details panel that lists a chosen book's chapters with checkboxes and downloads the
 * checked ones. Each web service call first sets eLibraryEnum, and onActionComplete switches on
 * that field to decide how to read the response map. The details response fills bookModel,
 * arrListChapter and searchBookDetailsAdapter, which download, select-all and the
 * download-complete handling then read. After a download, pending chapter log entries from the
 * local database are sent to the server, and the ids the server echoes back are deleted locally.
 * Music is muted for each voice session and unmuted on a result, on a five second timeout, or on
 * destroy.
 */
package in.gov.calvidex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.adapter.SearchBookAdapter;
import in.gov.calvidex.adapter.SearchBookDetailsAdapter;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.async.BookDownloadAsync;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.listener.SpeechRecognitionListener;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSGetSearchBookDetails;
import in.gov.calvidex.webservice.WSGetSearchBooksList;
import in.gov.calvidex.webservice.WSLogDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.geometerplus.android.fbreader.FBReaderApplication;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements WSActionListener so that the search, details, download and log tasks all report back
 * through onActionComplete, and implements OnCheckedChangeListener for the select-all checkbox.
 */
public class SearchActivity extends BaseActivity implements WSActionListener, CompoundButton.OnCheckedChangeListener {

    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for the microphone permission alone; no method here is tagged with it, so
     * granting it does not start listening and the mic must be tapped again.
     */
    private static final int PERMISSION_AUDIO_CALLBACK_CONSTANT = 101;

    /**
     * True from startListening until onResult or the timeout; a mic tap while true shows the
     * dialog but creates no second recognizer.
     */
    boolean mIslistening = false;
    ImageView ivMic, ivCancle, ivSearch;
    private AudioManager mAudioManager;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    EditText etSearch;
    /**
     * Index 2 (RECORD_AUDIO) is checked on its own for the mic, while the whole array is required
     * before a download.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Kept as a field so showSearchResult and the timeout can dismiss the voice dialog from
     * outside the click handler.
     */
    AlertDialog alertDialog;
    /**
     * Language code read once in onCreate, defaulting to "en", and used only as the speech
     * recognizer language.
     */
    String languagePref;
    private CheckBox chkSelectAll;
    /**
     * Set by the GET_BOOKDETAILS response; null until a book's details have loaded, in which case
     * callWSDownloadBook does nothing.
     */
    private BookModel bookModel;
    /**
     * Chapters of the book shown in the details panel; the adapter, select-all and
     * download-complete marking all work on this same list.
     */
    private ArrayList<ChapterModel> arrListChapter;

    RecyclerView rcvBookList;
    private RecyclerView rcvBookDetails;
    private DatabaseHelper databaseHelper;
    /**
     * Names the request in flight so onActionComplete knows which keys the response map holds; it
     * is overwritten by each new request.
     */
    private ELibraryEnum eLibraryEnum;
    private SearchBookDetailsAdapter searchBookDetailsAdapter;
    private FloatingActionButton btnDownload;

    /**
     * Only one of these two panels is visible at a time, and manageBackPress uses their visibility
     * to decide what back does.
     */
    RelativeLayout lnBookList, lnBookDetails;
    private ImageView imgBookDetails;
    private TextView txtBookDetailsCoverTitle, txtBookDetailsTitle, txtBookDetailsClass, txtBookDetailsSub, txtBookDetailsLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setToolbar();
        setDisplayUpHome();

        languagePref = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_CODE, "en");

        etSearch = findViewById(R.id.activity_search_et_search);
        ivSearch = findViewById(R.id.activity_search_iv_search);

        ivMic = findViewById(R.id.activity_search_iv_mic);
        ivCancle = findViewById(R.id.activity_search_iv_cancle);

        etSearch.setOnEditorActionListener(new DoneOnEditorActionListener());

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        rcvBookList = findViewById(R.id.activity_search_rcv);
        lnBookList = findViewById(R.id.activity_search_rl_booklist);
        lnBookDetails = findViewById(R.id.activity_search_ln_bookdetails);
        // The cover image and cover title are looked up by list-row ids, so the details layout
        // must contain views with these ids.
        imgBookDetails = findViewById(R.id.row_elibbooklist_item_img);
        txtBookDetailsCoverTitle = findViewById(R.id.row_elibbooklist_item_title);
        txtBookDetailsTitle = findViewById(R.id.activity_search_txt_title_bookdetails);
        txtBookDetailsClass = findViewById(R.id.activity_search_txt_class_bookdetails);
        txtBookDetailsSub = findViewById(R.id.activity_search_txt_sub_bookdetails);
        txtBookDetailsLang = findViewById(R.id.activity_search_txt_lang_bookdetails);
        chkSelectAll = findViewById(R.id.activity_search_chk_selectall);
        chkSelectAll.setOnCheckedChangeListener(this);

        rcvBookDetails = findViewById(R.id.activity_search_rcv_bookdetails);
        rcvBookDetails.setLayoutManager(new LinearLayoutManager(this));


        rcvBookList = findViewById(R.id.activity_search_rcv);
        // Search results are shown two per row.
        rcvBookList.setLayoutManager(new GridLayoutManager(this, 2));

        // Shared database used to flag chapters already downloaded and to read and delete pending
        // download log entries.
        databaseHelper = ((FBReaderApplication) getApplicationContext()).getDatabaseHelper();


        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the microphone permission is needed for voice search.
                if (EasyPermissions.hasPermissions(SearchActivity.this, permissionsRequired[2])) {
                    View mView = getLayoutInflater().inflate(R.layout.dialog_voice_recognition, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SearchActivity.this);
                    alertDialogBuilder.setView(mView);
                    alertDialog = alertDialogBuilder.create();
                    Objects.requireNonNull(alertDialog.getWindow()).setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ImageView imageView = mView.findViewById(R.id.dialog_voice_recognition_gif);
                    // Glide is used so the drawable plays as an animation inside the dialog.
                    Glide.with(SearchActivity.this).load(R.drawable.voice_recognition).into(imageView);
                    alertDialog.show();
                    // After 5000 ms the dialog closes, the recognizer is destroyed and music is
                    // unmuted, whether or not a result arrived.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.dismiss();
                            mSpeechRecognizer.destroy();
                            mIslistening = false;
                            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }
                    }, 5000);

                    // Music is muted while listening. onResult, the timeout and onDestroy unmute it again.
                    if (!mIslistening) {
                        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        // A fresh recognizer is created for each session, because the timeout
                        // destroys the previous one.
                        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(SearchActivity.this);
                        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
                        // Restricts the recognizer to languagePref, so speech in another language
                        // gives no match.
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, true);
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                        // A 100 ms silence length asks the recognizer to finish almost as soon as
                        // speech stops, which fits inside the five second dialog.
                        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 100);
                        // The listener gets this activity so it can call back into it with
                        // results.
                        SpeechRecognitionListener listener = new SpeechRecognitionListener(SearchActivity.this);
                        mSpeechRecognizer.setRecognitionListener(listener);
                        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
                        mIslistening = true;
                    }
                } else {
                    // EasyPermissions shows the rationale with grant and cancel buttons before the
                    // system prompt.
                    PermissionRequest permissionRequest = new PermissionRequest.Builder(SearchActivity.this, PERMISSION_AUDIO_CALLBACK_CONSTANT, permissionsRequired[2])
                            .setRationale(R.string.label_this_app_needs)
                            .setPositiveButtonText(R.string.label_grant_permission)
                            .setNegativeButtonText(R.string.label_cancel_permission)
                            .build();
                    EasyPermissions.requestPermissions(permissionRequest);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field itself rather than charSequence, with the same result: the clear
                // icon shows only while there is text.
                if (!TextUtils.isEmpty(etSearch.getText()))
                    ivCancle.setVisibility(View.VISIBLE);
                else ivCancle.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is searched even when empty, and showSearchResult writes the
                // trimmed text back into the field.
                String searchText = etSearch.getText().toString();
                showSearchResult(searchText.trim());
            }
        });

        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which hides this icon again.
                etSearch.setText("");
            }
        });

        btnDownload = findViewById(R.id.activity_search_btn_bookdetails_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before permissions, so when offline only the toast is
                // shown and nothing is requested.
                if (Utils.isConnected(SearchActivity.this)) {
                    // All three permissions, including the microphone, must be held before a
                    // download starts.
                    if (EasyPermissions.hasPermissions(SearchActivity.this, permissionsRequired)) {
                        callDownload();
                    } else {
                        PermissionRequest permissionRequest = new PermissionRequest.Builder(SearchActivity.this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired)
                                .setRationale(R.string.label_this_app_needs)
                                .setPositiveButtonText(R.string.label_grant_permission)
                                .setNegativeButtonText(R.string.label_cancel_permission)
                                .build();
                        EasyPermissions.requestPermissions(permissionRequest);
                    }
                } else {
                    Utils.displayToast(SearchActivity.this, getString(R.string.msg_no_connection));
                }
            }
        });

    }

    /**
     * Receives recognized text: the search runs first, then the listening flag is cleared and
     * music unmuted; the pending timeout still fires later and destroys the recognizer.
     */
    public void onResult(String result) {
        showSearchResult(result);
        mIslistening = false;
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Fills the field, moves the cursor to the end, dismisses the voice dialog if one was ever
     * created, and sends the query, even when it is empty.
     */
    void showSearchResult(String result) {
        etSearch.setText(result);
        etSearch.setSelection(etSearch.length());
        if (alertDialog != null)
            alertDialog.dismiss();

        callWSForBookList(result);

    }

    /**
     * Destroy speech recognizer
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recognizer exists only if the mic was used, so music is unmuted only in that case.
        if (mSpeechRecognizer != null) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside; yes starts the download with the given
     * listener, and cancel just closes it.
     */
    private void showConfirmDownloadDialog(final WSActionListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(
                getString(R.string.label_are_you_sure_you_want_to_download_book));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        callWSDownloadBook(listener);
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void callWSDownloadBook(WSActionListener listener) {
        // Set before the task starts so that completion is handled as a download.
        eLibraryEnum = ELibraryEnum.GET_BOOKDOWNLOAD;
        if (bookModel != null && arrListChapter != null) {
            BookDownloadAsync downloadAsync = new BookDownloadAsync(this, bookModel, listener);
            // The full chapter list, unchecked chapters included, is handed to the download task
            // together with the book.
            downloadAsync.execute(arrListChapter);
        }
    }

    private void callWSForBookList(String searchQuery) {
        eLibraryEnum = ELibraryEnum.GET_BOOKS;
        WSGetSearchBooksList searchBooksList = new WSGetSearchBooksList();
        BaseAsyncTask asyncTask = new BaseAsyncTask(SearchActivity.this, getString(R.string.ws_method_getsearchresult), this, searchBooksList);
        // The publisher type and the "English" language are fixed here, whatever languagePref
        // holds.
        asyncTask.execute(searchBooksList.generateJSON(SearchActivity.this,Constants.PUBLISHER_TYPE_NCERT,"English",searchQuery));
    }

    @AfterPermissionGranted(PERMISSION_CALLBACK_CONSTANT)
    private void callDownload() {
        try {
            ArrayList<ChapterModel> fileModelArrayList = searchBookDetailsAdapter.getCheckedList();
            if (fileModelArrayList != null && fileModelArrayList.size() > 0) {
                boolean isDownloadable = false;
                for (int i = 0; i < fileModelArrayList.size(); i++) {
                    if (fileModelArrayList.get(i).isEnable() && fileModelArrayList.get(i).isCheck()) {
                        isDownloadable = true;
                        break;
                    }
                }
                if (isDownloadable) {
                    showConfirmDownloadDialog(this);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null adapter when no details have loaded yet, ends in the
            // server error toast.
            e.printStackTrace();
            Utils.displayToast(this, getString(R.string.msg_server_error));
        }
    }

    /**
     * Sends pending download log entries only when connected, joined with commas (["12","15"]
     * becomes "12,15"), with the access token from PREF_AUDIENCE, defaulting to "".
     */
    public void callChapterLog(List<String> arrChapterLogData) {
        if (Utils.isConnected(this)) {
            eLibraryEnum = ELibraryEnum.LOG_DOWNLOAD;
            WSLogDownload logDownload = new WSLogDownload();
            String accessToken = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, "");
            BaseAsyncTask asyncTask = new BaseAsyncTask(getApplicationContext(), getString(R.string.ws_method_logdownload),
                    this, logDownload);
            asyncTask.execute(logDownload.generateJSON(accessToken, Utils.getDeviceId(this), Constants.APP_TYPE, TextUtils.join(",", arrChapterLogData)));
        }
    }

    @Override
    public void onActionComplete(HashMap<String, Object> mapData) {
        // WS Response
        switch (eLibraryEnum) {
            case GET_BOOKS:
                if (mapData != null) {
                    // Status is compared to "true" ignoring case; a map without a "status" entry
                    // would throw here.
                    if (mapData.get("status").toString().equalsIgnoreCase("true")) {
                        // A new adapter replaces any earlier results.
                        rcvBookList.setAdapter(new SearchBookAdapter((ArrayList<BookModel>) mapData.get("response"), SearchActivity.this));
                    } else {
                        Utils.displayToast(this, mapData.get("msg").toString());
                    }
                }
                break;
            case GET_BOOKDETAILS:
                if (mapData != null) {
                    if (mapData.get("status").toString().equalsIgnoreCase("true")) {
                        // Details responses carry the book under "responsebook_details" and its
                        // chapters under "responsechapter".
                        bookModel = (BookModel) mapData.get("responsebook_details");
                        if (bookModel != null) {
                            Picasso.with(this).load(bookModel.getBookUrl()).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).fit().into(imgBookDetails);
                            txtBookDetailsTitle.setText(bookModel.getBookName());
                            txtBookDetailsClass.setText(bookModel.getBookClass());
                            txtBookDetailsSub.setText(bookModel.getBookSub());
                            txtBookDetailsLang.setText(bookModel.getBookLang());
                            txtBookDetailsCoverTitle.setText(bookModel.getBookName());

                            arrListChapter = (ArrayList<ChapterModel>) mapData.get("responsechapter");

                            // Chapters already stored locally are flagged as downloaded by
                            // matching chapter ids ignoring case, comparing every stored chapter
                            // with every listed one.
                            if(arrListChapter != null && databaseHelper.isBookDataAvail((bookModel.getBookId()))) {
                                ArrayList<ChapterModel> arrListDownloadedChapter = databaseHelper.getChapterList(bookModel.getBookId());

                                if (arrListDownloadedChapter != null && arrListDownloadedChapter.size() > 0) {
                                    for (int i = 0; i < arrListDownloadedChapter.size(); i++) {
                                        for (int j = 0; j < arrListChapter.size(); j++) {
                                            if (arrListDownloadedChapter.get(i).getChapterId().equalsIgnoreCase(arrListChapter.get(j).getChapterId())) {
                                                arrListChapter.get(j).setDownloaded(true);
                                            }
                                        }
                                    }
                                }
                            }

                            // If no chapters came back, the previous adapter stays on the details
                            // list.
                            if(arrListChapter != null) {
                                searchBookDetailsAdapter = new SearchBookDetailsAdapter(arrListChapter, this);
                                rcvBookDetails.setAdapter(searchBookDetailsAdapter);
                            }

                        }
                    } else {
                        Utils.displayToast(this, mapData.get("msg").toString());
                    }
                }
                break;
            // The response map is not read here; the database is checked again so that newly
            // downloaded chapters are flagged, and this depends on bookModel, arrListChapter and
            // the adapter from the details step.
            case GET_BOOKDOWNLOAD:

                if(databaseHelper.isBookDataAvail((bookModel.getBookId()))) {
                    ArrayList<ChapterModel> arrListDownloadedChapter = databaseHelper.getChapterList(bookModel.getBookId());

                    if (arrListDownloadedChapter != null && arrListDownloadedChapter.size() > 0) {
                        for (int i = 0; i < arrListDownloadedChapter.size(); i++) {
                            for (int j = 0; j < arrListChapter.size(); j++) {
                                if (arrListDownloadedChapter.get(i).getChapterId().equalsIgnoreCase(arrListChapter.get(j).getChapterId())) {
                                    arrListChapter.get(j).setDownloaded(true);
                                }
                            }
                        }
                    }
                }
                searchBookDetailsAdapter.notifyDataSetChanged();

                // Log entries kept in the database are sent after every download; entries that the
                // server does not confirm stay for the next one.
                List<String> chapterLogData = databaseHelper.getChapterLogData();
                if (chapterLogData != null && !chapterLogData.isEmpty())
                    callChapterLog(chapterLogData);
                break;
            case LOG_DOWNLOAD:
                if (mapData != null) {
                    if( mapData.get("status").toString().equalsIgnoreCase("true")) {
                        // The server echoes the logged ids as one comma-separated string, for
                        // example "12,15", and each id is then deleted from the local log.
                        String id = (String) mapData.get("response");
                        if(!TextUtils.isEmpty(id)) {
                            String[] arrChapterLogId = id.split(",");
                            for(int i = 0; i < arrChapterLogId.length; i++) {
                                databaseHelper.deleteChapterLog(arrChapterLogId[i]);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the details panel before the request returns, so it keeps its previous content until
     * the response arrives; note that the JSON arguments are given in the order language, class,
     * subject.
     */
    public void showBookDetails(String bookclass,String booksubject,String language){
        lnBookList.setVisibility(View.GONE);
        lnBookDetails.setVisibility(View.VISIBLE);
        eLibraryEnum = ELibraryEnum.GET_BOOKDETAILS;
        WSGetSearchBookDetails bookDetails = new WSGetSearchBookDetails();
        BaseAsyncTask asyncTask = new BaseAsyncTask(SearchActivity.this, getString(R.string.ws_method_getchapters), this, bookDetails);
        asyncTask.execute(bookDetails.generateJSON(language,bookclass,booksubject,SearchActivity.this));
    }

    /**
     * Failed requests get no message here, and the current panel stays as it is.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onNetworkDisconnect() {

    }
    /**
     * Back from details returns to the list, back from the list closes the activity, and if
     * neither panel is visible it returns false; exceptions are only printed.
     */
    public boolean manageBackPress() {
        try {
            if(lnBookDetails.getVisibility() == View.VISIBLE) {
                lnBookDetails.setVisibility(View.GONE);
                lnBookList.setVisibility(View.VISIBLE);
                return true;
            } else if(lnBookList.getVisibility() == View.VISIBLE) {
                finish();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * super is not called, so every back press goes through manageBackPress.
     */
    @Override
    public void onBackPressed() {
        manageBackPress();
    }

    /**
     * Reuses the recognizer and intent from the last mic tap, so it must be called before the
     * timeout destroys that recognizer.
     */
    public void startListeningAgain() {
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions run @AfterPermissionGranted methods and handle the
        // rationale.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Sets every chapter's check flag to the box state, disabled ones included, since
        // callDownload only needs one enabled chapter; with no chapters loaded, a toast is shown
        // and the box keeps its new state.
        if(arrListChapter !=null && arrListChapter.size()>0){
            for(int i =0 ;i<arrListChapter.size();i++){
                arrListChapter.get(i).setCheck(b);
            }

            if(searchBookDetailsAdapter!=null){
                searchBookDetailsAdapter.notifyDataSetChanged();
            }

        } else {
            Utils.displayToast(this, getString(R.string.label_no_chapters_available));
        }
    }

    /**
     * Only the keyboard's done action runs the search and hides the keyboard; other actions return
     * false and keep their default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String searchText = etSearch.getText().toString();
                showSearchResult(searchText.trim());
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }
}
