/*
 * Lets the user pick one of four audiences and sends them on. Each row tap reapplies the saved
 * language, sets an audience code from "1" to "4" and logs an analytics event. A first-time user
 * then goes to EditProfileActivity when online, and a returning one goes straight to HomeActivity.
 * The PREF_IS_DIALOG_VISITED flag, written by the signup dialog, decides that routing and whether
 * the edit-profile menu item shows. On create and on every resume, the installed version name is
 * compared with a fetched one, and an update dialog appears when they differ. A class-list web
 * call feeds the signup dialog.
 */
package in.gov.calvidex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.R;
import in.gov.calvidex.adapter.EditProfileSpnAdapter;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.chatbot_ai.ChatbotActivity;
import in.gov.calvidex.constants.AnalyticsConstants;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.database.DatabaseHelper;
import in.gov.calvidex.database.NotificationDatabaseHelper;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.updateversion.UpdateChecker;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSGetAllClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * Lets the user choose the audience type (student, parent, teacher, educator).
 */
public class AudienceActivity extends BaseActivity implements WSActionListener {

    private TextView tvAudName;
    /**
     * onButtonClicked sets lable and audienceName to the same localized string; standardId and
     * standard are filled from the signup spinner.
     */
    private String standardId, standard, lable, audienceName;
    private ArrayList<ClassLangModel> arrListClass;
    /**
     * audience stays "" until a row is tapped; showSignupDialog compares it with "2", "3" and "4"
     * to hide form sections.
     */
    private String audience = "", lang = "";
    /**
     * Records which web-service call was started, so onActionComplete knows how to read the
     * result.
     */
    private ELibraryEnum eLibraryEnum;
    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private DatabaseHelper dbHelper;
    private LinearLayout lnStandard, lnSchool;
    private Locale myLocale;
    private MenuItem menuEditProfile;
    /**
     * The last update dialog built, kept so that later calls can tell whether it is still on
     * screen.
     */
    private Dialog updateDialog;

