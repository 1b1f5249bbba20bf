/*
 * Runs an e-library browser in one fragment: a category grid leads to a book grid filtered through
 * an expandable list of selection groups, and a book leads to its chapter list, whose checked
 * chapters can be downloaded. Web-service requests start a BaseAsyncTask and the download a
 * BookDownloadAsync, each with this fragment as listener, and the shared eLibraryEnum field
 * records which kind of request was started so onActionComplete knows how to read the result map.
 * Choosing an item in one group clears the groups below it and fetches the next level. The result
 * handlers can also auto-select an item saved in preferences and re-enter onChildClickListener,
 * chaining state, publisher, class, language and subject. Which of rcvCategoryList, lnBookList and
 * lnBookDetails is visible serves as the navigation state that manageBackPress steps back through,
 * and screenTrack reports each screen to analytics.
 */
package in.gov.calvidex.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.HomeActivity;
import in.gov.calvidex.adapter.CustomAdapter;
import in.gov.calvidex.adapter.ELibraryBookDetailsAdapter;
import in.gov.calvidex.adapter.ELibraryCategoryAdapter;
import in.gov.calvidex.adapter.ExpandableSuperListAdapter;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.async.BookDownloadAsync;
import in.gov.calvidex.constants.AnalyticsConstants;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.customview.ExpandableHeightExpListView;
import in.gov.calvidex.customview.ExpandableHeightGridView;
import in.gov.calvidex.customview.ProgressDialog;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.listener.OnChildClickedListener;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.CategoryModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.model.ELibGroupEntity;
import in.gov.calvidex.model.RelationBookModel;
import in.gov.calvidex.model.RelationLanguageModel;
import in.gov.calvidex.model.RelationSubjectModel;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSGetBookDetails;
import in.gov.calvidex.webservice.WSGetBooksList;
import in.gov.calvidex.webservice.WSGetCategories;
import in.gov.calvidex.webservice.WSGetClassLang;
import in.gov.calvidex.webservice.WSGetLanSubBooks;
import in.gov.calvidex.webservice.WSGetPublisher;
import in.gov.calvidex.webservice.WSGetStates;
import in.gov.calvidex.webservice.WSGetSubjects;
import in.gov.calvidex.webservice.WSLogDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReaderApplication;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The fragment is its own listener for web-service results, the select-all checkbox, child clicks
 * in the expandable group list, category and book clicks from the adapters it creates with this,
 * and EasyPermissions callbacks.
 */
