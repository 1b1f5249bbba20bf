/*
 * Keeps app-wide state for the reader and talks to the server and to Firebase Analytics on behalf
 * of the screens. onCreate opens the preferences store and starts the session clock that the other
 * methods read, and onTrimMemory and onTerminate add each session's length to a running total kept
 * there. setLanguage, manageDeviceRegistration and callLogChapterData start web requests through
 * BaseAsyncTask. Each request gets a listener from replyTo, which routes the reply into
 * onActionComplete under that request's kind, and the result is then written back to preferences
 * or to the database. The database paths read the databaseHelper field directly, so
 * getDatabaseHelper must have run before them.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.R;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.services.MyFirebaseMessagingService;
import in.gov.calvidex.updateversion.UpdateChecker;
import in.gov.calvidex.util.Logger;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSLogDownload;
import in.gov.calvidex.webservice.WSRegisterDevice;
import in.gov.calvidex.webservice.WSRegisterLanguage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidApplication;

/**
 * Implements WSActionListener so that the per-request listeners built by replyTo can forward every
 * callback to the methods below. onNetworkDisconnect and onError do nothing.
 */
public class FBReaderApplication extends ZLAndroidApplication implements WSActionListener {

    public String message = "We are the world.";

    /**
     * Only setLocale assigns it, so it stays null until a language is applied.
     */
    private Locale locale;

    private DatabaseHelper databaseHelper;

    private long bookId;

    private SharedPreferences sharedPreferences;
    private boolean isAfterDel;
    private String bookTitle;

    /**
     * Start of the current session in milliseconds. It is set in onCreate and restarted each time
     * the screens are hidden.
     */
    private long startTime;
    private long endTime;

    final BookCollectionShadow myCollection = new BookCollectionShadow();

    Handler handler = new Handler();

