/*
 * Splash screen that decides where the app goes first. It fetches the Firebase Messaging token
 * when created, and on every resume it asks the application object to prepare language, chapter
 * logs and device registration. Unless the device reports as rooted, it then starts a one-shot
 * wait thread that opens a web view, the language chooser or the audience screen. Web-service
 * requests run on a thread pool and report back through onActionComplete, which dispatches on the
 * shared eLibraryEnum field set just before each request. A permission flow of dialogs, the
 * settings screen, permission callbacks and a Snackbar retry action loops back into the same
 * data-loading path.
 */
package in.gov.calvidex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import in.gov.calvidex.R;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.services.MyFirebaseMessagingService;
import in.gov.calvidex.util.RootUtil;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSLogDownload;
import in.gov.calvidex.webservice.WSRegisterDevice;
import in.gov.calvidex.webservice.WSRegisterLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReaderApplication;


/**
 * Registered as the WSActionListener of each BaseAsyncTask it starts, so every web-service result
 * returns to this activity.
 */
public class SplashActivity extends Activity implements WSActionListener {

    /**
     * Request code for the storage/media/audio request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for two things: the app-details settings screen, handled in onActivityResult,
     * and the notification request in onResume, which onRequestPermissionsResult does not act on.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Action label of the Snackbar shown by showMsg; tapping it re-runs checkForPermissions.
     */
    private static final String ENABLE = "Enable";
    AlertDialog.Builder builder;
    /**
     * Holds the last dialog shown by the permission flow; onActivityResult reads isShowing() on
     * it.
     */
    AlertDialog alertDialog;
    int MY_REQUEST_CODE = 50;
    // Splash screen timer
    private long splashTime = 1800;
    /**
     * Tag of the web-service call most recently started. One field serves every request, so a
     * later request replaces the tag of an earlier one still in flight, and onActionComplete reads
     * whichever value is current.
     */
    private ELibraryEnum eLibraryEnum;
    /**
     * The wait loop runs only while this stays true.
     */
    private boolean splashActive = true;
    /**
     * While true, the loop still sleeps but stops advancing ms, so the wait does not progress.
     */
    private boolean paused = false;
    /**
     * Held so startThreadToWait can tell that the wait thread was already created.
     */
    private Thread splashTread;
    /**
     * Counter of waited time; it grows by 100 per loop pass and is compared with splashTime.
     */
    private long ms = 0;
    private DatabaseHelper databaseHelper;
    /**
     * Set to true by handleNotifications when the launch intent carries type "notification".
     */
    private boolean isFromNotification = false;
    private LinearLayout rootLayout;
    /**
     * Permissions checked below API 33. Entries 0 to 2 are also checked one by one in the
     * permission flow, and the name at index 0 doubles as a SharedPreferences key.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Permissions checked from API 33 (TIRAMISU), where media read permissions take the place of
     * the external storage pair.
     */
    String[] permissionsRequired_latest = new String[]{Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_splash);

        rootLayout = findViewById(R.id.activity_splash_root);

