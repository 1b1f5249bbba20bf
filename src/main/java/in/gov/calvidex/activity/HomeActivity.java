/*
 * Runs the home screen: a ViewPager with three tabs (my collection, e-library, on the web) linked
 * to a TabLayout. Each tab selection reapplies the saved language, then swaps the toolbar title
 * and tab icons. On creation it registers a local bookmark receiver, builds the tabs, creates the
 * external directory and asks for a permission set chosen by SDK level. getTotalBookMarks binds to
 * the book collection service, counts bookmarks for every stored chapter on a worker thread, saves
 * the total in preferences and broadcasts it. The receiver then has the e-library fragment refresh
 * its bookmark count.
 */
package in.gov.calvidex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.gov.calvidex.BookTemp;
import in.gov.calvidex.R;
import in.gov.calvidex.adapter.ELibraryBookListAdapter;
import in.gov.calvidex.adapter.HomePagerAdapter;
import in.gov.calvidex.constants.AnalyticsConstants;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.fragment.MyCollectionFragment;
import in.gov.calvidex.fragment.OnTheWebFragment;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.IBookCollection;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * The activity listens to its own tab changes, book collection events and EasyPermissions results;
 * the collection callbacks, tab unselect/reselect and permission grant/deny handlers have empty
 * bodies.
 */