    /**
     * Drives the toolbar badge: updateBadgeCount shows it only when this is above zero.
     */
    private int notificationCount = 0;
    private AppUpdateManager appUpdateManager;
    private static final String LATEST_VERSION = "3.0.25";
    private int audienceId;
    private FloatingActionButton fabChat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audience);
        // onResume repeats this check, so on first launch it runs twice; the isShowing guard in
        // showCustomUpdateDialog stops the second result from stacking another dialog.
        checkForUpdate(AudienceActivity.this);
        setToolbar().setTitle(getString(R.string.app_name));
        tvAudName = findViewById(R.id.text_students);

        // The application's shared database helper; onActionComplete later stores fetched classes
        // through it.
        dbHelper = ((FBReaderApplication) getApplication()).getDatabaseHelper();

        fabChat = findViewById(R.id.fragment_mycollection_btn_chat);
        // The chat button starts hidden, though its listener below still opens ChatbotActivity if
        // the button is made visible.
        fabChat.setVisibility(View.GONE);

        // This local dbHelper shadows the field; try-with-resources closes the notification helper
        // as soon as markAllAsRead returns.
        try (NotificationDatabaseHelper dbHelper = new NotificationDatabaseHelper(this)) {
            dbHelper.markAllAsRead(this);
        }
        // Broadcasts a count of 0 under the action UPDATE_NOTIFICATION_COUNT, so any registered
        // receiver can reset its badge.
        Intent intent = new Intent("UPDATE_NOTIFICATION_COUNT");
        intent.putExtra("count", 0);
        sendBroadcast(intent);

        fabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AudienceActivity.this, ChatbotActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Reads versionName for this app's own package; if the package lookup fails, it returns
     * "0.0.0" instead.
     */
    public String getInstalledVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0.0";
        }
    }

    /**
     * Uses plain string inequality, so any difference shows the dialog, whether the fetched
     * version is older or newer. Example: installed "3.0.24" with fetched "3.0.25" shows it, while
     * a fetched "0.0.0" never does.
     */
    public void checkForUpdate(Context context) {
        String installedVersion = getInstalledVersion(context);

        // The captured Context is the activity itself, so the dialog opens over this screen
        // whenever UpdateChecker delivers a value.
        UpdateChecker.fetchLatestVersion(latestVersion -> {
            Log.d("UpdateCheck", "Installed: " + installedVersion + ", Latest: " + latestVersion);

            if (!"0.0.0".equals(latestVersion) && !installedVersion.equals(latestVersion)) {
                showCustomUpdateDialog(context);
            }
        });
    }

    /**
     * Builds a title-less dialog from dialog_update with a transparent window background, so only
     * the layout's own shape shows. "Update now" opens the store page and leaves the dialog up;
     * "Later" records the choice and dismisses it.
     */
    public void showCustomUpdateDialog(Context context) {
        // One dialog at a time: a resume while it is still up shows no second one.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        // Stored in updateDialog before it is shown, so the guard above sees it on the next call.
        Dialog dialog = updateDialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false); // Mandatory: force select option

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView message = dialog.findViewById(R.id.dialog_message);
        Button updateNow = dialog.findViewById(R.id.btn_update_now);
        Button updateLater = dialog.findViewById(R.id.btn_update_later);

        updateNow.setOnClickListener(v -> {
            String pkgName = context.getPackageName();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkgName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
            }
        });

        // Saves update_later=true in the private UpdatePrefs file with apply(), which writes in
        // the background, then closes the dialog.
        updateLater.setOnClickListener(v -> {
            context.getSharedPreferences("UpdatePrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("update_later", true)
                    .apply();
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Each case reapplies the saved language before calling getString, so lable and audienceName
     * come out in that language. It then sets audience to "1" for students, "2" for parents, "3"
     * for teachers or "4" for educators, and logs the matching analytics event.
     */
    public void onButtonClicked(View v) {
        String languageCode = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_CODE, "");
        // An id matching no case leaves audience and the labels as they were, and the routing
        // below still runs with them.
        switch (v.getId()) {
            case R.id.activity_category_rl_stud:
                updateResources(this, languageCode);
                lable = getString(R.string.activity_audience_lable_students);
                audienceName = getString(R.string.activity_audience_lable_students);
                audience = "1";
                ((FBReaderApplication) getApplicationContext()).trackEvent(AnalyticsConstants.CATEGORY_AUDIENCE_STUDENT, AnalyticsConstants.ACTION_VIEWS, AnalyticsConstants.LABEL_CATEGORY_AUDIENCE_STUDENT);
                break;
            case R.id.activity_category_rl_paren:
                updateResources(this, languageCode);
                lable = getString(R.string.activity_audience_lable_parents);
                audienceName = getString(R.string.activity_audience_lable_parents);
                audience = "2";
                ((FBReaderApplication) getApplicationContext()).trackEvent(AnalyticsConstants.CATEGORY_AUDIENCE_PARENTS, AnalyticsConstants.ACTION_VIEWS, AnalyticsConstants.LABEL_CATEGORY_AUDIENCE_PARENTS);
                break;
            case R.id.activity_category_rl_teach:
                updateResources(this, languageCode);
                lable = getString(R.string.activity_audience_lable_teachers);
                audienceName = getString(R.string.activity_audience_lable_teachers);
                audience = "3";
                ((FBReaderApplication) getApplicationContext()).trackEvent(AnalyticsConstants.CATEGORY_AUDIENCE_TEACHER, AnalyticsConstants.ACTION_VIEWS, AnalyticsConstants.LABEL_CATEGORY_AUDIENCE_TEACHER);
                break;
            case R.id.activity_category_rl_educ:
                updateResources(this, languageCode);
                lable = getString(R.string.activity_audience_lable_educators);
                audienceName = getString(R.string.activity_audience_lable_educators);
                audience = "4";
                ((FBReaderApplication) getApplicationContext()).trackEvent(AnalyticsConstants.CATEGORY_AUDIENCE_EDUCATORS, AnalyticsConstants.ACTION_VIEWS, AnalyticsConstants.LABEL_CATEGORY_AUDIENCE_EDUCATORS);
                break;
        }

        boolean isDialogVisited = ((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false);

        // First-time users go to EditProfileActivity for a result with request code 1212, carrying
        // the audience name, audience code and "TypeFresh". When offline they only get a toast and
        // stay here.
        if (isDialogVisited == false) {
            if (Utils.isConnected(this)) {
                Intent intent = new Intent(AudienceActivity.this, EditProfileActivity.class);
                intent.putExtra("audienceName", audienceName);
                intent.putExtra("audienceId", audience);
                intent.putExtra("navigationType", "TypeFresh");
                startActivityForResult(intent, 1212);
            } else {
                Utils.displayToast(this, getString(R.string.msg_no_connection));
            }
        } else {
            // Returning users skip the profile screen; only the audience code travels to
            // HomeActivity.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(Constants.PREF_AUDIENCE, audience);
            startActivity(intent);
        }

    }

    /**
     * Builds a Locale from the saved code and makes it the JVM default. It then writes that Locale
     * into this context's resource configuration and hands it to the application. Callers ignore
     * the result, which is always true.
     */
    private boolean updateResources(Context context, String language) {
        myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // updateConfiguration changes these Resources in place, so getString calls made after it
        // resolve in the new locale.
        res.updateConfiguration(conf, res.getDisplayMetrics());
        ((FBReaderApplication) getApplication()).setLocale(myLocale);
        return true;
    }

    // call web service to get all standards
    private void callWSCForClass() {
        // Set before the task starts, so onActionComplete reads the result as a class list.
        eLibraryEnum = ELibraryEnum.GET_ALL_CLASS;
        WSGetAllClass wsgac = new WSGetAllClass();
        // The request body comes from WSGetAllClass.generateJSON; this activity is passed as the
        // listener, so the result comes back through onActionComplete.
        new BaseAsyncTask(this, getString(R.string.ws_method_getallclasses), this, wsgac).execute(new RequestBody[]{wsgac.generateJSON()});
    }

    /**
     * Shows a full-screen, cancellable signup form whose sections follow the audience code.
     * Parents ("2") and educators ("4") see only the name field, teachers ("3") also see school,
     * and students ("1") see name, school and standard.
     */
    public void showSignupDialog(final Activity mActivity, ArrayList<ClassLangModel> arrListClass) {
        final Dialog dialog = new Dialog(mActivity, R.style.ThemeDialogAlert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_signup);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);
        dialog.show();
        lnSchool = dialog.findViewById(R.id.dialog_signup_ln_school);
        lnStandard = dialog.findViewById(R.id.dialog_signup_ln_standard);
        if (audience.equalsIgnoreCase("2") || audience.equalsIgnoreCase("4")) {
            lnSchool.setVisibility(View.GONE);
            lnStandard.setVisibility(View.GONE);
        } else if (audience.equalsIgnoreCase("3")) {
            lnStandard.setVisibility(View.GONE);
        }

        TextView txtHeader = dialog.findViewById(R.id.dialog_signup_txt_header);
        txtHeader.setText(lable);
        final EditText edtName = dialog.findViewById(R.id.dialog_signup_edt_name);
        final EditText edtSchool = dialog.findViewById(R.id.dialog_signup_edt_school);
        final Spinner spnrStandard = dialog.findViewById(R.id.dialog_signup_spnr_stand);
        EditProfileSpnAdapter adapter = new EditProfileSpnAdapter(mActivity, arrListClass, 0);
        spnrStandard.setAdapter(adapter);
        spnrStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen class's id and standard into fields that the save button
                // reads; until an item is selected, both keep their earlier values, null at first.
                standardId = arrListClass.get(position).getId();
                standard = arrListClass.get(position).getStandard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        FloatingActionButton fabSave = dialog.findViewById(R.id.dialog_signup_btn_save);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the name first, then the standard (only if its row is visible), then the
                // school (only if its row is visible); the first failure shows a hint error or
                // toast and saves nothing. The name is trimmed, but the school is stored as typed.
                SharedPreferences.Editor editor = ((FBReaderApplication) mActivity.getApplication()).getSharedPreferences().edit();
                if (Utils.isEmpty(edtName)) {
                    edtName.setError(edtName.getHint());
                } else if (Utils.isBlank(spnrStandard) && lnStandard.getVisibility() == View.VISIBLE) {
                    Utils.displayToast(mActivity, "Please select standard");
                } else if (Utils.isEmpty(edtSchool) && lnSchool.getVisibility() == View.VISIBLE) {
                    edtSchool.setError(edtSchool.getHint());
                } else {
                    editor.putString(Constants.PREF_OTHER_STAND_ID, standardId);
                    editor.putString(Constants.PREF_STANDARD, standard);
                    editor.putString(Constants.PREF_NAME, edtName.getText().toString().trim());
                    editor.putString(Constants.PREF_SCHOOL, edtSchool.getText().toString());
                    editor.putString(Constants.PREF_AUDIENCE, audience);
                    // This flag later routes row taps straight to HomeActivity and makes the
                    // edit-profile menu item visible.
                    editor.putBoolean(Constants.PREF_IS_DIALOG_VISITED, true);
                    // commit() writes synchronously, so the flag is on disk before HomeActivity
                    // starts and this screen finishes.
                    editor.commit();
                    dialog.dismiss();
                    Intent intent = new Intent(mActivity, HomeActivity.class);
                    intent.putExtra(Constants.PREF_AUDIENCE, audience);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onError() {

    }

    @Override
    public void onNetworkDisconnect() {

    }

    /**
     * Only GET_ALL_CLASS is handled. The list under "responseclass" is cached in the database when
     * it is non-empty, and the signup dialog opens with it either way.
     */
    @Override
    public void onActionComplete(HashMap<String, Object> output) {

        // eLibraryEnum must be set before any result arrives, since switching on a null enum
        // throws NullPointerException.
        switch (eLibraryEnum) {
            case GET_ALL_CLASS:
                arrListClass = (ArrayList<ClassLangModel>) output.get("responseclass");
                if (arrListClass != null && arrListClass.size() > 0) {
                    dbHelper.insertClassData(arrListClass);
                }
                showSignupDialog(this, arrListClass);
                break;
        }
    }

    /**
     * The first press arms the flag and shows a toast; a second press within 2000 ms calls super,
     * which closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.label_press_again_to_exit), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Inflates menu_audience, sets the edit-profile item from the visited flag and wires the
     * notification item's custom action view. The badge is first made visible, then
     * updateBadgeCount hides it again when the count is zero.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audience, menu);

        menuEditProfile = menu.findItem(R.id.action_profile);
        enableEditProfileMenu();

        MenuItem menuItem = menu.findItem(R.id.action_notifications);
        View actionView = menuItem.getActionView();

        TextView tvBadge = actionView.findViewById(R.id.notification_badge);

        tvBadge.setVisibility(View.VISIBLE);
        updateBadgeCount(tvBadge);

        // A custom action view takes the taps itself, so its click is forwarded to
        // onOptionsItemSelected for the same item.
        actionView.setOnClickListener(v -> {
            onOptionsItemSelected(menuItem);
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the edit-profile item only after signup has been saved. Any exception is printed, and
     * the item is left as it was.
     */
    private void enableEditProfileMenu() {
        try {
            boolean isDialogVisited = ((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false);

            if (isDialogVisited == true && menuEditProfile != null) {
                menuEditProfile.setVisible(true);
            } else {
                menuEditProfile.setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive count is shown as text; zero or a negative count hides the badge.
     */
    private void updateBadgeCount(TextView tvBadge) {
        if (notificationCount > 0) {
            tvBadge.setText(String.valueOf(notificationCount));
            tvBadge.setVisibility(View.VISIBLE);
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }


    /**
     * Reapplies the saved language each time the screen returns, so a language changed on another
     * screen takes effect here, and repeats the update check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String languageCode = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_CODE, "");
        updateResources(this, languageCode);

        checkForUpdate(AudienceActivity.this);

    }
}
