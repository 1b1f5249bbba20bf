package in.gov.calvidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.updateversion.UpdateChecker;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class StartFlowTest extends AppTest {

    @Test
    public void firstStartReachesLanguageActivityOnceThoughTheSplashResumesAgain() {
        // the notification prompt closing resumes the splash screen a second time
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        assertEquals(LanguageActivity.class.getName(), nextStarted().getComponent().getClassName());
        long opened = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - opened > 2500);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void theStartRegistersTheLanguageTheLogsAndTheDevice() {
        prefs().edit().putString("pref_language", "Hindi").putString("pref_language_code", "hi").putString("pref_user_id", "5")
                .putBoolean("pref_is_dialog_visited", true).putString("pref_device_id", "token-1").commit();
        app().getDatabaseHelper().insertChapterLogData("1001");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> "2".equals(standIn.userLanguages.get("5")) && "token-1".equals(standIn.devices.get("device-1"))
                && standIn.downloadLogs.contains("1001"));
        // each reply is taken as the answer to its own request
        waitUntil(() -> prefs().getBoolean("pref_is_device_sync", false) && "2".equals(prefs().getString("pref_language_id", ""))
                && app().getDatabaseHelper().getChapterLogData() == null);
        assertEquals(AudienceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRootedDeviceOnlyGetsTheSnackbar() {
        ShadowBuild.setTags("test-keys");
        Robolectric.buildActivity(SplashActivity.class).setup();
        long started = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - started > 5000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aLanguageChoiceIsSavedAndRestartsAtAudience() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        activity.findViewById(R.id.activity_language_btn_hin).performClick();
        assertEquals("Hindi", prefs().getString("pref_language", ""));
        assertEquals("hi", prefs().getString("pref_language_code", ""));
        assertEquals("2", prefs().getString("pref_language_id", ""));
        Intent restart = nextStarted();
        assertEquals(AudienceActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anAudienceCardOpensTheProfileFirstAndHomeAfter() {
        AudienceActivity activity = Robolectric.buildActivity(AudienceActivity.class).setup().get();
        activity.findViewById(R.id.activity_category_rl_teach).performClick();
        Intent profile = nextStarted();
        assertEquals(EditProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("TypeFresh", profile.getStringExtra("navigationType"));
        assertEquals("3", profile.getStringExtra("audienceId"));

        prefs().edit().putBoolean("pref_is_dialog_visited", true).commit();
        activity.findViewById(R.id.activity_category_rl_stud).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("pref_aud"));
    }

    private EditProfileActivity freshProfile() {
        Intent intent = new Intent().putExtra("audienceId", "1").putExtra("navigationType", "TypeFresh").putExtra("audienceName", "Students");
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        waitUntil(() -> !prefs().getString("pref_profile_json", "").isEmpty());
        return activity;
    }

    private static void select(EditProfileActivity activity, int spinner, int position) {
        Spinner view = activity.findViewById(spinner);
        waitUntil(() -> view.getCount() > position);
        view.setSelection(position);
        waitUntil(() -> view.getSelectedItemPosition() == position);
    }

    @Test
    public void aProfileOfAnotherPublisherStoresItsIdsAndUserId() {
        EditProfileActivity activity = freshProfile();
        activity.findViewById(R.id.rb_others).performClick();
        select(activity, R.id.dialog_signup_spnr_state, 1);
        select(activity, R.id.dialog_signup_spnr_publisher, 1);
        select(activity, R.id.dialog_signup_spnr_stand, 1);
        select(activity, R.id.dialog_signup_spnr_language, 1);
        ((EditText) activity.findViewById(R.id.dialog_signup_edt_name)).setText("Asha");
        ((EditText) activity.findViewById(R.id.dialog_signup_edt_school)).setText("GHS Panaji");
        activity.findViewById(R.id.dialog_signup_btn_save).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("other", prefs().getString("pref_type", ""));
        assertEquals("1", prefs().getString("pref_state_id", ""));
        assertEquals("1", prefs().getString("pref_pub_id", ""));
        assertEquals("6", prefs().getString("pref_std_id", ""));
        assertEquals("1", prefs().getString("pref_lan_id", ""));
        String userId = prefs().getString("pref_user_id", "");
        Map<String, String> stored = standIn.profiles.get(userId);
        assertEquals("Asha", stored.get("name"));
        assertEquals("6", stored.get("class_id"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        EditProfileActivity activity = freshProfile();
        ((EditText) activity.findViewById(R.id.dialog_signup_edt_school)).setText("GHS Panaji");
        activity.findViewById(R.id.dialog_signup_btn_save).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.dialog_signup_edt_name)).getError());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(standIn.profiles.isEmpty());
    }

    @Test
    public void theUpdateDialogShowsOnlyForAKnownDifferentVersion() {
        Robolectric.buildActivity(AudienceActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_update_now));

        ShadowDialog.reset();
        UpdateChecker.versionUrl = "http://127.0.0.1:1/version";
        String[] latest = new String[1];
        UpdateChecker.fetchLatestVersion(version -> latest[0] = version);
        waitUntil(() -> latest[0] != null);
        assertEquals("0.0.0", latest[0]);
        Robolectric.buildActivity(AudienceActivity.class).setup();
        long asked = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - asked > 1000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