public class ELibraryFragment extends BaseFragment implements View.OnClickListener,
        WSActionListener, CompoundButton.OnCheckedChangeListener, OnChildClickedListener, EasyPermissions.PermissionCallbacks {

    /**
     * Static, so one value is shared across instances; the retry branch of onClick passes BOOK_ID
     * and LANG_ID to showBookDetails to repeat a book-details request.
     */
    public static String BOOK_ID = "";
    public static String LANG_ID = "";
    /**
     * Media read permissions checked from SDK 33 onward; every permission request in this class,
     * including the snackbar re-request, asks for this array.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};

    String[] permissionsRequired_latest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    HomeActivity homeActivity;
    LinearLayout rootLayout;
    AlertDialog.Builder builder;
    AlertDialog alertDialog;

    /**
     * Returns the absolute path of folder_name under the public Documents directory on SDK 33 and
     * above, or under the external storage root below that, creating the folder when it is
     * missing. The result is an empty string when the folder neither exists nor can be created, or
     * when any step throws.
     */
    public String createDirIfNotExists(String folder_name) {
        String CreatedDirectoryPath = "";
        File file;

        try {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder_name);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), folder_name);
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), folder_name);
            }
            // exists() short-circuits, so mkdirs runs only for a missing folder; if mkdirs returns
            // false the path stays empty.
            if (file.exists() || file.mkdirs()) {
                CreatedDirectoryPath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CreatedDirectoryPath;
    }

    /**
     * Reads the label resource id from the application info and resolves it through getString, so
     * the text follows the current locale.
     */
    public String getApplicationName() {
        int stringId = getActivity().getApplicationInfo().labelRes;
        return getString(stringId);
    }

    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    private RecyclerView rcvCategoryList;
    private ExpandableHeightGridView rcvBookList;
    private RecyclerView rcvBookDetails;
    private ExpandableHeightExpListView lvElib;
    private LinearLayout fragment_mycollection_ln_add;
    /**
     * Group headers in display order; a group's position in this list is the index that
     * collapseExpandList passes to expandGroup and collapseGroup.
     */
    private List<ELibGroupEntity> listDataHeader = new ArrayList<>();
    /**
     * Child rows keyed by group id. The code clears and refills these lists in place and then
     * calls notifyDataSetChanged on the adapter built from them, so keys must exist before get is
     * used on them.
     */
    private HashMap<Integer, List<ClassLangModel>> listDataChild = new HashMap<>();
    private ExpandableSuperListAdapter listAdapter;
    /**
     * Progress indicator for the cascading group requests; showDialog raises it before a request
     * and the result handlers lower it, keeping it up while an auto-selection starts the next
     * request.
     */
    private ProgressDialog dialog;
    /**
     * Kind of the last request started. It must be set before execute, because onActionComplete
     * switches on it when the result arrives and onClick's retry branch repeats the request it
     * names.
     */
    private ELibraryEnum eLibraryEnum;
    private HashMap<String, Object> hmHeader;
    private RelativeLayout noViewFound;
    private LinearLayout llLabelNcert;
    private RadioGroup rgPublisher;
    private RadioButton rbNcert, rbOthers;
    private LinearLayout lnPublisherGroup;
    private Spinner spnrClass;
    private Spinner spnrLang;
    private Spinner spnrSub;
    private LinearLayout lnBookList;
    private RelativeLayout lnBookDetails;
    private ImageView imgBookDetails;
    private TextView txtBookDetailsCoverTitle;
    private TextView txtBookDetailsTitle;
    private TextView txtBookDetailsClass;
    private TextView txtBookDetailsSub;
    private TextView txtBookDetailsLang;
    private FloatingActionButton btnDownload;
    private ELibraryBookDetailsAdapter eLibraryBookDetailsAdapter;
    private CheckBox chkSelectAll;
    private String classId;
    private String categoryId;
    private String langId;
    private String subId;
    /**
     * Latest state, class, language, subject and publisher lists from the server; arrListSub also
     * resolves subject names for getSubjectsFromLanId.
     */
    private ArrayList<ClassLangModel> arrListState;
    private ArrayList<ClassLangModel> arrListClass;
    private ArrayList<ClassLangModel> arrListLang;
    private ArrayList<ClassLangModel> arrListSub;
    private ArrayList<ClassLangModel> arrListPublisher;
    private ArrayList<BookModel> arrListBook;
    /**
     * Book whose details are open; the download and the GET_BOOKDOWNLOAD merge both read it.
     */
    private BookModel bookModel;
    /**
     * Chapters of the open book, with downloaded flags merged from the database and check flags
     * set by the adapter or the select-all box.
     */
    private ArrayList<ChapterModel> arrListChapter;
    private DatabaseHelper databaseHelper;
    private android.app.ProgressDialog progressDialog;
    private TextView txtTotalBooks;
    private TextView txtTotalBookmarks;
    private BookModel modelHeader;
    private String appPublisherType;
    private Locale myLocale;
    /**
     * Language to subject to book tree from the GET_LAN_SUB_BOOKS response; language and subject
     * choices are filtered locally from it without another request.
     */
    private List<RelationLanguageModel> relationLanguageModel;
    /**
     * Category id passed to showBookListView; manageBackPress reads it to decide which header rows
     * come back when leaving the details view.
     */
    private String localCategoryId;
    /**
     * Sent with the class, language-subject-book and book-details requests; ncertImplementation
     * and othersImplementation switch it.
     */
    private String publisherType = Constants.PUBLISHER_TYPE_NCERT;
    /**
     * Relation ids of the chosen category, class, state, publisher and language; each is passed as
     * the parent key of the request for the next level.
     */
    private String relationIdCategory = null;
    private String relationIdClass = null;
    private String relationIdState = null;
    private String relationIdpublisher = null;
    private String relationIdLanguage = null;
    private String stateId;
    private String publisherId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, wires listeners, fills the downloaded-chapter, reading-time and
        // bookmark counters, and starts the category request when a connection is present.
        View view = inflater.inflate(R.layout.fragment_elibrary, container,
                false);
        homeActivity = (HomeActivity) getActivity();
        rootLayout = view.findViewById(R.id.root);
        rcvCategoryList = view.findViewById(R.id.fragment_elibrary_rcv_categorylist);
        // Categories are laid out as a two-column grid.
        rcvCategoryList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rcvBookList = view.findViewById(R.id.fragment_elibrary_rcv_booklist);
        rcvBookList.setExpanded(true);
        rcvBookDetails = view.findViewById(R.id.fragment_elibrary_rcv_bookdetails);
        rcvBookDetails.setLayoutManager(new LinearLayoutManager(getActivity()));
        noViewFound = view.findViewById(R.id.noViewFound);
        fragment_mycollection_ln_add = view.findViewById(R.id.fragment_mycollection_ln_add);
        fragment_mycollection_ln_add.setOnClickListener(this);
        lvElib = view.findViewById(R.id.row_elibbooklist_lv);
        lvElib.setExpanded(true);

        appPublisherType = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_TYPE, "");
        dialog = new ProgressDialog(getActivity());

        // Must run after lvElib is bound, since it sets that list's indicator bounds.
        manageIndicatorPosition();


        llLabelNcert = view.findViewById(R.id.fragment_elibrary_label_ll_ncert);
        lnPublisherGroup = view.findViewById(R.id.fragment_elibrary_ll_group_publisher);
        lnBookList = view.findViewById(R.id.fragment_elibrary_scrl_booklist);
        lnBookDetails = view.findViewById(R.id.fragment_elibrary_ln_bookdetails);
        imgBookDetails = view.findViewById(R.id.row_elibbooklist_item_img);
        txtBookDetailsCoverTitle = view.findViewById(R.id.row_elibbooklist_item_title);
        txtBookDetailsTitle = view.findViewById(R.id.fragment_elibrary_txt_title_bookdetails);
        txtBookDetailsClass = view.findViewById(R.id.fragment_elibrary_txt_class_bookdetails);
        txtBookDetailsSub = view.findViewById(R.id.fragment_elibrary_txt_sub_bookdetails);
        txtBookDetailsLang = view.findViewById(R.id.fragment_elibrary_txt_lang_bookdetails);
        btnDownload = view.findViewById(R.id.fragment_elibrary_btn_bookdetails_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up to SDK 32 the download check starts without a runtime permission. From 33 the
                // media read permissions must be held first. A full grant returns through the
                // @AfterPermissionGranted method.
                if (Utils.isConnected(getActivity())) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        callDownload();
                    } else {
                        if (EasyPermissions.hasPermissions(getActivity(), permissionsRequired)) {
                            callDownload();
                        } else {
                            // EasyPermissions shows the rationale first; a denial arrives in
                            // onPermissionsDenied, which offers a snackbar to ask again.
                            EasyPermissions.requestPermissions(new PermissionRequest.Builder(ELibraryFragment.this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired)
                                    .setRationale(R.string.label_this_app_needs)
                                    .setPositiveButtonText(R.string.label_grant_permission)
                                    .setNegativeButtonText(R.string.label_cancel_permission)
                                    .build());

                        }
                    }
                } else {
                    Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
                }
            }
        });
        rgPublisher = view.findViewById(R.id.rg_publisher);
        rbNcert = view.findViewById(R.id.rb_ncert);
        rbOthers = view.findViewById(R.id.rb_others);

        // Checking a radio button rebuilds the group set for that publisher type. A RadioGroup
        // reports only changes, so showBookListView calls the implementation directly when the
        // wanted button is already checked and calls setChecked otherwise to come through here.
        rgPublisher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_ncert:
                        ncertImplementation();
                        break;
                    case R.id.rb_others:
                        othersImplementation();
                        break;
                }
            }
        });
        chkSelectAll = view.findViewById(R.id.fragment_elibrary_chk_selectall);
        // The select-all box reports to this fragment's onCheckedChanged, which sets the check
        // flag on every chapter in arrListChapter.
        chkSelectAll.setOnCheckedChangeListener(this);
        // Database helper comes from the application object, so it is shared with the rest of the
        // app.
        databaseHelper = ((FBReaderApplication) getActivity().getApplicationContext()).getDatabaseHelper();
        progressDialog = new android.app.ProgressDialog(getActivity());
        ((TextView) view.findViewById(R.id.fragment_elibrary_txt_name)).setText(((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_NAME, ""));
        txtTotalBooks = view.findViewById(R.id.fragment_elibrary_txt_total_books);
        // The downloaded-chapter count is written only when the database returns a non-empty list;
        // otherwise the text from the layout stays.
        if (databaseHelper.getTotalDownloadedChapters() != null && databaseHelper.getTotalDownloadedChapters().size() > 0) {
            txtTotalBooks.setText(databaseHelper.getTotalDownloadedChapters().size() + "");
        }
        ((TextView) view.findViewById(R.id.fragment_elibrary_txt_total_time)).setText(((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getLong(Constants.PREF_TIME, 0) + "");
        txtTotalBookmarks = view.findViewById(R.id.fragment_elibrary_txt_total_bookmark);
        // While the host activity reports its first-time bookmark flag, the count is requested
        // through it with a null argument; otherwise the count is written here from Utils.
        if (homeActivity != null && homeActivity.isBookMarkFirstTime()) {
            homeActivity.getTotalBookMarks(null);
        } else {
            setTotalBookMarkTextView();
        }

        // Without a connection the category grid gets no adapter; the retry tap in onClick can
        // start the request later because eLibraryEnum is still unset or GET_CATEGORY.
        if (Utils.isConnected(getActivity())) {
            callGetCatagory();
        } else {
            Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
        }

        // PREF_IS_DEL is a one-shot flag: it is reset to false with a synchronous commit and the
        // view returns to the category grid with the list, header rows and details hidden.
        if (((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DEL, false)) {

            SharedPreferences.Editor edit = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().edit();
            edit.putBoolean(Constants.PREF_IS_DEL, false);
            edit.commit();
            rcvCategoryList.setVisibility(View.VISIBLE);
            homeActivity.enableEditProfileMenu(true);
            lnBookList.setVisibility(View.GONE);
            lnPublisherGroup.setVisibility(View.GONE);
            llLabelNcert.setVisibility(View.GONE);
            lnBookDetails.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Public so other classes can refresh the bookmark count; posting to the view runs the update
     * on the UI thread, and getActivity is read when the runnable runs, not when it is posted.
     */
    public void setTotalBookMarkTextView() {
        if (txtTotalBookmarks != null) {
            txtTotalBookmarks.post(new Runnable() {
                @Override
                public void run() {
                    txtTotalBookmarks.setText(Utils.getTotalBookMarks(getActivity()));
                }
            });
        }
    }

    /**
     * For a non-empty language other than "Urdu", moves the group indicator to the right edge,
     * between 50 dp and 10 dp from the screen width. Example: width 1080 px at density 3 gives
     * bounds 930 to 1050. For "Urdu" or an empty preference the default indicator position stays.
     */
    private void manageIndicatorPosition() {
        String language = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "");
        if (!TextUtils.isEmpty(language)) {
            if (!language.equals("Urdu")) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                lvElib.setIndicatorBoundsRelative(width - GetPixelFromDips(50), width - GetPixelFromDips(10));
            }
        }
    }

    /**
     * Converts dp to px and rounds half up by adding 0.5 before truncating: 10 dp at density 2.625
     * is 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Builds the five-group set (state, publisher, class level, language, subject) with empty
     * child lists, empties the book grid, expands the state group and fetches states for the
     * chosen category. clearData must run first, because headers are appended rather than
     * replaced.
     */
    private void othersImplementation() {
        clearData();
        publisherType = Constants.PUBLISHER_TYPE_OTHERS;
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_STATE, getString(R.string.exp_select_state)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_PUBLISHER, getString(R.string.exp_select_publisher)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_CLASS_LEVEL, getString(R.string.exp_select_class_level)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_LANGUAGE, getString(R.string.exp_select_language)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_SUBJECT, getString(R.string.exp_select_subject)));
        listDataChild.put(Constants.EXP_STATE, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_PUBLISHER, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_CLASS_LEVEL, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_LANGUAGE, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_SUBJECT, new ArrayList<ClassLangModel>());
        // A new adapter is needed because the number of groups changes between the two publisher
        // types.
        listAdapter = new ExpandableSuperListAdapter(getActivity(), this, this, listDataHeader, listDataChild);
        lvElib.setAdapter(listAdapter);
        rcvBookList.setAdapter(new CustomAdapter(getActivity(), new ArrayList<BookModel>(), this));
        collapseExpandList(Constants.EXP_STATE);
        callGetStates(relationIdCategory);
        // currentPublisherScreen must be set before screenTrack, because screenTrack reports a
        // publisher screen only when the requested screen equals this field.
        currentPublisherScreen = SCREEN_OTHER;
        screenTrack(SCREEN_OTHER);
    }

    /**
     * Builds the three-group set (class level, language, subject) and fetches classes keyed
     * directly by the category relation id, with no state or publisher step.
     */
    private void ncertImplementation() {
        clearData();
        publisherType = Constants.PUBLISHER_TYPE_NCERT;
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_CLASS_LEVEL, getString(R.string.exp_select_class_level)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_LANGUAGE, getString(R.string.exp_select_language)));
        listDataHeader.add(new ELibGroupEntity(Constants.EXP_SUBJECT, getString(R.string.exp_select_subject)));
        listDataChild.put(Constants.EXP_CLASS_LEVEL, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_LANGUAGE, new ArrayList<ClassLangModel>());
        listDataChild.put(Constants.EXP_SUBJECT, new ArrayList<ClassLangModel>());
        listAdapter = new ExpandableSuperListAdapter(getActivity(), this, this, listDataHeader, listDataChild);
        lvElib.setAdapter(listAdapter);
        rcvBookList.setAdapter(new CustomAdapter(getActivity(), new ArrayList<BookModel>(), this));
        collapseExpandList(Constants.EXP_CLASS_LEVEL);
        callGetClass(relationIdCategory);
        currentPublisherScreen = SCREEN_NCERT;
        screenTrack(SCREEN_NCERT);

    }

    /**
     * Empties the groups and drops every selection below the category. relationIdCategory,
     * relationIdLanguage and the cached server lists are kept, so a new group set still requests
     * data for the category chosen in showBookListView.
     */
    private void clearData() {
        listDataHeader.clear();
        listDataChild.clear();
        classId = null;
        relationIdClass = null;
        relationIdState = null;
        relationIdpublisher = null;
        langId = null;
        subId = null;
        stateId = null;
        publisherId = null;
    }

    @Override
    public void onChildClickListener(int groupId, String id, String relationId) {
        // Group id works as a switch.
        // (**Callback, for loading child data, on child entry click, as per group id)
        if (groupId == Constants.EXP_CLASS_LEVEL) {
            // A class choice resets language and subject, empties their rows and the book grid,
            // and fetches languages, subjects and books for the class in one request.
            relationIdClass = relationId;
            classId = id;
            langId = null;
            subId = null;
            collapseExpandList(Constants.EXP_LANGUAGE);
            notifyClearList(new int[]{Constants.EXP_LANGUAGE, Constants.EXP_SUBJECT});
            callGetLanSubBooks(relationIdClass);
        } else if (groupId == Constants.EXP_LANGUAGE) {
            // A language choice sends no request: subjects come from the cached relation tree
            // through getSubjectsFromLanId, and the subject group is expanded.
            langId = id;
            subId = null;
            listDataChild.get(Constants.EXP_SUBJECT).clear();
            listDataChild.get(Constants.EXP_SUBJECT).addAll(getSubjectsFromLanId(langId));
            listAdapter.notifyDataSetChanged();
            collapseExpandList(Constants.EXP_SUBJECT);
        } else if (groupId == Constants.EXP_SUBJECT) {
            // A subject choice builds the books locally from the relation tree; when none match, a
            // toast appears and the groups stay as they are.
            subId = id;
            ArrayList<BookModel> booksFromSubjectId = getBooksFromSubjectId(langId, id);
            if (!booksFromSubjectId.isEmpty()) {
                rcvBookList.setAdapter(new CustomAdapter(getActivity(), booksFromSubjectId, this));
                // No group id matches, so every group is collapsed.
                collapseExpandList(-999);
            } else {
                Utils.displayToast(getActivity(), getString(R.string.label_no_data_found));
            }
        } else if (groupId == Constants.EXP_STATE) {
            // A state choice resets publisher, class, language and subject, empties their rows and
            // fetches publishers for the state.
            relationIdState = relationId;
            stateId = id;
            publisherId = null;
            classId = null;
            langId = null;
            subId = null;
            collapseExpandList(Constants.EXP_PUBLISHER);
            notifyClearList(new int[]{Constants.EXP_PUBLISHER, Constants.EXP_CLASS_LEVEL, Constants.EXP_LANGUAGE, Constants.EXP_SUBJECT});
            callGetPublishers(relationIdState);
        } else if (groupId == Constants.EXP_PUBLISHER) {
            // A publisher choice resets class, language and subject and fetches classes keyed by
            // the publisher relation, not the category relation as in ncertImplementation.
            relationIdpublisher = relationId;
            publisherId = id;
            classId = null;
            langId = null;
            subId = null;
            collapseExpandList(Constants.EXP_CLASS_LEVEL);
            notifyClearList(new int[]{Constants.EXP_CLASS_LEVEL, Constants.EXP_LANGUAGE, Constants.EXP_SUBJECT});
            callGetClass(relationIdpublisher);
        }
    }

    /**
     * Used to clear/reset the list data, and notify the same.
     *
     * @param arr integer representation of group ids, ignoring the parent group id.
     */
    private void notifyClearList(int[] arr) {
        // Each id in arr must be a key put into listDataChild by the current group set; a missing
        // key gives null from get and clear then throws.
        for (int i = 0; i < arr.length; i++) {
            listDataChild.get(arr[i]).clear();
        }
        listAdapter.notifyDataSetChanged();
        // Replacing the adapter with an empty list also empties the book grid, since its books
        // belong to the cleared selection.
        rcvBookList.setAdapter(new CustomAdapter(getActivity(), new ArrayList<BookModel>(), this));
    }

    /**
     * Collects every book under the matching language and subject in relationLanguageModel into
     * new BookModel objects, setting the book language to the language id, not a name. Returns an
     * empty list when the tree is null or nothing matches; lanId and subjectId must be non-null
     * because equals is called on them.
     */
    private ArrayList<BookModel> getBooksFromSubjectId(String lanId, String subjectId) {
        ArrayList<BookModel> arrBooks = new ArrayList<>();
        if (relationLanguageModel != null) {
            for (int i = 0; i < relationLanguageModel.size(); i++) {
                if (lanId.equals(relationLanguageModel.get(i).getLanId())) {
                    List<RelationSubjectModel> relationSubjectModels = relationLanguageModel.get(i).getRelationSubjectModelList();
                    for (int j = 0; j < relationSubjectModels.size(); j++) {
                        if (subjectId.equals(relationSubjectModels.get(j).getSubjectId())) {
                            List<RelationBookModel> relationBookModels = relationSubjectModels.get(j).getRelationBookModels();
                            for (int k = 0; k < relationBookModels.size(); k++) {
                                BookModel bm = new BookModel();
                                bm.setBookId(relationBookModels.get(k).getBookId());
                                bm.setBookName(relationBookModels.get(k).getBookName());
                                bm.setBookUrl(relationBookModels.get(k).getBookUrl());
                                bm.setBookLang(lanId);
                                arrBooks.add(bm);
                            }

                        }

                    }
                }
            }
        }
        return arrBooks;
    }

    /**
     * Maps the subject ids listed under langId in the relation tree to subject rows from
     * arrListSub, skipping ids absent from that list. Returns an empty list when the tree,
     * arrListSub or langId is null.
     */
    private ArrayList<ClassLangModel> getSubjectsFromLanId(String langId) {
        ArrayList<ClassLangModel> arrSubject = new ArrayList<>();
        if (relationLanguageModel != null && arrListSub != null && langId != null) {
            for (int i = 0; i < relationLanguageModel.size(); i++) {
                if (langId.equals(relationLanguageModel.get(i).getLanId())) {
                    List<RelationSubjectModel> relationSubjectModels =
                            relationLanguageModel.get(i).getRelationSubjectModelList();
                    for (int j = 0; j < relationSubjectModels.size(); j++) {
                        ClassLangModel objCLSub = getSubjectFromId(relationSubjectModels.get(j).getSubjectId());
                        if (objCLSub != null) {
                            arrSubject.add(objCLSub);
                        }
                    }
                }

            }
        }
        return arrSubject;
    }

    /**
     * Linear search of arrListSub returning a new row with only id and subject name copied, or
     * null when nothing matches; callers must make sure arrListSub is non-null.
     */
    private ClassLangModel getSubjectFromId(String subId) {
        for (int i = 0; i < arrListSub.size(); i++) {
            if (subId.equals(arrListSub.get(i).getId())) {
                ClassLangModel model = new ClassLangModel();
                model.setId(arrListSub.get(i).getId());
                model.setSubjName(arrListSub.get(i).getSubjName());
                return model;
            }
        }
        return null;
    }

    private BookModel getBookFromId(String bookId) {
        for (int i = 0; i < arrListBook.size(); i++) {
            if (bookId.equals(arrListBook.get(i).getBookId())) {
                BookModel model = new BookModel();
                model.setBookId(arrListBook.get(i).getBookId());
                model.setBookName(arrListBook.get(i).getBookName());
                return model;
            }
        }
        return null;
    }

    /**
     * Expands each group whose id equals groupId and collapses the rest, so passing an id no group
     * has, such as -999, collapses them all.
     */
    private void collapseExpandList(int groupId) {
        for (int i = 0; i < listDataHeader.size(); i++) {
            if (listDataHeader.get(i).getGroupId() == groupId) {
                lvElib.expandGroup(i);
            } else {
                lvElib.collapseGroup(i);
            }
        }
    }

    /**
     * Current selections read by other classes; each is null after clearData or after a higher
     * group is chosen again.
     */
    public String getClassId() {
        return classId;
    }

    public String getStateId() {
        return stateId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getLangId() {
        return langId;
    }

    public String getSubId() {
        return subId;
    }


    /**
     * Sets GET_SUBJECT before execute so the result is read by that case; onClick's retry branch
     * calls this with the stored class and language ids.
     */
    public void callWSForSubject(String classId, String langId) {
        eLibraryEnum = ELibraryEnum.GET_SUBJECT;
        WSGetSubjects ws = new WSGetSubjects();
        new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getsubj), this, ws).execute(ws.generateJSON(classId, langId, categoryId));

    }

    /**
     * Fetches books for the stored class, language, subject and category; the GET_BOOKS case puts
     * the result in the book grid.
     */
    private void callWSForBookList() {
        eLibraryEnum = ELibraryEnum.GET_BOOKS;
        WSGetBooksList ws = new WSGetBooksList();
        new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getbooks), this, ws).execute(ws.generateJSON(getActivity(), classId, langId, subId, categoryId));
    }

    /**
     * Shows the confirm dialog only when at least one chapter is both enabled and checked;
     * otherwise nothing happens. A missing adapter or any exception lands in the catch and shows
     * the server-error toast.
     */
    @AfterPermissionGranted(PERMISSION_CALLBACK_CONSTANT)
    private void callDownload() {
        try {
            ArrayList<ChapterModel> checklist = eLibraryBookDetailsAdapter.getCheckedList();
            if (checklist != null && checklist.size() > 0) {
                boolean isChecked = false;
                for (int i = 0; i < checklist.size(); i++) {
                    if (checklist.get(i).isEnable() && checklist.get(i).isCheck()) {
                        isChecked = true;
                        break;
                    }
                }
                if (isChecked) {
                    showConfirmDownloadDialog(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.displayToast(getActivity(), getString(R.string.msg_server_error));
        }
    }


    /**
     * Has no connectivity check of its own; callers check first. The audience comes from the
     * fragment arguments, so getArguments must be non-null, and the language from preferences.
     */
    public void callGetCatagory() {
        eLibraryEnum = ELibraryEnum.GET_CATEGORY;
        WSGetCategories ws = new WSGetCategories();
        new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getcategory), this, ws).execute(ws.generateJSON(getArguments().getString(Constants.PREF_AUDIENCE), ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
    }

    /**
     * Raises the progress dialog, which the GET_LAN_SUB_BOOKS case lowers once the languages are
     * handled.
     */
    public void callGetLanSubBooks(String relationIdClass) {
        if (Utils.isConnected(getActivity())) {
            showDialog();
            eLibraryEnum = ELibraryEnum.GET_LAN_SUB_BOOKS;
            WSGetLanSubBooks ws = new WSGetLanSubBooks();
            new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getlansubbboks), this, ws, false).execute(ws.generateJSON(publisherType, relationIdClass, ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
        } else {
            Utils.displayToast(getActivity(), getActivity().getString(R.string.msg_no_connection));
        }
    }


    /**
     * The relation id is the category relation for the rb_ncert group set and the publisher
     * relation for the rb_others one.
     */
    public void callGetClass(String relationId) {
        if (Utils.isConnected(getActivity())) {
            showDialog();
            eLibraryEnum = ELibraryEnum.GET_CLASSLANG;
            WSGetClassLang ws = new WSGetClassLang();
            new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getclasslang), this, ws, false).execute(ws.generateJSON(publisherType, relationId, ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
        } else {
            Utils.displayToast(getActivity(), getActivity().getString(R.string.msg_no_connection));
        }
    }

    /**
     * Sends the pending chapter ids joined with commas, for example ["12", "15"] becomes "12,15".
     * Offline it does nothing, so the log rows stay in the database and go out after the next
     * download.
     */
    public void callChapterLog(List<String> chapterList) {
        if (Utils.isConnected(getActivity())) {
            eLibraryEnum = ELibraryEnum.LOG_DOWNLOAD;
            WSLogDownload ws = new WSLogDownload();
            String aud = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, "");
            new BaseAsyncTask(getActivity().getApplicationContext(), getString(R.string.ws_method_logdownload), this, ws).execute(ws.generateJSON(aud, Utils.getDeviceId(getActivity()), Constants.APP_TYPE, TextUtils.join(",", chapterList)));
        }
    }

    /**
     * Fetches states under the category relation; the GET_STATES case may auto-select a saved
     * state and continue the chain.
     */
    public void callGetStates(String relationId) {
        if (Utils.isConnected(getActivity())) {
            showDialog();
            eLibraryEnum = ELibraryEnum.GET_STATES;
            WSGetStates ws = new WSGetStates();
            new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getstates), this, ws, false).execute(ws.generateJSON(relationId, ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
        } else {
            Utils.displayToast(getActivity(), getActivity().getString(R.string.msg_no_connection));
        }
    }

    /**
     * Fetches publishers under the chosen state; the GET_PUBLISHERS case may auto-select a saved
     * publisher and continue to classes.
     */
    public void callGetPublishers(String relationId) {
        if (Utils.isConnected(getActivity())) {
            showDialog();
            eLibraryEnum = ELibraryEnum.GET_PUBLISHERS;
            WSGetPublisher ws = new WSGetPublisher();
            new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getpublishers), this, ws, false).execute(ws.generateJSON(relationId, ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
        } else {
            Utils.displayToast(getActivity(), getActivity().getString(R.string.msg_no_connection));
        }
    }

    /**
     * Not cancelable, so only Yes or Cancel closes it; Yes starts the download with the given
     * listener.
     */
    private void showConfirmDownloadDialog(final WSActionListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(getString(R.string.label_are_you_sure_you_want_to_download_book));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callWSDownloadBook(listener);
            }
        });
        dialog.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Hands the whole chapter list, with its check and downloaded flags, to BookDownloadAsync.
     * Nothing starts unless book details have loaded; GET_BOOKDOWNLOAD is set first so the
     * completion is read by that case.
     */
    public void callWSDownloadBook(WSActionListener listener) {
        eLibraryEnum = ELibraryEnum.GET_BOOKDOWNLOAD;
        if (bookModel != null && arrListChapter != null) {
            new BookDownloadAsync(getActivity(), bookModel, listener).execute(arrListChapter);
        }
    }

    /**
     * Reads the result map for the request kind in eLibraryEnum. A map counts as success when its
     * "status" value reads "true" in any letter case, otherwise its "msg" is shown; a null map
     * skips the case, and a non-null map must carry "status".
     */
    @Override
    public void onActionComplete(HashMap<String, Object> hmData) {
        switch (eLibraryEnum) {
            case GET_CATEGORY:
                // The category grid is made visible even when the response fails, so the retry tap
                // area and grid reappear after onError hid them.
                rcvCategoryList.setVisibility(View.VISIBLE);
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        screenTrack(SCREEN_CATEGORY);
                        rcvCategoryList.setAdapter(new ELibraryCategoryAdapter((ArrayList<CategoryModel>) hmData.get("response"), this));
                    } else {
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                }
                break;

            // Fills the class group and looks for the class id saved in preferences. If found, the
            // header becomes the class-level label, " : " and the standard, the row is marked
            // selected, and onChildClickListener starts the language-subject-book request with the
            // progress dialog still showing. Example: saved id "5" matching an item with standard
            // "V" gives "<label> : V".
            case GET_CLASSLANG:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListClass = (ArrayList<ClassLangModel>) hmData.get("responseclass");
                        listDataChild.get(Constants.EXP_CLASS_LEVEL).clear();
                        if (arrListClass != null) {
                            listDataChild.get(Constants.EXP_CLASS_LEVEL).addAll(arrListClass);
                        }


                        boolean check = false;
                        // id must be non-null, because equalsIgnoreCase is called on it rather
                        // than on the list item.
                        String id = Utils.getClassId(getActivity());
                        String name = "";
                        if (arrListClass != null && arrListClass.size() > 0) {
                            for (int i = 0; i < arrListClass.size(); i++) {
                                if (id.equalsIgnoreCase(arrListClass.get(i).getId())) {
                                    check = true;
                                    name = getString(R.string.exp_class_level) + " : " + arrListClass.get(i).getStandard();
                                    arrListClass.get(i).setSelected(true);
                                    classId = arrListClass.get(i).getId();
                                    relationIdClass = arrListClass.get(i).getRelationId();
                                    break;
                                }
                            }
                        }
                        // isExpand records whether a chained request was started; only then is the
                        // dialog left up for that request's result to dismiss.
                        boolean isExpand = false;
                        if (check) {
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                if (listDataHeader.get(i).getGroupId() == Constants.EXP_CLASS_LEVEL) {
                                    listDataHeader.get(i).setGroupName(name);
                                    listAdapter.notifyDataSetChanged();
                                    onChildClickListener(Constants.EXP_CLASS_LEVEL, classId, relationIdClass);
                                    isExpand = true;
                                    break;
                                }
                            }

                        }

                        if (!isExpand) {
                            listAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }


                    } else {
                        dismissDialog();
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                } else {
                    dismissDialog();
                }

                break;

            // The first item of the returned language list is removed before the rest fills the
            // language group, so the list must hold at least one item.
            case GET_LANGUAGE:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListLang = (ArrayList<ClassLangModel>) hmData.get("responselanguage");
                        arrListLang.remove(0);
                        listDataChild.get(Constants.EXP_LANGUAGE).clear();
                        listDataChild.get(Constants.EXP_LANGUAGE).addAll(arrListLang);
                        listAdapter.notifyDataSetChanged();

                    } else {
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                }

                break;

            // Same auto-select pattern as the class case, using the saved state id; a match calls
            // onChildClickListener with EXP_STATE, which fetches publishers.
            case GET_STATES:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListState = (ArrayList<ClassLangModel>) hmData.get("response");
                        listDataChild.get(Constants.EXP_STATE).clear();
                        if (arrListState != null) {
                            listDataChild.get(Constants.EXP_STATE).addAll(arrListState);
                        }


                        boolean check = false;
                        String id = Utils.getStateId(getActivity());
                        String name = "";
                        if (arrListState != null && arrListState.size() > 0) {
                            for (int i = 0; i < arrListState.size(); i++) {
                                if (id.equalsIgnoreCase(arrListState.get(i).getId())) {
                                    check = true;
                                    name = getString(R.string.exp_state) + " : " + arrListState.get(i).getState();
                                    arrListState.get(i).setSelected(true);
                                    stateId = arrListState.get(i).getId();
                                    relationIdState = arrListState.get(i).getRelationId();
                                    break;
                                }
                            }
                        }
                        boolean isExpand = false;
                        if (check) {
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                if (listDataHeader.get(i).getGroupId() == Constants.EXP_STATE) {
                                    listDataHeader.get(i).setGroupName(name);
                                    listAdapter.notifyDataSetChanged();
                                    onChildClickListener(Constants.EXP_STATE, stateId, relationIdState);
                                    isExpand = true;
                                    break;
                                }
                            }

                        }
                        if (!isExpand) {
                            listAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }

                    } else {
                        dismissDialog();
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                } else {
                    dismissDialog();
                }

                break;

            // Same auto-select pattern with the saved publisher id; a match fetches classes keyed
            // by the publisher relation.
            case GET_PUBLISHERS:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListPublisher = (ArrayList<ClassLangModel>) hmData.get("response");
                        listDataChild.get(Constants.EXP_PUBLISHER).clear();
                        if (arrListPublisher != null) {
                            listDataChild.get(Constants.EXP_PUBLISHER).addAll(arrListPublisher);
                        }

                        boolean check = false;
                        String id = Utils.getPublisherId(getActivity());
                        String name = "";
                        if (arrListPublisher != null && arrListPublisher.size() > 0) {
                            for (int i = 0; i < arrListPublisher.size(); i++) {
                                if (id.equalsIgnoreCase(arrListPublisher.get(i).getId())) {
                                    check = true;
                                    name = getString(R.string.exp_publisher) + " : " + arrListPublisher.get(i).getPublisher();
                                    arrListPublisher.get(i).setSelected(true);
                                    publisherId = arrListPublisher.get(i).getId();
                                    relationIdpublisher = arrListPublisher.get(i).getRelationId();
                                    break;
                                }
                            }
                        }
                        boolean isExpand = false;
                        if (check) {
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                if (listDataHeader.get(i).getGroupId() == Constants.EXP_PUBLISHER) {
                                    listDataHeader.get(i).setGroupName(name);
                                    listAdapter.notifyDataSetChanged();
                                    onChildClickListener(Constants.EXP_PUBLISHER, publisherId, relationIdpublisher);
                                    isExpand = true;
                                    break;
                                }
                            }

                        }

                        if (!isExpand) {
                            listAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }

                    } else {
                        dismissDialog();
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                } else {
                    dismissDialog();
                }

                break;

            // One response carries the languages, the subject names and the relation tree; all
            // three are cached so later language and subject choices need no request. On a
            // saved-language match the dialog is dismissed before onChildClickListener, because
            // the language branch starts no request that would lower it later.
            case GET_LAN_SUB_BOOKS:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListLang = (ArrayList<ClassLangModel>) hmData.get("responselanguage");
                        arrListSub = (ArrayList<ClassLangModel>) hmData.get("responsesubject_name");
                        relationLanguageModel = (ArrayList<RelationLanguageModel>) hmData.get("responserelation_array");
                        listDataChild.get(Constants.EXP_LANGUAGE).clear();
                        if (arrListLang != null) {
                            listDataChild.get(Constants.EXP_LANGUAGE).addAll(arrListLang);
                        }

                        boolean check = false;
                        String id = Utils.getLangId(getActivity());
                        String name = "";
                        if (arrListLang != null && arrListLang.size() > 0) {
                            for (int i = 0; i < arrListLang.size(); i++) {
                                if (id.equalsIgnoreCase(arrListLang.get(i).getId())) {
                                    check = true;
                                    name = getString(R.string.exp_language) + " : " + arrListLang.get(i).getLang();
                                    arrListLang.get(i).setSelected(true);
                                    langId = arrListLang.get(i).getId();
                                    relationIdLanguage = arrListLang.get(i).getRelationId();
                                    break;
                                }
                            }
                        }
                        boolean isExpand = false;
                        if (check) {
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                if (listDataHeader.get(i).getGroupId() == Constants.EXP_LANGUAGE) {
                                    listDataHeader.get(i).setGroupName(name);
                                    listAdapter.notifyDataSetChanged();
                                    dismissDialog();
                                    onChildClickListener(Constants.EXP_LANGUAGE, langId, relationIdLanguage);
                                    isExpand = true;
                                    break;
                                }
                            }

                        }

                        if (!isExpand) {
                            listAdapter.notifyDataSetChanged();
                            dismissDialog();
                        }
                    } else {
                        dismissDialog();
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                } else {
                    dismissDialog();
                }

                break;

            // The first subject in the response is removed before the rest fills the subject
            // group, so the list must hold at least one item.
            case GET_SUBJECT:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        arrListSub = (ArrayList<ClassLangModel>) hmData.get("response");
                        arrListSub.remove(0);
                        listDataChild.get(Constants.EXP_SUBJECT).clear();
                        listDataChild.get(Constants.EXP_SUBJECT).addAll(arrListSub);
                        listAdapter.notifyDataSetChanged();

                    } else {
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                }

                break;

            // Replaces the book grid with the returned books; on failure the previous grid stays.
            case GET_BOOKS:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        rcvBookList.setAdapter(new CustomAdapter(getActivity(), (ArrayList<BookModel>) hmData.get("response"), this));
                    } else {
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                }

                break;

            // Fills the details header, loading the cover through Picasso with the same drawable
            // as placeholder and error image, then marks a chapter as downloaded when its id
            // matches a locally stored chapter id ignoring case. Example: local "a1" matches
            // server "A1".
            case GET_BOOKDETAILS:
                noViewFound.setVisibility(View.GONE);
                if (hmData != null) {
                    if (hmData.get("status").toString().equalsIgnoreCase("true")) {
                        bookModel = (BookModel) hmData.get("responsebook_details");
                        if (bookModel != null) {
                            Picasso.with(getActivity()).load(bookModel.getBookUrl()).placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image).fit().into(imgBookDetails);
                            txtBookDetailsTitle.setText(bookModel.getBookName());
                            txtBookDetailsClass.setText(bookModel.getBookClass());
                            txtBookDetailsSub.setText(bookModel.getBookSub());
                            txtBookDetailsLang.setText(bookModel.getBookLang());
                            txtBookDetailsCoverTitle.setText(bookModel.getBookName());
                            arrListChapter = (ArrayList<ChapterModel>) hmData.get("responsechapter");
                            ArrayList<ChapterModel> _arrListChapterLocal;
                            if (databaseHelper.isBookDataAvail(bookModel.getBookId())) {
                                _arrListChapterLocal = databaseHelper.getChapterList(bookModel.getBookId());
                                if (_arrListChapterLocal != null && _arrListChapterLocal.size() > 0) {
                                    for (int i = 0; i < _arrListChapterLocal.size(); i++) {
                                        for (int j = 0; j < arrListChapter.size(); j++) {
                                            if (_arrListChapterLocal.get(i).getChapterId().equalsIgnoreCase(arrListChapter.get(j).getChapterId())) {
                                                arrListChapter.get(j).setDownloaded(true);
                                            }
                                        }

                                    }
                                }
                            }
                            // The adapter is replaced only when a chapter list arrived, so a
                            // response without one keeps the previous adapter.
                            if (arrListChapter != null) {
                                eLibraryBookDetailsAdapter = new ELibraryBookDetailsAdapter(arrListChapter, this);
                                rcvBookDetails.setAdapter(eLibraryBookDetailsAdapter);
                            }

                        }
                    } else {
                        Utils.displayToast(getActivity(), hmData.get("msg").toString());
                    }
                }

                break;

            case GET_BOOKDOWNLOAD:
                // Mark the downloaded chapters and refresh the totals.
                noViewFound.setVisibility(View.GONE);
                // No result map is read here; the merge depends on bookModel and arrListChapter
                // left by the details case, then the pending chapter logs are sent.
                if (databaseHelper.isBookDataAvail(bookModel.getBookId())) {
                    ArrayList<ChapterModel> _arrListChapterLocal;
                    _arrListChapterLocal = databaseHelper.getChapterList(bookModel.getBookId());
                    if (_arrListChapterLocal != null && _arrListChapterLocal.size() > 0) {
                        for (int i = 0; i < _arrListChapterLocal.size(); i++) {
                            for (int j = 0; j < arrListChapter.size(); j++) {
                                if (_arrListChapterLocal.get(i).getChapterId().equalsIgnoreCase(arrListChapter.get(j).getChapterId())) {
                                    arrListChapter.get(j).setDownloaded(true);
                                }
                            }

                        }
                    }
                }
                eLibraryBookDetailsAdapter.notifyDataSetChanged();
                if (databaseHelper.getTotalDownloadedChapters() != null && databaseHelper.getTotalDownloadedChapters().size() > 0) {
                    txtTotalBooks.setText(databaseHelper.getTotalDownloadedChapters().size() + "");
                } else {
                    // With no downloaded chapters the counter shows "0" instead of keeping the old
                    // number.
                    txtTotalBooks.setText("0" + "");
                }
                List<String> chapterIds = databaseHelper.getChapterLogData();
                if (chapterIds != null && !chapterIds.isEmpty()) {
                    callChapterLog(chapterIds);
                }
                break;

            // The server answers with the comma-joined ids it recorded; each is deleted from the
            // local log, so only unacknowledged ids are sent again. Example: "12,15" deletes "12"
            // and then "15".
            case LOG_DOWNLOAD:
                if (hmData != null && hmData.get("status").toString().equalsIgnoreCase("true")) {
                    String loggedChapterIds = (String) hmData.get("response");
                    if (!TextUtils.isEmpty(loggedChapterIds)) {
                        for (String chapter : loggedChapterIds.split(",")) {
                            databaseHelper.deleteChapterLog(chapter);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Hides the category grid and lowers the progress dialog; the retry tap can repeat the failed
     * request because eLibraryEnum still names it.
     */
    @Override
    public void onError() {
        rcvCategoryList.setVisibility(View.GONE);
        dismissDialog();
    }


    @Override
    public void onNetworkDisconnect() {
        Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
    }

    /**
     * Steps back one level: details to book list, then book list to category grid, returning true
     * when handled and false at the category level or on an exception, so the host handles that
     * press.
     */
    public boolean manageBackPress() {
        try {
            if (lnBookDetails.getVisibility() == View.VISIBLE) {
                lnBookDetails.setVisibility(View.GONE);
                lnBookList.setVisibility(View.VISIBLE);
                // Category "1" restores the publisher radio group without the label row; other
                // categories restore the label row only, and an empty id restores the radio group.
                if (!TextUtils.isEmpty(localCategoryId)) {
                    if (localCategoryId.equals("1")) {
                        lnPublisherGroup.setVisibility(View.VISIBLE);
                        llLabelNcert.setVisibility(View.GONE);
                    } else {
                        lnPublisherGroup.setVisibility(View.GONE);
                        llLabelNcert.setVisibility(View.VISIBLE);
                    }
                } else {
                    lnPublisherGroup.setVisibility(View.VISIBLE);
                    llLabelNcert.setVisibility(View.GONE);
                }

                screenTrack(currentPublisherScreen);
                return true;
            } else if (lnBookList.getVisibility() == View.VISIBLE) {

                lnBookList.setVisibility(View.GONE);
                lnPublisherGroup.setVisibility(View.GONE);
                llLabelNcert.setVisibility(View.GONE);
                rcvCategoryList.setVisibility(View.VISIBLE);
                screenTrack(SCREEN_CATEGORY);
                homeActivity.enableEditProfileMenu(true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the check flag on every chapter, including disabled or downloaded ones; callDownload
     * counts only enabled checked chapters. Shows a toast when no chapters are loaded.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (arrListChapter != null && arrListChapter.size() > 0) {
            for (int i = 0; i < arrListChapter.size(); i++) {
                arrListChapter.get(i).setCheck(isChecked);
            }
            if (eLibraryBookDetailsAdapter != null) {
                eLibraryBookDetailsAdapter.notifyDataSetChanged();
            }
        } else {
            Utils.displayToast(getActivity(), getString(R.string.label_no_chapters_available));
        }
    }


    /**
     * Public entry for the host. It repeats the PREF_IS_DEL reset done in onCreateView, refreshes
     * the downloaded count and sets the category screen. It re-tracks currentScreen whether or not
     * the flag was set.
     */
    public void startFresh() {
        try {
            if (((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DEL, false)) {
                SharedPreferences.Editor edit = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().edit();
                edit.putBoolean(Constants.PREF_IS_DEL, false);
                edit.commit();
                rcvCategoryList.setVisibility(View.VISIBLE);
                homeActivity.enableEditProfileMenu(true);
                lnBookList.setVisibility(View.GONE);
                lnPublisherGroup.setVisibility(View.GONE);
                llLabelNcert.setVisibility(View.GONE);
                lnBookDetails.setVisibility(View.GONE);
                if (databaseHelper.getTotalDownloadedChapters() != null && databaseHelper.getTotalDownloadedChapters().size() > 0) {
                    txtTotalBooks.setText(databaseHelper.getTotalDownloadedChapters().size() + "");
                } else {
                    txtTotalBooks.setText("0" + "");
                }
                currentScreen = SCREEN_CATEGORY;
            }
            screenTrack(currentScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the book list for a category: "1" shows the publisher radio group and label, other ids
     * only the label. The type preference chooses the group set: the NCERT type always uses
     * rb_ncert, the OTHERS type uses rb_others for category "1" and rb_ncert otherwise, and any
     * other value builds no groups.
     */
    public void showBookListView(String id, String relationId) {
        rcvBookList.setAdapter(new CustomAdapter(getActivity(), new ArrayList<BookModel>(), this));
        ((HomeActivity) getActivity()).setDisplayUpHome();
        rcvCategoryList.setVisibility(View.GONE);
        homeActivity.enableEditProfileMenu(false);
        lnBookList.setVisibility(View.VISIBLE);
        localCategoryId = id;
        if (id.equals("1")) {
            lnPublisherGroup.setVisibility(View.VISIBLE);
            llLabelNcert.setVisibility(View.VISIBLE);
        } else {
            lnPublisherGroup.setVisibility(View.GONE);
            llLabelNcert.setVisibility(View.VISIBLE);
        }
        relationIdCategory = relationId;
        String prefType = ((FBReaderApplication) getActivity().getApplication()).getSharedPreferences().getString(Constants.PREF_TYPE, "");
        if (prefType.equals(Constants.PUBLISHER_TYPE_NCERT)) {
            // An already-checked button fires no change event, so the implementation is called
            // directly; otherwise checking it by child index (0 for rb_ncert, 1 for rb_others)
            // fires the listener, which depends on that order in the layout.
            if (rgPublisher.getCheckedRadioButtonId() == rbNcert.getId()) {
                ncertImplementation();
            } else {
                ((RadioButton) rgPublisher.getChildAt(0)).setChecked(true);
            }
        } else if (prefType.equals(Constants.PUBLISHER_TYPE_OTHERS)) {
            if (id.equals("1")) {//Other Catagory
                if (rgPublisher.getCheckedRadioButtonId() == rbOthers.getId()) {
                    othersImplementation();
                } else {
                    ((RadioButton) rgPublisher.getChildAt(1)).setChecked(true);
                }
            } else {//NCERT Catagory
                if (rgPublisher.getCheckedRadioButtonId() == rbNcert.getId()) {
                    ncertImplementation();
                } else {
                    ((RadioButton) rgPublisher.getChildAt(0)).setChecked(true);
                }
            }
        }
    }

    /**
     * Swaps the list for the details pane before the request, so the pane shows until the
     * GET_BOOKDETAILS case fills it.
     */
    public void showBookDetails(String bookId, String lanId) {
        ((HomeActivity) getActivity()).setDisplayUpHome();
        lnBookList.setVisibility(View.GONE);
        lnPublisherGroup.setVisibility(View.GONE);
        llLabelNcert.setVisibility(View.GONE);
        lnBookDetails.setVisibility(View.VISIBLE);

        eLibraryEnum = ELibraryEnum.GET_BOOKDETAILS;
        WSGetBookDetails ws = new WSGetBookDetails();
        new BaseAsyncTask(getActivity(), getString(R.string.ws_method_getchapters), this, ws).execute(
                ws.generateJSON(publisherType, bookId,
                        lanId, this));
        screenTrack(SCREEN_BOOK_DETAIL);
    }


    /**
     * The retry area repeats the request kind in eLibraryEnum using the stored ids. For
     * GET_CLASSLANG the publisher relation is used in rb_others mode and the category relation
     * otherwise, matching how callGetClass was first called. Exceptions inside are swallowed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_mycollection_ln_add:
                if (Utils.isConnected(getActivity())) {
                    try {
                        if (eLibraryEnum == ELibraryEnum.GET_CATEGORY) {
                            callGetCatagory();
                        } else if (eLibraryEnum == ELibraryEnum.GET_CLASSLANG) {
                            callGetClass(publisherType.equals(Constants.PUBLISHER_TYPE_OTHERS) ? relationIdpublisher : relationIdCategory);
                        } else if (eLibraryEnum == ELibraryEnum.GET_LANGUAGE) {
                        } else if (eLibraryEnum == ELibraryEnum.GET_SUBJECT) {
                            callWSForSubject(classId, langId);
                        } else if (eLibraryEnum == ELibraryEnum.GET_BOOKS) {
                            callWSForBookList();
                        } else if (eLibraryEnum == ELibraryEnum.GET_BOOKDETAILS) {
                            showBookDetails(BOOK_ID, LANG_ID);
                        } else if (eLibraryEnum == ELibraryEnum.GET_STATES) {
                            callGetStates(relationIdCategory);
                        } else if (eLibraryEnum == ELibraryEnum.GET_PUBLISHERS) {
                            callGetPublishers(relationIdState);
                        } else if (eLibraryEnum == ELibraryEnum.GET_LAN_SUB_BOOKS) {
                            callGetLanSubBooks(relationIdClass);
                        } else if (eLibraryEnum == ELibraryEnum.GET_BOOKDOWNLOAD) {
                            if (Utils.isConnected(getActivity())) {
                                // Up to SDK 32 no runtime permission is needed before the confirm
                                // dialog.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 || EasyPermissions.hasPermissions(getActivity(), permissionsRequired)) {
                                    showConfirmDownloadDialog(this);
                                } else {
                                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(ELibraryFragment.this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired)
                                            .setRationale(R.string.label_this_app_needs)
                                            .setPositiveButtonText(R.string.label_grant_permission)
                                            .setNegativeButtonText(R.string.label_cancel_permission)
                                            .build());

                                }
                            } else {
                                Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Utils.displayToast(getActivity(), getString(R.string.msg_no_connection));
                }

                break;

        }
    }

    /**
     * The isShowing checks keep repeated calls from showing or dismissing the indicator twice.
     */
    private void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.showProgressDialog();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissProgressDialog();
        }
    }

    public String getPublisherType() {
        return publisherType;
    }

    /**
     * Returns the name of the selected state, or an empty string when no states are loaded, none
     * is selected or the id is not in the list.
     */
    public String getStateNameFromStateId() {
        if (arrListState != null && !arrListState.isEmpty()) {
            if (!TextUtils.isEmpty(stateId)) {
                for (int i = 0; i < arrListState.size(); i++) {
                    if (arrListState.get(i).getId().equals(stateId)) {
                        return arrListState.get(i).getState();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the name of the selected publisher, or an empty string when no publishers are
     * loaded, none is selected or the id is not in the list.
     */
    public String getPublisherNameFromPublisherId() {
        if (arrListPublisher != null && !arrListPublisher.isEmpty()) {
            if (!TextUtils.isEmpty(publisherId)) {
                for (int i = 0; i < arrListPublisher.size(); i++) {

                    if (arrListPublisher.get(i).getId().equals(publisherId)) {
                        return arrListPublisher.get(i).getPublisher();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Last screen passed to screenTrack; startFresh reports it again.
     */
    private int currentScreen;
    /**
     * Publisher screen of the current group set, 0 until ncertImplementation or
     * othersImplementation runs.
     */
    private int currentPublisherScreen = 0;

    /**
     * Local screen codes that screenTrack maps to AnalyticsConstants names.
     */
    private static final int SCREEN_NCERT = 1;
    private static final int SCREEN_OTHER = 2;
    private static final int SCREEN_CATEGORY = 3;
    private static final int SCREEN_BOOK_DETAIL = 4;

    /**
     * Records the screen before the null checks, so a later replay works even when this call skips
     * tracking. A publisher screen is reported only when it equals currentPublisherScreen:
     * screenTrack(SCREEN_OTHER) while that field is SCREEN_NCERT reports nothing, and
     * screenTrack(0) before any group set exists matches but hits neither branch.
     */
    void screenTrack(int screen) {
        currentScreen = screen;

        if (getActivity() == null) {
            Log.e("SCREEN_TRACK", "Activity is null, skipping tracking.");
            return;
        }

        FBReaderApplication app = (FBReaderApplication) getActivity().getApplication();

        if (app == null) {
            Log.e("SCREEN_TRACK", "FBReaderApplication is null, skipping tracking.");
            return;
        }

        if (currentScreen == SCREEN_BOOK_DETAIL) {
            app.trackScreenView(getActivity(), AnalyticsConstants.SCREEN_BOOK_DETAILS);
            Log.d("SCREEN_TRACK", "SCREEN_BOOK_DETAIL");
        } else if (currentScreen == SCREEN_CATEGORY) {
            app.trackScreenView(getActivity(), AnalyticsConstants.SCREEN_CATEGORY);
            Log.d("SCREEN_TRACK", "SCREEN_CATEGORY");
        } else if (currentScreen == currentPublisherScreen) {
            if (currentPublisherScreen == SCREEN_NCERT) {
                app.trackScreenView(getActivity(), AnalyticsConstants.SCREEN_NCERT);
                Log.d("SCREEN_TRACK", "SCREEN_NCERT");
            } else if (currentPublisherScreen == SCREEN_OTHER) {
                app.trackScreenView(getActivity(), AnalyticsConstants.SCREEN_OTHERS);
                Log.d("SCREEN_TRACK", "SCREEN_OTHER");
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 222 reports the category screen again.
        if (requestCode == 222) {
            screenTrack(SCREEN_CATEGORY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions lets it call onPermissionsGranted or onPermissionsDenied
        // and, after a full grant, the @AfterPermissionGranted method callDownload.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only logs; the download resumes through the annotated callDownload, not here.
        Log.e("grated", "granted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial shows an indefinite snackbar whose action asks for the permissions again.
        showMsg("Enable", getString(R.string.label_enable_permission));

    }

    /**
     * The snackbar is anchored on rootLayout and stays until its action is tapped or it is
     * dismissed; the action repeats the same permission request as the download button.
     */
    private void showMsg(String action, String message) {
        Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EasyPermissions.requestPermissions(new PermissionRequest.Builder(ELibraryFragment.this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired)
                                .setRationale(R.string.label_this_app_needs)
                                .setPositiveButtonText(R.string.label_grant_permission)
                                .setNegativeButtonText(R.string.label_cancel_permission)
                                .build());
                    }
                }).show();
    }

    public void callGetLanguage(String classId) {
    }
}