public class HomeActivity extends BaseActivity implements
        TabLayout.OnTabSelectedListener,
        IBookCollection.Listener, EasyPermissions.PermissionCallbacks {

    private HomePagerAdapter homePagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyCollectionFragment myCollectionFragment;
    private ELibraryFragment eLibraryFragment;
    private MenuItem menuEditProfile;
    private ActionBar actionBar;
    private Locale myLocale;
    boolean isBound = false;
    FBReaderApplication app;
    ELibraryBookListAdapter bookListAdapter;

    EditText etSearch;
    Button btnSearch;
    private DatabaseHelper databaseHelper;
    private ArrayList<HashMap<String, Object>> hmDownloadList;
    /**
     * Defaults to false and is set only from the launching intent in onCreate; fragments can read
     * it through isBookMarkFirstTime().
     */
    private boolean isBookMarkFirstTime = false;


    /**
     * Service proxy shared by each getTotalBookMarks call, which binds it, adds this activity as
     * listener and unbinds it after counting.
     */
    final BookCollectionShadow myCollection = new BookCollectionShadow();
    Handler handler = new Handler();


    //  below variable added for permission
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;

    /**
     * Permission set requested below API 33, where shared files still go through the external
     * storage permissions.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Permission set for API 33 and up, where granular media permissions replace storage read
     * access; audio recording is asked for on both paths.
     */
    String[] permissionsRequired_latest = new String[]{Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The receiver is registered before the fragments exist, which is why it checks
        // eLibraryFragment for null before using it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(Constants.RECEIVER_BOOKMARK));

        // Without extras the flag keeps its false default; getBooleanExtra also falls back to
        // false when the key is absent.
        if (getIntent() != null && getIntent().getExtras() != null)
            isBookMarkFirstTime = getIntent().getBooleanExtra(Constants.PREF_FIRST_TIME_BOOKMARK, false);
        actionBar = setToolbar();
        actionBar.setTitle(getBaseContext().getString(R.string.toolbar_title_my_elib));
        setDisplayUpHome();
        initComp();

        // A failure to create the directory is only logged, so the screen still opens.
        try {
            Utils.createExtDir(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // TIRAMISU is API 33, the level from which the media permission set applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermission_latest();
        }
        else {
            checkPermission();
        }

    }

    private void checkPermission() {
        // Request permissions
        if (!EasyPermissions.hasPermissions(this, permissionsRequired)) {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired)
                            .setRationale(R.string.label_this_app_needs)
                            .setPositiveButtonText(R.string.label_grant_permission)
                            .setNegativeButtonText(R.string.label_cancel_permission)
                            .build());
        }

    }

    private void checkPermission_latest(){

        if(!EasyPermissions.hasPermissions(this, permissionsRequired_latest)){
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, PERMISSION_CALLBACK_CONSTANT, permissionsRequired_latest)
                            .setRationale(R.string.label_this_app_needs)
                            .setPositiveButtonText(R.string.label_grant_permission)
                            .setNegativeButtonText(R.string.label_cancel_permission)
                            .build());

        }
    }

    // below methods created for additional permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // below methods are default methods created and it required for permission
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * The adapter must be attached before setupWithViewPager, because the tabs are created from
     * the adapter's pages; only then does getTabAt return the three tabs whose icons are set next.
     */
    private void initComp() {
        viewPager = findViewById(R.id.activity_home_vp);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.activity_home_tab);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(Constants.TAB_MY_COLLECTION).setIcon(R.drawable.ic_tab_mycol);
        // The e-library icon starts in its selected state because setupViewPager opens the pager
        // on that tab.
        tabLayout.getTabAt(Constants.TAB_E_LIBRARY).setIcon(R.drawable.ic_tab_elib_selected);
        tabLayout.getTabAt(Constants.TAB_ON_WEB).setIcon(R.drawable.ic_tab_onweb);

        // All icon, title and refresh changes after start-up come through onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        databaseHelper = ((FBReaderApplication) getApplicationContext()).getDatabaseHelper();
    }

    /**
     * Pages take positions in the order they are added (collection, e-library, web), and the
     * Constants.TAB_* indices used throughout this class refer to those positions.
     */
    private void setupViewPager(ViewPager viewPager) {
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        myCollectionFragment = new MyCollectionFragment();
        homePagerAdapter.addFrag(myCollectionFragment);
        eLibraryFragment = new ELibraryFragment();
        Bundle bundle = new Bundle();
        // Passes the audience extra from the launching intent through to the e-library fragment;
        // it is null when the intent lacks it.
        bundle.putString(Constants.PREF_AUDIENCE, getIntent().getStringExtra(Constants.PREF_AUDIENCE));
        eLibraryFragment.setArguments(bundle);
        homePagerAdapter.addFrag(eLibraryFragment);
        homePagerAdapter.addFrag(new OnTheWebFragment());
        viewPager.setAdapter(homePagerAdapter);
        viewPager.setCurrentItem(Constants.TAB_E_LIBRARY, true);
    }


    public boolean isBookMarkFirstTime() {
        return isBookMarkFirstTime;
    }

    /**
     * TabLayout Click Listener
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The locale is reapplied before each title string is read, so the title follows the saved
        // language code. In every case the chosen tab gets its selected icon and the other two get
        // plain ones; collection refreshes its fragment, e-library restarts its fragment, and web
        // logs an analytics screen view.
        viewPager.setCurrentItem(tab.getPosition());
        SharedPreferences preferences = ((FBReaderApplication) getApplication()).getSharedPreferences();
        String languageCode = preferences.getString(Constants.PREF_LANG_CODE, "");
        switch (tab.getPosition()) {
            case Constants.TAB_MY_COLLECTION:
                updateResources(this, languageCode);
                actionBar.setTitle(getBaseContext().getString(R.string.toolbar_title_my_col));
                tabLayout.getTabAt(Constants.TAB_MY_COLLECTION).setIcon(R.drawable.ic_tab_mycol_selected);
                tabLayout.getTabAt(Constants.TAB_E_LIBRARY).setIcon(R.drawable.ic_tab_elib);
                tabLayout.getTabAt(Constants.TAB_ON_WEB).setIcon(R.drawable.ic_tab_onweb);
                myCollectionFragment.onRefresh();
                break;
            case Constants.TAB_E_LIBRARY:
                updateResources(this, languageCode);
                actionBar.setTitle(getBaseContext().getString(R.string.toolbar_title_my_elib));
                tabLayout.getTabAt(Constants.TAB_MY_COLLECTION).setIcon(R.drawable.ic_tab_mycol);
                tabLayout.getTabAt(Constants.TAB_E_LIBRARY).setIcon(R.drawable.ic_tab_elib_selected);
                tabLayout.getTabAt(Constants.TAB_ON_WEB).setIcon(R.drawable.ic_tab_onweb);
                eLibraryFragment.startFresh();
                break;
            case Constants.TAB_ON_WEB:
                updateResources(this, languageCode);
                actionBar.setTitle(getBaseContext().getString(R.string.toolbar_title_my_web));
                tabLayout.getTabAt(Constants.TAB_MY_COLLECTION).setIcon(R.drawable.ic_tab_mycol);
                tabLayout.getTabAt(Constants.TAB_E_LIBRARY).setIcon(R.drawable.ic_tab_elib);
                tabLayout.getTabAt(Constants.TAB_ON_WEB).setIcon(R.drawable.ic_tab_onweb_selected);
                // Log Analytics Event
                ((FBReaderApplication) getApplicationContext()).trackScreenView(this,AnalyticsConstants.SCREEN_WEBSITE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab p1) {
    }
    @Override
    public void onTabReselected(TabLayout.Tab p1) {
    }

    /**
     * Moving the pager also selects the e-library tab, because setupWithViewPager keeps the tab
     * selection in step with the page, and that runs onTabSelected.
     */
    public void changeTab() {
        viewPager.setCurrentItem(Constants.TAB_E_LIBRARY, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reapplying the saved language before inflating makes the menu titles use it.
        SharedPreferences preferences = ((FBReaderApplication) getApplication()).getSharedPreferences();
        String languageCode = preferences.getString(Constants.PREF_LANG_CODE, "");
        updateResources(this, languageCode);
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Kept so enableEditProfileMenu can show or hide the profile item later.
        menuEditProfile = menu.findItem(R.id.action_profile);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // manageBackPress returns true when the fragment handled the press itself; only when it
        // returns false does the activity take the default back action. The web tab always takes
        // the default.
        if (tabLayout.getSelectedTabPosition() == Constants.TAB_E_LIBRARY) {
            if (!eLibraryFragment.manageBackPress()) super.onBackPressed();
        } else if (tabLayout.getSelectedTabPosition() == Constants.TAB_MY_COLLECTION) {
            if (!myCollectionFragment.manageBackPress()) super.onBackPressed();
        } else super.onBackPressed();
    }


    /**
     * Before onCreateOptionsMenu has run the item is null, and the call does nothing.
     */
    public void enableEditProfileMenu(boolean enable) {
        if (menuEditProfile != null) {
            menuEditProfile.setVisible(enable);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity returning here triggers a full recount, whatever the request or result
        // code.
        getTotalBookMarks(null);
    }

    BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the bookmark action leads to the e-library fragment updating its bookmark
                // count text.
                if (intent.getAction().equals(Constants.RECEIVER_BOOKMARK)) {
                    if (eLibraryFragment != null)
                        eLibraryFragment.setTotalBookMarkTextView();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * The Runnable passed to bindToService shows a progress dialog, then starts a worker thread
     * for the service queries and database reads. That thread saves the count, unbinds, broadcasts
     * and dismisses the dialog. The connectionId argument is not read here.
     */
    public void getTotalBookMarks(String connectionId) {
        try {
            myCollection.bindToService(this, new Runnable() {
                @Override
                public void run() {
                    final ProgressDialog progressDialog = new ProgressDialog(HomeActivity.this);
                    progressDialog.setMessage("Synchronize data...");
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            myCollection.addListener(HomeActivity.this);
                            DatabaseHelper databaseHelper = ((FBReaderApplication) getApplicationContext()).getDatabaseHelper();
                            List<BookModel> mBookList = databaseHelper.getBookList();
                            List<?> bookmarkWithBookList;
                            int totalBookMarkCount = 0;
                            if (mBookList != null && !mBookList.isEmpty()) {
                                for (int i = 0; i < mBookList.size(); i++) {
                                    List<ChapterModel> mChapterList = databaseHelper.getChapterList(mBookList.get(i).getBookId());
                                    if (mChapterList != null && !mChapterList.isEmpty()) {
                                        for (int j = 0; j < mChapterList.size(); j++) {
                                            ChapterModel mChapterModel = mChapterList.get(j);
                                            String bookPath;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                // From API 30 files are looked up under the public
                                                // Documents directory, earlier under the external
                                                // storage root. For example, reader id 12, book 5
                                                // and chapter 3 give ".../<app dir>/12_5_3.epub" in
                                                // either case.
                                                bookPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + getString(R.string.app_name_dir)
                                                        + File.separator + mChapterModel.getReaderBookId()
                                                        + "_" + mBookList.get(i).getBookId() + "_" + mChapterModel.getChapterId() + ".epub";
                                            } else {
                                                bookPath = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name_dir)
                                                        + File.separator + mChapterModel.getReaderBookId()
                                                        + "_" + mBookList.get(i).getBookId() + "_" + mChapterModel.getChapterId() + ".epub";
                                            }
                                            // The chapter's reader book id must parse as a long,
                                            // since it becomes the id of the temporary book that
                                            // bookmark queries run against.
                                            BookTemp mBookTemp = new BookTemp(Long.parseLong(mChapterModel.getReaderBookId()), bookPath, mChapterModel.getChapterName(), "", "");
                                            // The total is the sum of the list sizes returned for
                                            // every page of every chapter of every stored book, and
                                            // it stays 0 when there are no books or chapters.
                                            for (BookmarkQuery query = new BookmarkQuery(mBookTemp, 30); !(bookmarkWithBookList = myCollection.bookmarks(query)).isEmpty(); query = query.next()) {
                                                // Bookmarks come back in pages of at most 30, each
                                                // next() asking for the following page, and the loop
                                                // ends at the first empty page. For example, 75
                                                // bookmarks arrive as 30, 30 and 15, then an empty
                                                // page, adding 75.
                                                totalBookMarkCount = totalBookMarkCount + bookmarkWithBookList.size();
                                            }
                                        }

                                    }

                                }
                            }
                            SharedPreferences.Editor editor = ((FBReaderApplication) getApplicationContext()).getSharedPreferences().edit();
                            // The count is stored as a string, so readers of this key must parse
                            // it back to a number.
                            editor.putString(Constants.PREF_TOTAL_BOOKMARK_COUNT, totalBookMarkCount + "");
                            // commit writes synchronously on this worker thread, so the new total
                            // is saved before the broadcast below goes out.
                            editor.commit();
                            myCollection.unbind();
                            Intent bookmarkIntent = new Intent(Constants.RECEIVER_BOOKMARK);
                            // The broadcast reaches mMessageReceiver in this activity, which asks
                            // the e-library fragment to update its bookmark count text.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bookmarkIntent);
                            progressDialog.dismiss();
                        }
                    }).start();
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, emptying a directory's children before the directory itself, since a
     * non-empty directory cannot be deleted. A path that does not exist returns at once. Each path
     * is printed after its delete attempt, whatever delete returned.
     */
    public static void recursiveDelete(File file) {
        if (!file.exists())
            return;

        if (file.isDirectory()) {
            for (File f : file.listFiles())
                recursiveDelete(f);
        }
        file.delete();
        System.out.println("Deleted file/folder: " + file.getAbsolutePath());
    }

    @Override
    public void onBuildEvent(IBookCollection.Status status) {
    }

    @Override
    public void onBookEvent(BookEvent bookEvent, Object book) {
    }

    /**
     * Sets the language as the JVM default locale, in this context's resource configuration and in
     * the application's stored locale, so later string lookups use it. It always returns true, and
     * no caller here uses the result.
     */
    private boolean updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        ((FBReaderApplication) getApplication()).setLocale(locale);
        return true;
    }

}