        // Requests the token asynchronously. Both outcomes are only logged, and nothing here
        // stores the token.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed task logs its exception and returns, so there is no retry.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "FCM registration token failed", task.getException());
                            return;
                        }

                        Log.d("TAG", "FCM registration token received");
                    }
                });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from dialogs and the settings screen; the guard
        // in startThreadToWait keeps navigation to one thread.
        populateDataAfterPermission();

        // POST_NOTIFICATIONS exists only from API 33. It is requested whenever it is not yet
        // granted, so each resume asks again until granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_PERMISSION_SETTING);
            }
        }
    }

    private void populateDataAfterPermission() {
        // Must be set before a LOG_DOWNLOAD result arrives, because onActionComplete deletes rows
        // through it.
        databaseHelper = ((FBReaderApplication) getApplicationContext()).getDatabaseHelper();
        ((FBReaderApplication) getApplicationContext()).setLanguage();

        // Runs before the wait thread starts, so the intent extras are read and notifications
        // cleared before any navigation.
        handleNotifications();
        ((FBReaderApplication) getApplicationContext()).callLogChapterData();
        // Device registration is triggered only when the application's check reports the messaging
        // service as not running.
        if (!((FBReaderApplication) getApplicationContext()).isFireBaseServiceRunning())
            ((FBReaderApplication) getApplicationContext()).manageDeviceRegistration();
        // Wait thread
        if (!RootUtil.isDeviceRooted()) {
            // On a rooted device no thread is started, so the activity never navigates and stays
            // behind the indefinite Snackbar.
            startThreadToWait();
        } else {
            Snackbar.make(rootLayout, "This app is not supported in rooted devices", Snackbar.LENGTH_INDEFINITE)
                    .show();
        }
    }

    /**
     * Acts only when a language name is saved, but builds the locale from the saved language code.
     * Two cases: with no user id and the dialog not yet visited, the language id is stored
     * locally. With a user id, the dialog visited and no stored id, the id is sent to the server
     * instead. Any other mix does nothing beyond setting the locale.
     */
    private void setLanguage() {
        if (!TextUtils.isEmpty(
                ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, ""))) {
            String selectedLang = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_CODE, "");
            Locale locale = new Locale(selectedLang);
            ((FBReaderApplication) getApplication()).setLocale(locale);

            String userId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_USER_ID, "");
            String languageId = Utils.getLanguageIdFromLanguageName(selectedLang);
            if (TextUtils.isEmpty(userId) && !(((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false))) {
                SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
                editor.putString(Constants.PREF_LANG_ID, languageId);
                // commit writes synchronously, so the value is on disk before the method returns.
                editor.commit();
            } else if (!TextUtils.isEmpty(userId) && ((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false)
                    && TextUtils.isEmpty(((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_ID, ""))) {
                registerLanguageId(userId, languageId);
            }

        }
    }

    /**
     * With no connection nothing is sent and no state changes.
     */
    private void registerLanguageId(String userId, String languageId) {
        if (Utils.isConnected(this)) {
            eLibraryEnum = ELibraryEnum.UPDATE_ANDROID_LAN_ID;
            WSRegisterLanguage wsRegisterLanguage = new WSRegisterLanguage();
            // Passes this activity as listener, so the reply lands in onActionComplete under
            // UPDATE_ANDROID_LAN_ID.
            BaseAsyncTask task = new BaseAsyncTask(getApplicationContext(),
                    getString(R.string.ws_method_registerlan), this, wsRegisterLanguage);
            // THREAD_POOL_EXECUTOR lets this request run in parallel with others instead of
            // queuing behind them on AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    wsRegisterLanguage.generateJSON(userId, languageId));
        }
    }

    /**
     * Reads the launch intent's extras. A missing bundle or a missing "type" leaves
     * isFromNotification false, and only the exact value "notification" sets it.
     */
    private void handleNotifications() {
        Utils.clearNotifications(getApplicationContext());
        // Check if we are started from a notification
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            String s = bun.getString("type");
            if (s != null) {
                if (s.equals("notification")) {
                    isFromNotification = true;
                    Log.d("Notification", "Comes From Notification");
                }
            }
        }

    }

    // Thread to wait while app is loading, then open the next screen. It starts once, however
    // often the screen resumes.
    private void startThreadToWait() {
        // onResume calls this on every resume, so returning here keeps a second thread from
        // navigating again.
        if (splashTread != null) {
            return;
        }
        splashTread = new Thread() {


            @Override
            public void run() {
                try {
                    // Each pass adds 100 to ms but sleeps 200 ms. For example, with splashTime
                    // 1800, the loop needs 18 passes, about 3.6 seconds of real time, and longer
                    // while paused is true.
                    while (splashActive && ms < (splashTime)) {
                        if (!paused)
                            ms = ms + 100;
                        // An interrupt during sleep throws into the catch, and the finally block
                        // still navigates.
                        sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Check if User Selected Language from List else Send
                    // him/her to ChooseLanguage Activity
                    String lang = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(
                            Constants.PREF_LANG, "");

                    // A "url" extra takes priority over the language check, so a notification link
                    // opens even before a language is chosen.
                    if (getIntent().hasExtra("url")) {
                        /**
                         * Launch WebviewnotificationActivity if URL is present in the intent.
                         */
                        Log.d("SplashActivity", "Opening WebviewnotificationActivity with URL: " + getIntent().getStringExtra("url"));
                        Intent webviewIntent = new Intent(
                                SplashActivity.this,
                                WebviewnotificationActivity.class);
                        webviewIntent.putExtra("url", getIntent().getStringExtra("url"));
                        // NEW_TASK plus CLEAR_TOP, followed by finish(), leaves the splash out of
                        // the back stack. The same pattern is used in all three branches.
                        webviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(webviewIntent);
                        finish();
                    } else if (TextUtils.isEmpty(lang)) {
                        Intent main = new Intent(SplashActivity.this,
                                LanguageActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SplashActivity.this.startActivity(main);
                        SplashActivity.this.finish();
                    } else {
                        // A saved language leads straight to the audience screen.
                        Intent main = new Intent(SplashActivity.this,
                                AudienceActivity.class);
                        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        SplashActivity.this.startActivity(main);
                        SplashActivity.this.finish();
                    }
                }
            }
        };
        splashTread.start();
    }

    /**
     * Sends pending chapter log ids to the server; a null or empty list sends nothing.
     */
    private void callLogChapterData() {
        List<String> chapterLogs = databaseHelper.getChapterLogData();
        if (chapterLogs != null && !chapterLogs.isEmpty()) {
            callChapterLog(chapterLogs);
        }
    }

    /**
     * Registers only while the sync flag is false and a device id is stored. A successful
     * REGISTER_DEVICE reply sets the flag, so later calls skip the request.
     */
    private void manageDeviceRegistration() {
        if (!((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DEVICE_SYNC, false)) {
            String deviceToken = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_DEVICE_ID, "");
            if (!TextUtils.isEmpty(deviceToken)) {
                sendRegistrationToServer(deviceToken);
            }
        }
    }

    private void sendRegistrationToServer(String regId) {
        callWSForRegisterDevice(regId);
    }

    private void callWSForRegisterDevice(String token) {
        if (Utils.isConnected(this)) {
            eLibraryEnum = ELibraryEnum.REGISTER_DEVICE;
            WSRegisterDevice wsRegisterDevice = new WSRegisterDevice();
            BaseAsyncTask task = new BaseAsyncTask(getApplicationContext(),
                    getString(R.string.ws_method_registerdevice), this, wsRegisterDevice);
            // Sends the id from Utils.getDeviceId along with the stored token.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    wsRegisterDevice.generateJSON(Utils.getDeviceId(getApplicationContext()), token));
        }
    }

    @Override
    public void onActionComplete(HashMap<String, Object> hashMap) {
        // eLibraryEnum must be set before any reply arrives, since a switch on a null enum throws
        // NullPointerException.
        switch (eLibraryEnum) {
            case REGISTER_DEVICE:
                // Status is compared as text, case-insensitively, with "true". The map must hold
                // "status", and "msg" when the status is not true, since toString() is called on
                // each.
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {
                    SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
                    editor.putBoolean(Constants.PREF_IS_DEVICE_SYNC, true);
                    editor.commit();
                    Log.d("TAGTAG", "Splash : Flag and DeviceId Successfully Stored...");

                } else
                    Log.d("TAG", hashMap.get("msg").toString());
                break;
            case LOG_DOWNLOAD:
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {
                    // The response is a comma-separated id list. For example, "12,15" splits into
                    // deleteChapterLog("12") then deleteChapterLog("15"), and an empty response
                    // deletes nothing.
                    String ids = (String) hashMap.get("response");
                    if (!TextUtils.isEmpty(ids)) {
                        String iDs[] = ids.split(",");
                        for (int i = 0; i < iDs.length; i++) {
                            databaseHelper.deleteChapterLog(iDs[i]);
                        }
                    }
                }
                break;
            case UPDATE_ANDROID_LAN_ID:

                // Only this case guards against a null map before reading "status".
                if (hashMap != null) {
                    if (hashMap.get("status").toString().equalsIgnoreCase("true")) {

                        SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
                        // On success the stored language id is written back as an empty string.
                        editor.putString(Constants.PREF_LANG_ID, "");
                        editor.commit();
                        Log.d("TAGTAG", "Stored!!");

                    } else {
                        Log.d("TAG", hashMap.get("msg").toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Errors are ignored here: no state is reset and nothing is shown.
     */
    @Override
    public void onError() {

    }

    /**
     * Disconnects are likewise ignored; pending flags such as the device sync flag stay unchanged.
     */
    @Override
    public void onNetworkDisconnect() {

    }

    /**
     * With no connection nothing is sent and the logs stay in the database for a later call.
     */
    public void callChapterLog(List<String> logs) {
        if (Utils.isConnected(this)) {
            eLibraryEnum = ELibraryEnum.LOG_DOWNLOAD;
            WSLogDownload wsLogDownload = new WSLogDownload();
            String audience_id = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, "");
            BaseAsyncTask task = new BaseAsyncTask(getApplicationContext(),
                    getString(R.string.ws_method_logdownload), this, wsLogDownload);
            // Logs are joined with commas, for example ["3","7"] becomes "3,7". The audience id is
            // sent as an empty string when none is saved.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    wsLogDownload.generateJSON(audience_id,
                            Utils.getDeviceId(this), Constants.APP_TYPE,
                            TextUtils.join(",", logs)));
        }
    }

    /**
     * Scans running services for one whose class name matches MyFirebaseMessagingService.
     * Integer.MAX_VALUE asks for every entry the system returns, and on API 26+ that list covers
     * only the caller's own services.
     */
    public static boolean isFireBaseServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyFirebaseMessagingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Three outcomes. If all three legacy permissions are granted, data loading proceeds. If the
     * system wants a rationale, a dialog explains it before asking again. Otherwise the app either
     * sends the user to settings or requests directly, based on a saved flag.
     */
    private void checkForPermissions() {

        // Checks the three legacy entries on every API level.
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
            //You already have the permission, just go ahead.
            proceedAfterPermission();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                //Show Information about why you need the permission

                String[] requiredPermissions = getRequiredPermissions();

                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getRequiredPermissionsText(requiredPermissions));
                builder.setPositiveButton(getString(R.string.label_grant_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // Asks again with the same request code, so the answer returns to
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SplashActivity.this, requiredPermissions, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.label_cancel_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves an Enable Snackbar to retry and still continues data
                        // loading without the permissions.
                        showMsg(ENABLE, getString(R.string.label_enable_permission));
                        populateDataAfterPermission();
                    }
                });
                alertDialog=builder.show();
            } else {
                // The flag is written under the permission's name by onRequestPermissionsResult.
                // It being true while no rationale is wanted means an earlier request was denied
                // permanently, so only the settings screen can grant it.
                if (((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(permissionsRequired[0], false)) {
                    //Previously Permission Request was cancelled with 'Dont Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission

                    builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setMessage(getRequiredPermissionsText(getRequiredPermissions()));
                    builder.setPositiveButton(getString(R.string.label_grant_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens this app's details page in system settings; returning delivers
                            // REQUEST_PERMISSION_SETTING to onActivityResult.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.label_cancel_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showMsg(ENABLE, getString(R.string.label_enable_permission));
                            populateDataAfterPermission();
                        }
                    });
                    alertDialog=builder.show();
                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(this, getRequiredPermissions(), PERMISSION_CALLBACK_CONSTANT);
                }
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Writes the asked-before flag first, on every answer, so the next checkForPermissions can
        // detect a permanent denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;

            SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
            editor.putBoolean(permissionsRequired[0], true);
            editor.commit();
            // The outcome is decided by re-checking the current grants rather than reading
            // grantResults. An empty array means nothing is missing.
            String[] requiredPermissions = getRequiredPermissions();

            //if all are granted
            if (requiredPermissions.length <= 0) {
                allgranted = true;
            } else {
                allgranted = false;
            }

            if (allgranted) {
                // Everything granted continues straight to data loading.
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {

                //Show Information about why you need the permission
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage(getRequiredPermissionsText(requiredPermissions));
                builder.setPositiveButton(getString(R.string.label_grant_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Reuses the array captured above, asking only for what was still missing
                        // at callback time.
                        ActivityCompat.requestPermissions(SplashActivity.this, requiredPermissions, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(getString(R.string.label_cancel_permission), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMsg(ENABLE, getString(R.string.label_enable_permission));
                        populateDataAfterPermission();
                    }
                });
                alertDialog=builder.show();
            } else {

                // No rationale after a denial means the user chose not to be asked again. The
                // Snackbar offers a retry and loading goes on regardless.
                showMsg(ENABLE, getString(R.string.label_enable_permission));
                populateDataAfterPermission();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after returning from the app-details screen. Grants made there are detected by
        // re-checking the legacy list.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                proceedAfterPermission();
            } else if (!alertDialog.isShowing()) {
                showMsg(ENABLE, getString(R.string.label_enable_permission));
                populateDataAfterPermission();
            }
        }

    }

    /**
     * Granted and denied paths both end in populateDataAfterPermission.
     */
    private void proceedAfterPermission() {
        populateDataAfterPermission();
    }

    /**
     * Picks the list by API level and keeps only the permissions not yet granted. An empty result
     * means everything is granted.
     */
    private String[] getRequiredPermissions() {
        String[] requiredPermissions = null;

        List<String> requiredPermissionsList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (int i = 0; i < permissionsRequired_latest.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permissionsRequired_latest[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissionsList.add(permissionsRequired_latest[i]);
                }
            }

        } else {
            for (int i = 0; i < permissionsRequired.length; i++) {
                if (ActivityCompat.checkSelfPermission(this, permissionsRequired[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissionsList.add(permissionsRequired[i]);
                }
            }

        }

        // Copies the list into an array of exact size, in the same order as the source list.
        requiredPermissions = new String[requiredPermissionsList.size()];

        for (int i = 0; i < requiredPermissionsList.size(); i++) {
            requiredPermissions[i] = requiredPermissionsList.get(i);
        }

        return requiredPermissions;
    }

    /**
     * Builds the dialog text. If any missing permission equals one of the two legacy storage
     * entries, " <storage> <and>" is appended once. The text is then cut before its last space and
     * " <permissions>" is added. With strings such as "This app needs", "storage", "and" and
     * "permissions", this yields "This app needs storage and", then "This app needs storage", then
     * "This app needs storage permissions". With no match, the last word of the base text is
     * dropped instead.
     */
    private String getRequiredPermissionsText(String[] requiredPermissions) {
        String permissionsText = getString(R.string.label_this_app_needs);

        for (int i = 0; i < requiredPermissions.length; i++) {
            // API 33 media permissions never equal these legacy names, so on those versions the
            // storage label is not added.
            if (requiredPermissions[i].equals(permissionsRequired[0]) ||
                    requiredPermissions[i].equals(permissionsRequired[1])) {
                permissionsText += " " + getString(R.string.label_storage) + " " + getString(R.string.label_and);
                break;
            }

        }

        // The text must contain a space; lastIndexOf returning -1 would make substring throw
        // StringIndexOutOfBoundsException.
        String lastAnd = permissionsText.substring(0, permissionsText.lastIndexOf(" "));
        permissionsText = lastAnd + " " + getString(R.string.label_permissions);

        return permissionsText;
    }

    /**
     * The Snackbar stays until dismissed, and its action re-enters checkForPermissions, which
     * makes the retry loop of the permission flow.
     */
    private void showMsg(String enable, String message) {
        Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkForPermissions();
                    }
                })
                .show();
    }

    /**
     * Sets the process default locale and the resource configuration, hands the locale to the
     * application, then starts the audience screen without finishing this one. It returns true in
     * every case.
     */
    private boolean updateResources(Context context, String language) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        ((FBReaderApplication) getApplication()).setLocale(locale);
        startActivity(new Intent(SplashActivity.this, AudienceActivity.class));

        return true;
    }

}
