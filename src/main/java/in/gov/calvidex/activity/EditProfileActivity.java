/*
 * Lets a user view and edit a reading profile: the audience, a display name, a school, and a
 * publisher choice of either NCERT or other, with chained spinners for state, publisher, class and
 * language. onCreate binds the views and listeners and restores saved values from the
 * application's SharedPreferences. It then fetches the profile option tree from a web service or,
 * when offline or on error, parses the last cached JSON copy of it. Once the tree is loaded,
 * checking a publisher radio button fills the first spinner of that branch, and each spinner
 * selection refills the list below it. Saving checks the form, posts an AddUserProfileModel and,
 * on success, stores the returned user id and the chosen ids before moving to the next screen.
 */
package in.gov.calvidex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import in.gov.calvidex.R;
import in.gov.calvidex.adapter.UserProfileClasssAdapter;
import in.gov.calvidex.adapter.UserProfileLanguageAdapter;
import in.gov.calvidex.adapter.UserProfilePublisherAdapter;
import in.gov.calvidex.adapter.UserProfileStateAdapter;
import in.gov.calvidex.async.BaseAsyncTask;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.constants.ELibraryEnum;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.model.AddUserProfileModel;
import in.gov.calvidex.model.UserProfileClassModel;
import in.gov.calvidex.model.UserProfileLanguageModel;
import in.gov.calvidex.model.UserProfilePublisherModel;
import in.gov.calvidex.model.UserProfileResponseModel;
import in.gov.calvidex.model.UserProfileStateModel;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WSAddUserProfileDetails;
import in.gov.calvidex.webservice.WSGetUserProfileDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

/**
 * Serves as the WSActionListener for both of its web requests. The eLibraryEnum field tells the
 * shared callbacks which request has finished.
 */
public class EditProfileActivity extends BaseActivity implements WSActionListener {

    /**
     * Each adapter wraps one of the list fields below. Listeners clear and refill those same list
     * objects and then call notifyDataSetChanged, so the lists must never be replaced with new
     * instances.
     */
    private UserProfileStateAdapter userProfileStateAdapter;
    private UserProfilePublisherAdapter userProfilePublisherAdapter;
    private UserProfileClasssAdapter userProfileClasssAdapter;
    private UserProfileLanguageAdapter userProfileLanguageAdapter;
    private UserProfileClasssAdapter userProfileNcertClasssAdapter;
    private UserProfileLanguageAdapter userProfileNcertLanguageAdapter;

    /**
     * Option tree from the server or from the cached JSON. It stays null until a fetch succeeds or
     * a cached copy parses, and while it is null the spinners hold only their placeholder rows.
     */
    private UserProfileResponseModel userProfileResponseModels;
    private List<UserProfileStateModel> userProfileStateModels;
    private List<UserProfilePublisherModel> userProfilePublisherModels;
    private List<UserProfileClassModel> userProfileClassModels;
    private List<UserProfileLanguageModel> userProfileLanguageModels;
    private List<UserProfileClassModel> userProfileNcertClassModels;
    private List<UserProfileLanguageModel> userProfileNcertLanguageModels;

    private Spinner spnStates;
    private Spinner spnPublisher;
    private Spinner spnClass;
    private Spinner spnLan;
    private Spinner spnNcertClass;
    private Spinner spnNcertLan;
    private LinearLayout llState;
    private LinearLayout llPublisher;
    private LinearLayout llClass;
    private LinearLayout llLanguage;
    private LinearLayout llNcert;
    private LinearLayout llSchool;
    private LinearLayout llOthers;
    private LinearLayout llNcertClass;
    private LinearLayout llNcertLanguage;
    private TextView tvAudName;
    private EditText edtUserDisplayName;
    private EditText edtUserSchoolName;
    private RadioGroup rgPublisher;
    private FloatingActionButton btnSave;

    /**
     * Ids of the current or saved selection for each spinner. They are read from preferences at
     * start, restore the first selection of each list, and are overwritten by every later spinner
     * pick.
     */
    private String prefOtherStateId = "";
    private String prefOtherPublisherId = "";
    private String prefOtherClassId = "";
    private String prefOtherLanguageId = "";
    private String prefNcertLanguageId = "";
    private String prefNcertClassId = "";
    /**
     * True until a spinner list has been filled once. The first fill selects the saved id; every
     * later fill, caused by a change higher up the chain, resets the spinner to its placeholder at
     * index 0.
     */
    private boolean isFirstPrefOtherState = true;
    private boolean isFirstPrefOtherPub = true;
    private boolean isFirstPrefOtherClass = true;
    private boolean isFirstPrefOtherLan = true;
    private boolean isFirstPrefNcertClass = true;
    private boolean isFirstPrefNcertLan = true;
    private String audienceName;
    private String audienceId;
    private String navigationType = "";
    private String publisherType = "";
    /**
     * Ids that are sent in the save request. A branch that is not chosen, or a spinner that
     * Utils.isBlank flags, is sent as "0".
     */
    private String tempStateId = "0";
    private String tempPubId = "0";
    private String tempClassId = "0";
    private String tempLanId = "0";