    /**
     * Kind of the reply being handled. The replyTo listener writes it just before onActionComplete
     * reads it.
     */
    private ELibraryEnum eLibraryEnum;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Server id of the saved language. setLanguage sets it, and the language registration reply
     * reads it again before storing it.
     */
    String languageId = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Opened first because getSharedPreferences returns this field, and every preference read
        // in the class goes through it.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name_dir), Context.MODE_PRIVATE);
        startTime = Calendar.getInstance().getTimeInMillis();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        UpdateChecker.versionUrl = getString(R.string.update_version_url);

    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        // Sets both the process default and the base context's resource configuration, so
        // Locale.getDefault() and string lookups through that context both use the new language.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        this.locale = locale;
    }

    public DatabaseHelper getDatabaseHelper() {
        // Created on the first call and reopened on any later call that finds it closed, so
        // callers always get an open helper. This call also fills the field that
        // callLogChapterData, deleteDuplicate and the download-log reply use.
        if(databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }

        if(!databaseHelper.isDBOpen()) {
            databaseHelper.openDatabase();
        }
        return databaseHelper;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;

    }

    /**
     * A device never calls onTerminate, so a session also ends when the app's screens are hidden:
     * its time is added then, and the next session starts.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            onTerminate();
            // Restarted here so the next onTerminate measures only the time since the screens were
            // hidden and does not count this session twice.
            startTime = Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    public void onTerminate() {
        endTime = Calendar.getInstance().getTimeInMillis();
        // toHours truncates, so a 90-minute session (5,400,000 ms) adds 1 and a 59-minute session
        // adds 0.
        long hours = TimeUnit.MILLISECONDS.toHours(endTime - startTime);
        Logger.printLog("Time Current: ", hours + "");

        // The total is kept in whole hours, and a missing key starts it at 0.
        long oldTime =  getSharedPreferences().getLong(Constants.PREF_TIME, 0);
        long totalTime = hours + oldTime;
        Logger.printLog("Time Total: ", totalTime + "");

        getSharedPreferences().edit().putLong(Constants.PREF_TIME, totalTime).apply();
        super.onTerminate();
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public boolean isAfterDel() {
        return isAfterDel;
    }

    public void setIsAfterDel(boolean isAfterDel) {
        this.isAfterDel = isAfterDel;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }


    /**
     * Firebase Analytics
     */

    public void trackScreenView(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * The category becomes the event name, while action and label go into its parameters.
     */
    public void trackEvent(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);

        mFirebaseAnalytics.logEvent(category, params);
    }

    public void sendBookTracking(String publisherName, String stateName, String bookClass, String bookLanguage, String bookSubject, String bookName, String chapterName, String chapterNo) {

        // Publisher and state become user properties only when they are non-empty, while the other
        // six are set as given. The event below still carries all eight values, empty or not.
        if(!TextUtils.isEmpty(publisherName)) {
            mFirebaseAnalytics.setUserProperty("Publisher_Name", publisherName);
        }

        if(!TextUtils.isEmpty(stateName)) {
            mFirebaseAnalytics.setUserProperty("State_Name", stateName);
        }

        mFirebaseAnalytics.setUserProperty("Book_Class", bookClass);
        mFirebaseAnalytics.setUserProperty("Book_Language", bookLanguage);
        mFirebaseAnalytics.setUserProperty("Book_Subject", bookSubject);
        mFirebaseAnalytics.setUserProperty("Book_name", bookName);
        mFirebaseAnalytics.setUserProperty("Chapter_Name", chapterName);
        mFirebaseAnalytics.setUserProperty("Chapter_No", chapterNo);

        Bundle params = new Bundle();
        params.putString("Publisher_Name", publisherName);
        params.putString("State_Name", stateName);
        params.putString("Book_Class", bookClass);
        params.putString("Book_Language", bookLanguage);
        params.putString("Book_Subject", bookSubject);
        params.putString("Book_name", bookName);
        params.putString("Chapter_Name", chapterName);
        params.putString("Chapter_No", chapterNo);

        mFirebaseAnalytics.logEvent("Books_Download", params);

        // This log line leaves out the chapter number.
        Log.e("Event",
                "State(1) : " + stateName +
                        "\nPublisher(2) : " + publisherName +
                        "\nClass(3) : " + bookClass +
                        "\nLanguage(4) : " + bookLanguage +
                        "\nSubject(5) : " + bookSubject +
                        "\nBook(6) : " + bookName +
                        "\nChapter(7) : " + chapterName);

    }

    public void setLanguage() {
        // An empty saved language name means no language has been chosen, and nothing else is
        // done.
        String languageName = getSharedPreferences().getString(Constants.PREF_LANG, "");

        if(!TextUtils.isEmpty(languageName)) {
            String languageCode = getSharedPreferences().getString(Constants.PREF_LANG_CODE, "");

            setLocale(new Locale(languageCode));

            String audId = getSharedPreferences().getString(Constants.PREF_USER_ID, "");
            languageId = Utils.getLanguageIdFromLanguageName(languageName);

            // While there is no user id and the dialog flag is unset, the language id is only
            // stored locally. Once both are set and no id is stored yet, the id is sent to the
            // server and stored only when the reply succeeds. Any other combination changes
            // nothing.
            if(TextUtils.isEmpty(audId) && !getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false)) {

                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString(Constants.PREF_LANG_ID, languageId);
                editor.commit();

            } else if(!TextUtils.isEmpty(audId) && getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false)) {

                if(TextUtils.isEmpty(getSharedPreferences().getString(Constants.PREF_LANG_ID, ""))) {
                    registerLanguageId(audId, languageId);
                } else {
                    Log.d("LANGUAGE-CORRECTION","Already Registerd Language");
                }
            }
        } else {
            Log.d("LANGUAGE-CORRECTION","New Version");
        }
    }

    //UPDATE LANGUAGE ON SERVER
    public void registerLanguageId(String audId, String languageId) {
        // With no connection nothing is sent and PREF_LANG_ID stays empty, so the next setLanguage
        // call tries again.
        if(Utils.isConnected(this)) {
            WSRegisterLanguage wsRegisterLanguage = new WSRegisterLanguage();
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask(this, getString(R.string.ws_method_registerlan), replyTo(ELibraryEnum.UPDATE_ANDROID_LAN_ID), wsRegisterLanguage);
            baseAsyncTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new RequestBody[]{wsRegisterLanguage.generateJSON(audId, languageId)});
        }
    }

    //CHAPTER LOG DATA
    public void callLogChapterData() {

        // A null or empty list sends no request.
        List<String> chaptersList = databaseHelper.getChapterLogData();
        if(chaptersList != null && !chaptersList.isEmpty()) {
            callChapterLog(chaptersList);
        }
    }

    //FCM SERVICE
    public void manageDeviceRegistration() {
        // Runs only until a registration succeeds: the REGISTER_DEVICE reply sets
        // PREF_IS_DEVICE_SYNC, and after that this method returns at once. If no device id is
        // stored, the request is skipped.
        if (!getSharedPreferences().getBoolean(Constants.PREF_IS_DEVICE_SYNC, false)) {
            String deviceId = getSharedPreferences().getString(Constants.PREF_DEVICE_ID, "");
            if (!TextUtils.isEmpty(deviceId)) {
                sendRegistrationToServer(deviceId);
            }
        }
    }

    public void sendRegistrationToServer(String token) {
        callWSForRegisterDevice(token);
    }

    public void callWSForRegisterDevice(String fcmToken) {
        if (Utils.isConnected(this)) {
            WSRegisterDevice wsRegisterDevice = new WSRegisterDevice();
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask(getApplicationContext(), getString(R.string.ws_method_registerdevice), replyTo(ELibraryEnum.REGISTER_DEVICE), wsRegisterDevice);
            // The stored token goes in as the second value, next to the device id from Utils.
            baseAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestBody[]{wsRegisterDevice.generateJSON(Utils.getDeviceId(getApplicationContext()), fcmToken)});
        }
    }

    @Override
    public void onNetworkDisconnect() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onActionComplete(HashMap<String, Object> hashMap) {

        // Every response is routed by eLibraryEnum, which replyTo sets to the kind of the request
        // that the response answers.
        switch (eLibraryEnum) {

            case UPDATE_ANDROID_LAN_ID:
                if (hashMap != null) {
                    // A reply counts as success only when its status reads "true" (case ignored)
                    // and languageId is non-empty. Otherwise the server's msg is logged and
                    // PREF_LANG_ID stays empty, which leaves it open to a later retry.
                    if (hashMap.get("status").toString().equalsIgnoreCase("true") && !TextUtils.isEmpty(languageId)) {
                        SharedPreferences.Editor editor = getSharedPreferences().edit();
                        editor.putString(Constants.PREF_LANG_ID, languageId);
                        editor.commit();
                        Log.d("TAGTAG", "Stored!!");
                    } else {
                        Log.d("TAG", hashMap.get("msg").toString());
                    }
                }
                break;
            case LOG_DOWNLOAD:
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {
                    // The server returns the chapter ids it accepted as one comma-separated
                    // string. For example, "12,15" becomes two deletions, so only confirmed
                    // entries leave the local log and the rest are sent again next time.
                    String chaptersIds = (String) hashMap.get("response");
                    if (!TextUtils.isEmpty(chaptersIds)) {
                        String[] ids = chaptersIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            databaseHelper.deleteChapterLog(ids[i]);
                        }
                    }
                }
                break;

            case REGISTER_DEVICE:
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    // Once this flag is set, manageDeviceRegistration stops registering again.
                    editor.putBoolean(Constants.PREF_IS_DEVICE_SYNC, true);
                    editor.commit();
                    Log.d("TAGTAG", "Splash : Flag and DeviceId Successfully Stored...");
                } else {
                    Log.d("TAG", hashMap.get("msg").toString());
                }
                break;
        }
    }

    /**
     * The listener of one request: it hands the reply on as the answer to a request of this kind,
     * whatever request was started after it.
     */
    private WSActionListener replyTo(final ELibraryEnum kind) {
        return new WSActionListener() {
            @Override
            public void onNetworkDisconnect() {
                FBReaderApplication.this.onNetworkDisconnect();
            }

            @Override
            public void onActionComplete(HashMap<String, Object> hashMap) {
                // Set just before the shared handler runs, so the switch there reads this
                // request's kind.
                eLibraryEnum = kind;
                FBReaderApplication.this.onActionComplete(hashMap);
            }

            @Override
            public void onError() {
                FBReaderApplication.this.onError();
            }
        };
    }

    //CHAPTERVISITED LOG
    public void callChapterLog(List<String> visitedChapters) {
        if(Utils.isConnected(this)) {
            WSLogDownload wsLogDownload = new WSLogDownload();
            String audId = getSharedPreferences().getString(Constants.PREF_AUDIENCE, "");
            // The chapter ids are joined with commas, so ["12", "15"] is sent as "12,15", the same
            // form the LOG_DOWNLOAD reply uses for the ids it confirms.
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask(this, getString(R.string.ws_method_logdownload), replyTo(ELibraryEnum.LOG_DOWNLOAD), wsLogDownload);
            baseAsyncTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new RequestBody[]{wsLogDownload.generateJSON(audId, Utils.getDeviceId(this), Constants.APP_TYPE, TextUtils.join(",", visitedChapters))});
        }
    }

    public boolean isFireBaseServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the method returns true as soon as
        // one has the messaging service's class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyFirebaseMessagingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void deleteDuplicate() {
        // Runs the duplicate cleanup once per install: the flag is set after the first run, and
        // later calls only log.
        if (!getSharedPreferences().getBoolean(Constants.PREF_DUPLICATE_COPY_VANISH, false)) {
            databaseHelper.deleteDuplicates();
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(Constants.PREF_DUPLICATE_COPY_VANISH, true);
            editor.commit();
        } else {
            Log.d("DELETE DUPLICATE","Completed!!");
        }
    }

}
