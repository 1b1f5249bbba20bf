/*
 * Lets the user pick the app's language from a grid of buttons, then restarts the app's screens in
 * that language. onCreate reads the stored language name from the application's shared preferences
 * and gives that language's button the pressed-style background. onButtonClicked writes three
 * preferences for the tapped language: a display name, a short locale code and an id from
 * Constants. It then calls updateResources, which switches the locale and relaunches
 * AudienceActivity in a fresh task. The display names written in onButtonClicked must stay spelled
 * exactly like the names tested in onCreate, or the saved choice is no longer highlighted.
 */
package in.gov.calvidex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;

import java.util.Locale;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class LanguageActivity extends BaseActivity {

    /**
     * After onCreate, lang holds the stored display name, for example "Hindi". After a tap in
     * onButtonClicked it holds the short code of that language, for example "hi". langname starts
     * as the empty string.
     */
    private String lang, langname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        setToolbar();
        setDisplayUpHome();
        // Only the one button that matches the stored language is looked up below; the other
        // locals stay unassigned.
        Button bt_eng, bt_hin, bt_ben, bt_assami, bt_bodo, bt_dogri, bt_gujrati, bt_kasmiri, bt_konkani, bt_maithili,
                bt_manipuri, bt_nepali, bt_marahi, bt_telgu, bt_udia, bt_sindhi, bt_santali, bt_urdu, bt_punjabi,
                bt_tamil, bt_kanada, bt_malyalam, bt_sanskrit;
        // The title comes from string resources, so it is resolved in whatever locale the
        // configuration holds when this screen is created.
        setTitle(getString(R.string.menu_change_language));
        // The application context is cast to FBReaderApplication, so the app must run under that
        // Application class or this cast throws ClassCastException.
        FBReaderApplication application = ((FBReaderApplication) getApplicationContext());
        // The stored value is the display name written by onButtonClicked, not the code. It
        // defaults to the empty string, which matches no branch below, so on a first run with
        // nothing saved no button is highlighted.
        lang = application.getSharedPreferences().getString(Constants.PREF_LANG, "");
        // equalsIgnoreCase makes the match case-insensitive, so a stored "hindi" still highlights
        // the Hindi button. At most one name can match, so the order of the branches does not
        // change the result.
        if (lang.equalsIgnoreCase("English")) {
            bt_eng = findViewById(R.id.activity_language_btn_eng);
            // Only this button gets the pressed-style drawable; every other button keeps the
            // background set in the layout.
            bt_eng.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Hindi")) {
            bt_hin = findViewById(R.id.activity_language_btn_hin);
            bt_hin.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Sanskrit")) {
            bt_sanskrit = findViewById(R.id.activity_language_btn_sanskrit);
            bt_sanskrit.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Manipuri")) {
            bt_manipuri = findViewById(R.id.activity_language_btn_manipuri);
            bt_manipuri.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Punjabi")) {
            bt_punjabi = findViewById(R.id.activity_language_btn_punjabi);
            bt_punjabi.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Santali")) {
            bt_santali = findViewById(R.id.activity_language_btn_santali);
            bt_santali.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Sindhi")) {
            bt_sindhi = findViewById(R.id.activity_language_btn_sindhi);
            bt_sindhi.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Malyalam")) {
            bt_malyalam = findViewById(R.id.activity_language_btn_malyalm);
            bt_malyalam.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Tamil")) {
            bt_tamil = findViewById(R.id.activity_language_btn_tamil);
            bt_tamil.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Telgu")) {
            bt_telgu = findViewById(R.id.activity_language_btn_telgu);
            bt_telgu.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Odia")) {
            bt_udia = findViewById(R.id.activity_language_btn_udia);
            bt_udia.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Konkani")) {
            bt_konkani = findViewById(R.id.activity_language_btn_konkani);
            bt_konkani.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Nepali")) {
            bt_nepali = findViewById(R.id.activity_language_btn_nepali);
            bt_nepali.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Marathi")) {
            bt_marahi = findViewById(R.id.activity_language_btn_marahi);
            bt_marahi.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Maithili")) {
            bt_maithili = findViewById(R.id.activity_language_btn_mathili);
            bt_maithili.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Kashmiri")) {
            bt_kasmiri = findViewById(R.id.activity_language_btn_kasmiri);
            bt_kasmiri.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Gujarati")) {
            bt_gujrati = findViewById(R.id.activity_language_btn_gujrati);
            bt_gujrati.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Dogri")) {
            bt_dogri = findViewById(R.id.activity_language_btn_dogri);
            bt_dogri.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Assam")) {
            bt_assami = findViewById(R.id.activity_language_btn_assami);
            bt_assami.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Bangla")) {
            bt_ben = findViewById(R.id.activity_language_btn_bangla);
            bt_ben.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Kannada")) {
            bt_kanada = findViewById(R.id.activity_language_btn_kanada);
            bt_kanada.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Bodo")) {
            bt_bodo = findViewById(R.id.activity_language_btn_bodo);
            bt_bodo.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        } else if (lang.equalsIgnoreCase("Urdu")) {
            bt_urdu = findViewById(R.id.activity_language_btn_urd);
            bt_urdu.setBackground(getResources().getDrawable(R.drawable.bt_back_lang_onpress));
        }
    }

    /**
     * Click handler shared by every language button. It takes the clicked View, the signature a
     * layout onClick attribute calls, and no listener is set in this class. Each case stages the
     * display name, a locale code and an id constant, stores the code in lang, then calls
     * updateResources.
     */
    public void onButtonClicked(View view) {
        FBReaderApplication application = ((FBReaderApplication) getApplication());
        SharedPreferences preferences = application.getSharedPreferences();
        // All puts go into this one editor and are written together by a single commit, so the
        // name, code and id are saved as a set.
        SharedPreferences.Editor editor = preferences.edit();

        // Dispatches on the clicked view's id. A view whose id has no case falls out of the
        // switch, and the staged editor is never committed, so nothing changes.
        switch (view.getId()) {
            case R.id.activity_language_btn_eng:
                editor.putString(Constants.PREF_LANG, "English");
                // Example: tapping English stores "English", "en" and Constants.LANGUAGE_ENGLISH.
                // The next onCreate reads "English" back and highlights bt_eng.
                editor.putString(Constants.PREF_LANG_CODE, "en");//language code
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_ENGLISH);//language id
                lang = "en";
                // updateResources starts AudienceActivity before commit runs. startActivity only
                // queues the launch, so the synchronous commit on the main thread finishes before
                // the new screen's onCreate can run.
                updateResources(this, "en");
                editor.commit();
                break;
            case R.id.activity_language_btn_hin:
                editor.putString(Constants.PREF_LANG, "Hindi");
                editor.putString(Constants.PREF_LANG_CODE, "hi");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_HINDI);
                lang = "hi";
                updateResources(this, "hi");
                editor.commit();
                break;
            case R.id.activity_language_btn_sanskrit:
                editor.putString(Constants.PREF_LANG, "Sanskrit");
                editor.putString(Constants.PREF_LANG_CODE, "sa");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_SANSKRIT);
                lang = "sa";
                updateResources(this, "sa");
                editor.commit();
                break;
            case R.id.activity_language_btn_urd:
                editor.putString(Constants.PREF_LANG, "Urdu");
                editor.putString(Constants.PREF_LANG_CODE, "ur");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_URDU);
                lang = "ur";
                updateResources(this, "ur");
                editor.commit();
                break;
            case R.id.activity_language_btn_bodo:
                editor.putString(Constants.PREF_LANG, "Bodo");
                // Bodo, Dogri, Maithili, Manipuri, Santali and Konkani use three-letter codes such
                // as "brx". Each code is passed unchanged to new Locale in updateResources.
                editor.putString(Constants.PREF_LANG_CODE, "brx");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_BODO);
                lang = "brx";
                updateResources(this, "brx");
                editor.commit();
                break;
            case R.id.activity_language_btn_kanada:
                editor.putString(Constants.PREF_LANG, "Kannada");
                editor.putString(Constants.PREF_LANG_CODE, "kn");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_KANNAD);
                lang = "kn";
                updateResources(this, "kn");
                editor.commit();
                break;
            case R.id.activity_language_btn_bangla:
                editor.putString(Constants.PREF_LANG, "Bangla");
                editor.putString(Constants.PREF_LANG_CODE, "bn");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_BANGLA);
                lang = "bn";
                // Here commit runs before updateResources, the reverse of the other cases.
                // updateResources receives the field lang, which was just set to "bn".
                editor.commit();
                updateResources(this, lang);
                break;
            case R.id.activity_language_btn_assami:
                editor.putString(Constants.PREF_LANG, "Assam");
                editor.putString(Constants.PREF_LANG_CODE, "as");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_ASSAM);
                lang = "as";
                //ASSAMi
                updateResources(this, "as");
                editor.commit();
                break;
            case R.id.activity_language_btn_dogri:
                editor.putString(Constants.PREF_LANG, "Dogri");
                editor.putString(Constants.PREF_LANG_CODE, "doi");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_DOGRI);
                lang = "doi";
                updateResources(this, "doi");
                editor.commit();
                break;
            case R.id.activity_language_btn_gujrati:
                editor.putString(Constants.PREF_LANG, "Gujarati");
                editor.putString(Constants.PREF_LANG_CODE, "gu");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_GUJARATI);
                lang = "gu";
                updateResources(this, "gu");
                editor.commit();
                break;
            case R.id.activity_language_btn_kasmiri:
                editor.putString(Constants.PREF_LANG, "Kashmiri");
                editor.putString(Constants.PREF_LANG_CODE, "ks");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_KASHAMIRI);
                lang = "ks";
                updateResources(this, "ks");
                editor.commit();
                break;
            case R.id.activity_language_btn_mathili:
                editor.putString(Constants.PREF_LANG, "Maithili");
                editor.putString(Constants.PREF_LANG_CODE, "mai");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_MAITHALI);
                lang = "mai";
                updateResources(this, "mai");
                editor.commit();
                break;
            case R.id.activity_language_btn_manipuri:
                editor.putString(Constants.PREF_LANG, "Manipuri");
                editor.putString(Constants.PREF_LANG_CODE, "mni");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_MANIPURI);
                lang = "mni";
                updateResources(this, "mni");
                editor.commit();
                break;
            case R.id.activity_language_btn_marahi:
                editor.putString(Constants.PREF_LANG, "Marathi");
                editor.putString(Constants.PREF_LANG_CODE, "mr");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_MARATHI);
                lang = "mr";
                updateResources(this, "mr");
                editor.commit();
                break;
            case R.id.activity_language_btn_nepali:
                editor.putString(Constants.PREF_LANG, "Nepali");
                editor.putString(Constants.PREF_LANG_CODE, "ne");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_NEPALI);
                lang = "ne";
                updateResources(this, "ne");
                editor.commit();
                break;
            case R.id.activity_language_btn_santali:
                editor.putString(Constants.PREF_LANG, "Santali");
                editor.putString(Constants.PREF_LANG_CODE, "sat");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_SANTHALI);
                lang = "sat";
                updateResources(this, "sat");
                editor.commit();
                break;
            case R.id.activity_language_btn_konkani:
                editor.putString(Constants.PREF_LANG, "Konkani");
                editor.putString(Constants.PREF_LANG_CODE, "kok");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_KONKANI);
                lang = "kok";
                updateResources(this, "kok");
                editor.commit();
                break;
            case R.id.activity_language_btn_telgu:
                editor.putString(Constants.PREF_LANG, "Telgu");
                editor.putString(Constants.PREF_LANG_CODE, "te");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_TELGU);
                lang = "te";
                updateResources(this, "te");
                editor.commit();
                break;
            case R.id.activity_language_btn_udia:
                editor.putString(Constants.PREF_LANG, "Odia");
                editor.putString(Constants.PREF_LANG_CODE, "or");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_ODIA);
                lang = "or";
                updateResources(this, "or");
                editor.commit();
                break;
            case R.id.activity_language_btn_tamil:
                editor.putString(Constants.PREF_LANG, "Tamil");
                editor.putString(Constants.PREF_LANG_CODE, "ta");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_TAMIL);
                lang = "ta";
                updateResources(this, "ta");
                editor.commit();
                break;
            case R.id.activity_language_btn_malyalm:
                editor.putString(Constants.PREF_LANG, "Malyalam");
                editor.putString(Constants.PREF_LANG_CODE, "ml");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_MALYALAM);
                lang = "ml";
                updateResources(this, "ml");
                editor.commit();
                break;
            case R.id.activity_language_btn_sindhi:
                editor.putString(Constants.PREF_LANG, "Sindhi");
                editor.putString(Constants.PREF_LANG_CODE, "sd");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_SINDHI);
                lang = "sd";
                updateResources(this, "sd");
                editor.commit();
                break;
            case R.id.activity_language_btn_punjabi:
                editor.putString(Constants.PREF_LANG, "Punjabi");
                editor.putString(Constants.PREF_LANG_CODE, "pa");
                editor.putString(Constants.PREF_LANG_ID, Constants.LANGUAGE_PUNJABI);
                lang = "pa";
                updateResources(this, "pa");
                editor.commit();
                break;
        }
    }

    /**
     * Switches the locale and relaunches AudienceActivity so the screens are rebuilt under it. The
     * context argument is used only for its resources; getApplication, startActivity and the
     * Intent all use this activity. Always returns true, and every call in onButtonClicked ignores
     * the result.
     */
    private boolean updateResources(Context context, String language) {
        // The code becomes a language with no country or variant; for example "kok" yields a
        // Locale whose language is "kok" and whose country is empty.
        Locale locale = new Locale(language);
        // Sets the process-wide default, so later Locale-sensitive formatting anywhere in the app
        // also follows the new language, not only this screen's resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Writes the locale into the configuration object the resources returned;
        // updateConfiguration then applies it together with the current display metrics.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        FBReaderApplication application = ((FBReaderApplication) getApplication());
        application.setLocale(locale);
        // NEW_TASK together with CLEAR_TASK clears the whole existing task, finishing this
        // activity and every screen under it. AudienceActivity becomes the only screen, and each
        // screen opened after it is created under the new configuration.
        startActivity(new Intent(this, AudienceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return true;
    }
}