    /**
     * Kind of the most recent web request. It is set just before each request is executed and read
     * by onActionComplete and onError, so only the latest request is tracked.
     */
    private ELibraryEnum eLibraryEnum;
    final BookCollectionShadow myCollection = new BookCollectionShadow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData must find the views before loadData writes into them, and
        // getIntentExtras must run first because setAudience reads audienceId and navigationType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setToolbar();
        setDisplayUpHome();
        setTitle(getString(R.string.menu_profile));
        getIntentExtras();
        initData();
        loadData();
    }

    private void getIntentExtras() {
        // Without extras, audienceId and navigationType keep their field defaults; only
        // navigationType has one, the empty string.
        if (getIntent() != null && getIntent().getExtras() != null) {
            audienceName = getIntent().getStringExtra("audienceName");
            audienceId = getIntent().getStringExtra("audienceId");
            navigationType = getIntent().getStringExtra("navigationType");
        }
    }

    private void loadData() {
        // The text fields and saved ids are filled before any network work starts. The spinner
        // lists themselves fill only after the option tree arrives and setPublisherType checks a
        // radio button.
        setAudience();
        setUserDisplayName();
        setUserSchoolName();
        setIdsForSpinner();

        // Online, the tree comes through onActionComplete, or through onError, which falls back to
        // the cache. Offline, the cache is read at once.
        if (Utils.isConnected(EditProfileActivity.this)) {
            callGetUserProfileDetails();
        } else {
            loadUserProfileJsonResponse();
        }
    }

    private void loadUserProfileJsonResponse() {
        // Returns the JSON that saveProfileJson stored after the last successful fetch, or "" if
        // there has never been one.
        String responseJson = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_PROFILE_JSON, "");
        // With no cached JSON, the model keeps its current value, which is null on first launch.
        // The two calls below still run, so the radio button is checked and its branch shows only
        // placeholder rows.
        if (!TextUtils.isEmpty(responseJson)) {
            // An anonymous TypeToken subclass gives Gson the full target type to build the model
            // from.
            Type answerType = new TypeToken<UserProfileResponseModel>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            userProfileResponseModels = gson.fromJson(responseJson, answerType);
        }
        // initClassId must run after the model is set, because it looks up class names in the
        // NCERT list. It must also run before setPublisherType, because checking the NCERT button
        // reads prefNcertClassId.
        initClassId();
        setPublisherType();
    }

    private void setIdsForSpinner() {
        // An empty string means nothing is saved for that spinner. The isFirst checks then skip
        // restoring it, and the list starts at its placeholder.
        prefOtherStateId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_OTHER_STATE_ID, "");
        prefOtherPublisherId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_OTHER_PUBLISHER_ID, "");
        prefOtherClassId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_OTHER_STAND_ID, "");
        prefOtherLanguageId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_OTHER_LANG_ID, "");
        prefNcertLanguageId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_NCERT_LANG_ID, "");
        prefNcertClassId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_NCERT_STAND_ID, "");
    }

    private void initClassId() {
        // PREF_IS_DIALOG_VISITED is set to true only by saveData.
        Boolean isVisitedFirstTime = ((FBReaderApplication) getApplication()).getSharedPreferences().getBoolean(Constants.PREF_IS_DIALOG_VISITED, false);
        String prefStd = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_STANDARD, "");

        // The class name saved under pref_std becomes an NCERT class id only while
        // pref_is_dialog_visited is false, that is, before any profile save. The name is then
        // blanked so this happens once. If the NCERT list is not loaded, the lookup yields "" and
        // the name is kept for a later visit.
        if (!isVisitedFirstTime && !TextUtils.isEmpty(prefStd)) {
            String classId = getClassIdFromClassName(((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_STANDARD, ""));

            prefNcertClassId = classId;

            if (!TextUtils.isEmpty(classId)) {
                SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
                editor.putString(Constants.PREF_STANDARD, "");
                editor.commit();
            }
        }
    }

    private String getClassIdFromClassName(String className) {
        // Linear search with exact, case-sensitive name matching that returns the first match.
        // When the list is missing or empty, or no name matches, the result is "".
        if (userProfileResponseModels != null && userProfileResponseModels.getNcertList() != null && !userProfileResponseModels.getNcertList().isEmpty()) {
            for (int index = 0; index < userProfileResponseModels.getNcertList().size(); index++) {
                if (userProfileResponseModels.getNcertList().get(index).getClassName().equals(className)) {
                    return userProfileResponseModels.getNcertList().get(index).getClassId();
                }
            }
        }

        return "";
    }

    private void setPublisherType() {
        // An empty saved type, as on a first visit, defaults to NCERT below.
        publisherType = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_TYPE, "");

        if (TextUtils.isEmpty(publisherType))
            publisherType = Constants.PUBLISHER_TYPE_NCERT;

        // Buttons are picked by child index, with 0 for NCERT and 1 for others, so the layout
        // order of rg_publisher must match. Checking a button fires the RadioGroup listener, and
        // that listener fills the spinners. A saved type that matches neither constant checks no
        // button.
        if (publisherType.equals(Constants.PUBLISHER_TYPE_NCERT)) {
            RadioButton rbNcert = (RadioButton) rgPublisher.getChildAt(0);
            rbNcert.setChecked(true);
        } else if (publisherType.equals(Constants.PUBLISHER_TYPE_OTHERS)) {
            RadioButton rbOthers = (RadioButton) rgPublisher.getChildAt(1);
            rbOthers.setChecked(true);
        }
    }

    private void setUserDisplayName() {
        String prefName = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_NAME, "");
        // An empty saved name leaves the field as the layout defines it, so the hint still shows.
        if (!TextUtils.isEmpty(prefName))
            edtUserDisplayName.setText(prefName);
    }

    private void setUserSchoolName() {
        String prefSchool = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_SCHOOL, "");
        if (!TextUtils.isEmpty(prefSchool))
            edtUserSchoolName.setText(prefSchool);
    }

    private void setAudience() {

        // For a fresh navigation the audience comes from the intent extra. For every other
        // navigationType it is the one saved in preferences, and the extra is ignored.
        if (!navigationType.equals("TypeFresh"))
            audienceId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_AUDIENCE, "");

        // Ids "1" to "4" map to localized labels. Any other id shows the audienceName extra as
        // given, and that is null when the extra is absent.
        if (audienceId.equals("1"))
            tvAudName.setText(getString(R.string.activity_audience_lable_students));
        else if (audienceId.equals("2"))
            tvAudName.setText(getString(R.string.activity_audience_lable_parents));
        else if (audienceId.equals("3"))
            tvAudName.setText(getString(R.string.activity_audience_lable_teachers));
        else if (audienceId.equals("4"))
            tvAudName.setText(getString(R.string.activity_audience_lable_educators));
        else
            tvAudName.setText(audienceName);
    }

    private void initData() {

        // Keeps the keyboard hidden when the screen opens, even though a text field may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        tvAudName = findViewById(R.id.activity_edit_profile_aud_name);
        edtUserDisplayName = findViewById(R.id.dialog_signup_edt_name);
        edtUserSchoolName = findViewById(R.id.dialog_signup_edt_school);
        spnStates = findViewById(R.id.dialog_signup_spnr_state);
        spnPublisher = findViewById(R.id.dialog_signup_spnr_publisher);
        spnClass = findViewById(R.id.dialog_signup_spnr_stand);
        spnLan = findViewById(R.id.dialog_signup_spnr_language);
        spnNcertClass = findViewById(R.id.dialog_signup_spnr_ncert_stand);
        spnNcertLan = findViewById(R.id.dialog_signup_spnr_ncert_language);
        llState = findViewById(R.id.dialog_signup_ln_state);
        llPublisher = findViewById(R.id.dialog_signup_ln_publisher);
        llClass = findViewById(R.id.dialog_signup_ln_standard);
        llLanguage = findViewById(R.id.dialog_signup_ln_language);
        llSchool = findViewById(R.id.dialog_signup_ln_school);
        llNcertClass = findViewById(R.id.dialog_signup_ln_ncert_standard);
        llNcertLanguage = findViewById(R.id.dialog_signup_ln_ncert_language);
        llNcert = findViewById(R.id.ll_ncert);
        llOthers = findViewById(R.id.ll_others);
        btnSave = findViewById(R.id.dialog_signup_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUserProfile();
            }
        });

        // The list instances must exist before the adapters are built, because each adapter is
        // constructed over its list and the listeners later change these same objects.
        userProfileStateModels = new ArrayList<UserProfileStateModel>();
        userProfilePublisherModels = new ArrayList<UserProfilePublisherModel>();
        userProfileClassModels = new ArrayList<UserProfileClassModel>();
        userProfileLanguageModels = new ArrayList<UserProfileLanguageModel>();
        userProfileNcertLanguageModels = new ArrayList<UserProfileLanguageModel>();
        userProfileNcertClassModels = new ArrayList<UserProfileClassModel>();

        userProfileStateAdapter = new UserProfileStateAdapter(this, userProfileStateModels);
        spnStates.setAdapter(userProfileStateAdapter);

        userProfilePublisherAdapter = new UserProfilePublisherAdapter(this, userProfilePublisherModels);
        spnPublisher.setAdapter(userProfilePublisherAdapter);

        userProfileClasssAdapter = new UserProfileClasssAdapter(this, userProfileClassModels);
        spnClass.setAdapter(userProfileClasssAdapter);

        userProfileLanguageAdapter = new UserProfileLanguageAdapter(this, userProfileLanguageModels);
        spnLan.setAdapter(userProfileLanguageAdapter);

        userProfileNcertLanguageAdapter = new UserProfileLanguageAdapter(this, userProfileNcertLanguageModels);
        spnNcertLan.setAdapter(userProfileNcertLanguageAdapter);

        userProfileNcertClasssAdapter = new UserProfileClasssAdapter(this, userProfileNcertClassModels);
        spnNcertClass.setAdapter(userProfileNcertClasssAdapter);

        // Others branch chain: picking a state fills the publisher list from that state's nested
        // models. The setSelection call at the end then triggers the publisher listener, which
        // fills classes, and so on down to language.
        spnStates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserProfileStateModel stateModel = (UserProfileStateModel) adapterView.getAdapter().getItem(i);
                prefOtherStateId = stateModel.getStateId();

                // Selecting the "-1" placeholder, whose nested list is null, leaves the publisher
                // list with only its own placeholder.
                if (stateModel.getUserProfilePublisherModels() != null && !stateModel.getUserProfilePublisherModels().isEmpty()) {
                    userProfilePublisherModels.clear();
                    userProfilePublisherAdapter.notifyDataSetChanged();
                    userProfilePublisherModels.addAll(stateModel.getUserProfilePublisherModels());
                } else {
                    userProfilePublisherModels.clear();
                }

                // A placeholder with id "-1" is put at index 0 of every refilled list. Index 0 is
                // where the position lookups fall back to and where later refills reset the
                // selection.
                userProfilePublisherModels.add(0, new UserProfilePublisherModel("-1", getString(R.string.exp_select_publisher), null));
                userProfilePublisherAdapter.notifyDataSetChanged();

                // Example: saved publisher "12" and list ["-1","7","12"]. The first fill selects
                // position 2, and any later state change selects 0.
                if (!TextUtils.isEmpty(prefOtherPublisherId) && isFirstPrefOtherPub) {
                    spnPublisher.setSelection(getPublisherPosition(prefOtherPublisherId, userProfilePublisherModels));
                    isFirstPrefOtherPub = false;
                } else {
                    isFirstPrefOtherPub = false;
                    spnPublisher.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnPublisher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserProfilePublisherModel publisherModel = (UserProfilePublisherModel) adapterView.getAdapter().getItem(i);
                prefOtherPublisherId = publisherModel.getPublisherId();

                // Same refill pattern one level down: the chosen publisher's nested class models
                // become the class list.
                if (publisherModel.getUserProfileClassModels() != null && !publisherModel.getUserProfileClassModels().isEmpty()) {
                    userProfileClassModels.clear();
                    userProfileClassModels.addAll(publisherModel.getUserProfileClassModels());
                } else {
                    userProfileClassModels.clear();
                }

                userProfileClassModels.add(0, new UserProfileClassModel("-1", getString(R.string.exp_select_class_level), null));
                userProfileClasssAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(prefOtherClassId) && isFirstPrefOtherClass) {
                    spnClass.setSelection(getClassPosition(prefOtherClassId, userProfileClassModels));
                    isFirstPrefOtherClass = false;
                } else {
                    isFirstPrefOtherClass = false;
                    spnClass.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserProfileClassModel classModel = (UserProfileClassModel) adapterView.getAdapter().getItem(i);
                prefOtherClassId = classModel.getClassId();

                // The chosen class's nested language models become the language list, with the
                // same one-time restore of the saved language id.
                if (classModel.getUserProfileLanguageModels() != null && !classModel.getUserProfileLanguageModels().isEmpty()) {
                    userProfileLanguageModels.clear();
                    userProfileLanguageModels.addAll(classModel.getUserProfileLanguageModels());
                } else {
                    userProfileLanguageModels.clear();
                }

                userProfileLanguageModels.add(0, new UserProfileLanguageModel("-1", getString(R.string.exp_select_language)));
                userProfileLanguageAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(prefOtherLanguageId) && isFirstPrefOtherLan) {
                    spnLan.setSelection(getLanguagePosition(prefOtherLanguageId, userProfileLanguageModels));
                    isFirstPrefOtherLan = false;
                } else {
                    isFirstPrefOtherLan = false;
                    spnLan.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnLan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Last level of the others chain; it only records the id.
                UserProfileLanguageModel languageModel = (UserProfileLanguageModel) adapterView.getAdapter().getItem(i);
                prefOtherLanguageId = languageModel.getLanguageId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // NCERT chain: the NCERT class spinner, filled by ncertImplementation, drives the NCERT
        // language list. It uses its own lists, adapters, ids and flags, so the two branches keep
        // separate selections.
        spnNcertClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserProfileClassModel classModel = (UserProfileClassModel) adapterView.getAdapter().getItem(i);
                prefNcertClassId = classModel.getClassId();

                if (classModel.getUserProfileLanguageModels() != null && !classModel.getUserProfileLanguageModels().isEmpty()) {
                    userProfileNcertLanguageModels.clear();
                    userProfileNcertLanguageModels.addAll(classModel.getUserProfileLanguageModels());
                } else {
                    userProfileNcertLanguageModels.clear();
                }

                userProfileNcertLanguageModels.add(0, new UserProfileLanguageModel("-1", getString(R.string.exp_select_language)));
                userProfileNcertLanguageAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(prefNcertLanguageId) && isFirstPrefNcertLan) {
                    spnNcertLan.setSelection(getLanguagePosition(prefNcertLanguageId, userProfileNcertLanguageModels));
                    isFirstPrefNcertLan = false;
                } else {
                    isFirstPrefNcertLan = false;
                    spnNcertLan.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnNcertLan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserProfileLanguageModel languageModel = (UserProfileLanguageModel) adapterView.getAdapter().getItem(i);
                prefNcertLanguageId = languageModel.getLanguageId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rgPublisher = findViewById(R.id.rg_publisher);
        // The case labels compare resource ids, so the ids must stay constants. Each branch also
        // sets publisherType, which validateUserProfile and saveData read.
        rgPublisher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_others:
                        otherImplementation();
                        break;
                    case R.id.rb_ncert:
                        ncertImplementation();
                        break;
                }
            }
        });
    }

    private void validateUserProfile() {
        // Checks run in order and stop at the first failure: name first, then the school only when
        // its row is visible, then a checked publisher button.
        if (Utils.isEmpty(edtUserDisplayName)) {
            edtUserDisplayName.requestFocus();
            edtUserDisplayName.setError(edtUserDisplayName.getHint());
        } else if (Utils.isEmpty(edtUserSchoolName) && llSchool.getVisibility() == View.VISIBLE) {
            edtUserSchoolName.requestFocus();
            edtUserSchoolName.setError(edtUserSchoolName.getHint());
        } else if (rgPublisher.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, getString(R.string.exp_select_publisher), Toast.LENGTH_LONG).show();
        } else {
            // Only the ids of the chosen publisher type are refreshed. For "ncert" the state and
            // publisher ids are "0", whatever an earlier "other" attempt left in them.
            if (publisherType.equals(Constants.PUBLISHER_TYPE_NCERT)) {
                tempStateId = "0";
                tempPubId = "0";
                if (!Utils.isBlank(spnNcertClass))
                    tempClassId = prefNcertClassId;
                else
                    tempClassId = "0";

                if (!Utils.isBlank(spnNcertLan))
                    tempLanId = prefNcertLanguageId;
                else
                    tempLanId = "0";

            } else if (publisherType.equals(Constants.PUBLISHER_TYPE_OTHERS)) {

                if (!Utils.isBlank(spnStates))
                    tempStateId = prefOtherStateId;
                else
                    tempStateId = "0";

                if (!Utils.isBlank(spnPublisher))
                    tempPubId = prefOtherPublisherId;
                else
                    tempPubId = "0";

                if (!Utils.isBlank(spnClass))
                    tempClassId = prefOtherClassId;
                else
                    tempClassId = "0";

                if (!Utils.isBlank(spnLan))
                    tempLanId = prefOtherLanguageId;
                else
                    tempLanId = "0";
            }

            // Builds a debug log of the request fields and writes it with Log.d under the tag
            // "REQUEST".
            String log = "Type : " + publisherType +
                    "\nState ID : " + tempStateId +
                    "\nPublisher ID : " + tempPubId +
                    "\nClass ID : " + tempClassId +
                    "\nBook Lan ID : " + tempLanId +
                    "\nName : " + edtUserDisplayName.getText().toString().trim() +
                    "\nSchool Name : " + edtUserSchoolName.getText().toString() +
                    "\nAud Id : " + audienceId +
                    "\nSystem Lang Id : " + ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_ID, "");
            String systemLanId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG_ID, "");

            // The saved user id is "" before the first successful save. It is added to the log
            // only when present, but it is always passed to the model.
            String prefUserId = ((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_USER_ID, "");

            if(!TextUtils.isEmpty(prefUserId))
                log = log + "\nUser Id : "+ prefUserId;

            Log.d("REQUEST",""+ log);

            // The request is sent only when online; otherwise callAddUserProfileDetails shows a
            // toast and nothing is saved.
            callAddUserProfileDetails(new AddUserProfileModel(publisherType,tempLanId,audienceId,tempStateId,tempPubId,tempClassId,prefUserId, edtUserSchoolName.getText().toString().trim(), edtUserDisplayName.getText().toString().trim(),systemLanId));
        }
    }

    /**
     * Runs only after the server accepts the profile, so preferences never hold values the server
     * rejected.
     */
    private void saveData() {
        SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();

        // All six saved ids are wiped first. Only the ids of the chosen branch are written back,
        // so switching from others to NCERT drops the saved others ids.
        clearPrefData(editor);

        if (publisherType.equals(Constants.PUBLISHER_TYPE_NCERT)) {
            if (!Utils.isBlank(spnNcertClass))
                editor.putString(Constants.PREF_NCERT_STAND_ID, prefNcertClassId);

            if (!Utils.isBlank(spnNcertLan))
                editor.putString(Constants.PREF_NCERT_LANG_ID, prefNcertLanguageId);

        } else if (publisherType.equals(Constants.PUBLISHER_TYPE_OTHERS)) {
            if (!Utils.isBlank(spnStates))
                editor.putString(Constants.PREF_OTHER_STATE_ID, prefOtherStateId);

            if (!Utils.isBlank(spnPublisher))
                editor.putString(Constants.PREF_OTHER_PUBLISHER_ID, prefOtherPublisherId);

            if (!Utils.isBlank(spnClass))
                editor.putString(Constants.PREF_OTHER_STAND_ID, prefOtherClassId);

            if (!Utils.isBlank(spnLan))
                editor.putString(Constants.PREF_OTHER_LANG_ID, prefOtherLanguageId);
        }

        editor.putString(Constants.PREF_NAME, edtUserDisplayName.getText().toString().trim());
        editor.putString(Constants.PREF_SCHOOL, edtUserSchoolName.getText().toString().trim());
        editor.putString(Constants.PREF_AUDIENCE, audienceId);
        editor.putString(Constants.PREF_TYPE, publisherType);
        // Marks the profile as saved. From now on initClassId no longer turns PREF_STANDARD into
        // an NCERT class id.
        editor.putBoolean(Constants.PREF_IS_DIALOG_VISITED, true);
        editor.commit();
    }

    /**
     * Writes empty strings into the caller's editor and commits them. The temp ids are also reset
     * to "", but validateUserProfile sets them again before each request.
     */
    private void clearPrefData(SharedPreferences.Editor editor) {
        editor.putString(Constants.PREF_OTHER_STATE_ID, "");
        editor.putString(Constants.PREF_OTHER_PUBLISHER_ID, "");
        editor.putString(Constants.PREF_OTHER_STAND_ID, "");
        editor.putString(Constants.PREF_OTHER_LANG_ID, "");
        editor.putString(Constants.PREF_NCERT_STAND_ID, "");
        editor.putString(Constants.PREF_NCERT_LANG_ID, "");
        tempStateId = "";
        tempPubId = "";
        tempClassId = "";
        tempLanId = "";
        editor.commit();
    }

    /**
     * Called whenever the others button becomes checked. It shows the others block, sets row
     * visibility by audience, and fills the state list, which starts the others spinner chain.
     */
    private void otherImplementation() {
        publisherType = Constants.PUBLISHER_TYPE_OTHERS;
        llNcert.setVisibility(View.GONE);
        llOthers.setVisibility(View.VISIBLE);

        // Audience 1 shows every others row and the school. Audiences 2 and 4 show only state and
        // publisher, and 3 adds the school. Any other id leaves visibility unchanged.
        if (audienceId.equals("1")) {
            llState.setVisibility(View.VISIBLE);
            llPublisher.setVisibility(View.VISIBLE);
            llClass.setVisibility(View.VISIBLE);
            llLanguage.setVisibility(View.VISIBLE);
            llSchool.setVisibility(View.VISIBLE);
        } else if (audienceId.equals("2")) {
            llState.setVisibility(View.VISIBLE);
            llPublisher.setVisibility(View.VISIBLE);
            llClass.setVisibility(View.GONE);
            llLanguage.setVisibility(View.GONE);
            llSchool.setVisibility(View.GONE);
        } else if (audienceId.equals("3")) {
            llState.setVisibility(View.VISIBLE);
            llPublisher.setVisibility(View.VISIBLE);
            llClass.setVisibility(View.GONE);
            llLanguage.setVisibility(View.GONE);
            llSchool.setVisibility(View.VISIBLE);
        } else if (audienceId.equals("4")) {
            llState.setVisibility(View.VISIBLE);
            llPublisher.setVisibility(View.VISIBLE);
            llClass.setVisibility(View.GONE);
            llLanguage.setVisibility(View.GONE);
            llSchool.setVisibility(View.GONE);
        }

        // The top level of the others tree is a list of states, each holding its publishers, their
        // classes and those classes' languages.
        if (userProfileResponseModels != null && userProfileResponseModels.getOtherList() != null && !userProfileResponseModels.getOtherList().isEmpty()) {
            userProfileStateModels.clear();
            userProfileStateModels.addAll(userProfileResponseModels.getOtherList());
        } else {
            userProfileStateModels.clear();
        }

        userProfileStateModels.add(0, new UserProfileStateModel("-1", getString(R.string.exp_select_state), null));
        userProfileStateAdapter.notifyDataSetChanged();

        // Unlike the lower levels, a later refill here does not call setSelection(0). The spinner
        // keeps its current position within the rebuilt list.
        if (!TextUtils.isEmpty(prefOtherStateId) && isFirstPrefOtherState) {
            spnStates.setSelection(getStatePosition(prefOtherStateId, userProfileStateModels));
            isFirstPrefOtherState = false;
        }
    }

    /**
     * Mirror of otherImplementation for the NCERT block. The NCERT list of the tree holds class
     * models directly, each with its languages.
     */
    private void ncertImplementation() {
        publisherType = Constants.PUBLISHER_TYPE_NCERT;
        llNcert.setVisibility(View.VISIBLE);
        llOthers.setVisibility(View.GONE);

        // Only audience 1 sees the NCERT class and language rows. Audience 3 sees just the school,
        // and audiences 2 and 4 see none of the three.
        if (audienceId.equals("1")) {
            llSchool.setVisibility(View.VISIBLE);
            llNcertLanguage.setVisibility(View.VISIBLE);
            llNcertClass.setVisibility(View.VISIBLE);
        } else if (audienceId.equals("2")) {
            llSchool.setVisibility(View.GONE);
            llNcertLanguage.setVisibility(View.GONE);
            llNcertClass.setVisibility(View.GONE);
        } else if (audienceId.equals("3")) {
            llSchool.setVisibility(View.VISIBLE);
            llNcertLanguage.setVisibility(View.GONE);
            llNcertClass.setVisibility(View.GONE);
        } else if (audienceId.equals("4")) {
            llSchool.setVisibility(View.GONE);
            llNcertLanguage.setVisibility(View.GONE);
            llNcertClass.setVisibility(View.GONE);
        }

        if (userProfileResponseModels != null && userProfileResponseModels.getNcertList() != null && !userProfileResponseModels.getNcertList().isEmpty()) {
            userProfileNcertClassModels.clear();
            userProfileNcertClassModels.addAll(userProfileResponseModels.getNcertList());
        } else {
            userProfileNcertClassModels.clear();
        }

        userProfileNcertClassModels.add(0, new UserProfileClassModel("-1", getString(R.string.exp_select_class_level), null));
        userProfileNcertClasssAdapter.notifyDataSetChanged();

        // prefNcertClassId may have just been set by initClassId from the saved class name, so a
        // first-time user's saved class is preselected here.
        if (!TextUtils.isEmpty(prefNcertClassId) && isFirstPrefNcertClass) {
            spnNcertClass.setSelection(getClassPosition(prefNcertClassId, userProfileNcertClassModels));
            isFirstPrefNcertClass = false;
        }
    }

    public void callGetUserProfileDetails() {
        // Offline, this only shows a toast and the lists stay unfilled. loadData avoids that case
        // by reading the cache instead.
        if (Utils.isConnected(EditProfileActivity.this)) {
            eLibraryEnum = ELibraryEnum.GET_USER_PROFILE_DETAILS;
            WSGetUserProfileDetails wsGetUserProfileDetails = new WSGetUserProfileDetails();
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask(EditProfileActivity.this, getString(R.string.ws_method_getuserprofiledetails), this, wsGetUserProfileDetails);
            // The request body is built from the saved PREF_LANG value.
            baseAsyncTask.execute(wsGetUserProfileDetails.generateJSON(((FBReaderApplication) getApplication()).getSharedPreferences().getString(Constants.PREF_LANG, "")));
        } else {
            Utils.displayToast(EditProfileActivity.this, getString(R.string.msg_no_connection));
        }
    }

    public void callAddUserProfileDetails(AddUserProfileModel addUserProfileModel) {
        if (Utils.isConnected(EditProfileActivity.this)) {
            eLibraryEnum = ELibraryEnum.ADD_USER_PROFILE;
            WSAddUserProfileDetails wsAddUserProfileDetails = new WSAddUserProfileDetails();
            BaseAsyncTask baseAsyncTask = new BaseAsyncTask(EditProfileActivity.this, getString(R.string.ws_method_adduserprofiledetails), this, wsAddUserProfileDetails);
            baseAsyncTask.execute(wsAddUserProfileDetails.generateJSON(EditProfileActivity.this,addUserProfileModel));
        } else {
            Utils.displayToast(EditProfileActivity.this, getString(R.string.msg_no_connection));
        }
    }

    @Override
    public void onNetworkDisconnect() {

    }

    @Override
    public void onActionComplete(HashMap<String, Object> hashMap) {
        // Dispatches on the kind recorded when the request started, not on anything inside the
        // result map.
        switch (eLibraryEnum) {
            case GET_USER_PROFILE_DETAILS:
                // Only success refreshes the cache and the model. A failure status shows the
                // server message and does not fall back to the cache, so the spinners are then
                // filled from whatever model is already held.
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {
                    saveProfileJson(hashMap);
                    userProfileResponseModels = (UserProfileResponseModel) hashMap.get("response");
                } else {
                    Utils.displayToast(EditProfileActivity.this, hashMap.get("msg").toString());
                }
                // Runs on both outcomes so that a radio button is always checked and its branch is
                // shown.
                initClassId();
                setPublisherType();
                break;

            case ADD_USER_PROFILE:
                if (hashMap.get("status").toString().equalsIgnoreCase("true")) {

                    // On success the response value is treated as the new or existing user id. It
                    // is stored before saveData, which does not touch PREF_USER_ID.
                    String responseUserId = hashMap.get("response").toString();

                    SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
                    editor.putString(Constants.PREF_USER_ID, responseUserId);
                    editor.commit();

                    saveData();
                    gotoNextScreen();
                } else {
                    Utils.displayToast(EditProfileActivity.this, hashMap.get("msg").toString());
                }
                break;
        }
    }

    /**
     * Caches the raw JSON under PREF_PROFILE_JSON, where loadUserProfileJsonResponse reads it back
     * when offline or after an error.
     */
    private void saveProfileJson(HashMap<String, Object> hashMap) {
        String responseJson = (String) hashMap.get("JSON");
        SharedPreferences.Editor editor = ((FBReaderApplication) getApplication()).getSharedPreferences().edit();
        editor.putString(Constants.PREF_PROFILE_JSON, responseJson);
        editor.commit();
    }

    @Override
    public void onError() {
        // Only a failed profile fetch has a fallback, the cached JSON. A failed save does nothing
        // here.
        switch (eLibraryEnum) {
            case GET_USER_PROFILE_DETAILS:
                loadUserProfileJsonResponse();
                break;
        }
    }

    private void gotoNextScreen() {

        // On a fresh navigation the user goes on to HomeActivity with the audience and a
        // first-time bookmark flag, and this screen finishes. Otherwise AudienceActivity starts
        // with flags that clear the whole task stack.
        if (navigationType.equals("TypeFresh")) {
            Intent intent = new Intent(EditProfileActivity.this, HomeActivity.class);
            intent.putExtra(Constants.PREF_AUDIENCE, audienceId);
            intent.putExtra(Constants.PREF_FIRST_TIME_BOOKMARK, true);
            startActivity(intent);
            finish();
        } else
            startActivity(new Intent(this, AudienceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts like the back button. With no break or return,
        // super.onOptionsItemSelected still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans the whole list and keeps the last matching index. If nothing matches, 0 is returned,
     * which is the placeholder. Example: ids ["-1","4","9"] give 2 for "9" and 0 for "5".
     */
    private int getStatePosition(String searchStateId, List<UserProfileStateModel> listStateModels) {
        int position = 0;
        for (int index = 0; index < listStateModels.size(); index++) {
            if (listStateModels.get(index).getStateId().equals(searchStateId))
                position = index;
        }
        return position;
    }

    /**
     * Same last-match scan over publisher ids, falling back to the placeholder at index 0.
     */
    private int getPublisherPosition(String searchPublisherId, List<UserProfilePublisherModel> listPublisherModels) {
        int position = 0;
        for (int index = 0; index < listPublisherModels.size(); index++) {
            if (listPublisherModels.get(index).getPublisherId().equals(searchPublisherId))
                position = index;
        }
        return position;
    }

    /**
     * Same scan over class ids. It serves both the others and the NCERT class lists.
     */
    private int getClassPosition(String searchClassId, List<UserProfileClassModel> listClassModels) {
        int position = 0;
        for (int index = 0; index < listClassModels.size(); index++) {
            if (listClassModels.get(index).getClassId().equals(searchClassId))
                position = index;
        }
        return position;
    }

    /**
     * Same scan over language ids. It serves both language spinners.
     */
    private int getLanguagePosition(String searchLanguageId, List<UserProfileLanguageModel> listLanguageModels) {
        int position = 0;
        for (int index = 0; index < listLanguageModels.size(); index++) {
            if (listLanguageModels.get(index).getLanguageId().equals(searchLanguageId))
                position = index;
        }
        return position;
    }

}
