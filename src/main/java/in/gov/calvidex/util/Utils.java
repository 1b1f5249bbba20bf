/*
 * Static helpers shared by screens: the network check, device id, toasts, the external folder for
 * downloaded chapters, clearing notifications, mapping language names to ids, and reading the
 * saved profile from the application's shared preferences. The class and language getters choose
 * NCERT or other keys by the saved publisher type.
 */
package in.gov.calvidex.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;

import java.io.File;
import java.io.IOException;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class Utils {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID is the per-device identifier the system keeps in secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app folder (app_name_dir) for the downloaded chapters: under the public Documents folder
     * from SDK 30, under the root of external storage before. It is made when missing.
     */
    public static File createExtDir(Context context) throws IOException {
        File root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                : Environment.getExternalStorageDirectory();
        File dir = new File(root, context.getString(R.string.app_name_dir));
        // mkdirs is tried only when no directory is there. If it returns false, for example
        // because a plain file already holds that name, an IOException is thrown instead of
        // returning an unusable path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    public static File createExt(Context context) throws IOException {
        // Gives the same folder as createExtDir, under a second name.
        return createExtDir(context);
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * The id of a "pref_language" name as LanguageActivity writes it, ignoring case; "" for any
     * other name.
     */
    public static String getLanguageIdFromLanguageName(String languageName) {
        // toLowerCase uses the default locale, and a null name throws NullPointerException. For
        // example, "HINDI" becomes "hindi" and returns LANGUAGE_HINDI, while "French" reaches
        // default.
        switch (languageName.toLowerCase()) {
            case "english": return Constants.LANGUAGE_ENGLISH;
            case "hindi": return Constants.LANGUAGE_HINDI;
            case "sanskrit": return Constants.LANGUAGE_SANSKRIT;
            case "urdu": return Constants.LANGUAGE_URDU;
            case "bodo": return Constants.LANGUAGE_BODO;
            case "kannada": return Constants.LANGUAGE_KANNAD;
            case "bangla": return Constants.LANGUAGE_BANGLA;
            case "assam": return Constants.LANGUAGE_ASSAM;
            case "dogri": return Constants.LANGUAGE_DOGRI;
            case "gujarati": return Constants.LANGUAGE_GUJARATI;
            case "kashmiri": return Constants.LANGUAGE_KASHAMIRI;
            case "maithili": return Constants.LANGUAGE_MAITHALI;
            case "manipuri": return Constants.LANGUAGE_MANIPURI;
            case "marathi": return Constants.LANGUAGE_MARATHI;
            case "nepali": return Constants.LANGUAGE_NEPALI;
            case "santali": return Constants.LANGUAGE_SANTHALI;
            case "konkani": return Constants.LANGUAGE_KONKANI;
            case "telgu": return Constants.LANGUAGE_TELGU;
            case "odia": return Constants.LANGUAGE_ODIA;
            case "tamil": return Constants.LANGUAGE_TAMIL;
            case "malyalam": return Constants.LANGUAGE_MALYALAM;
            case "sindhi": return Constants.LANGUAGE_SINDHI;
            case "punjabi": return Constants.LANGUAGE_PUNJABI;
            default: return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is cast to FBReaderApplication, so every profile getter reads
        // the preferences object that class provides.
        return ((FBReaderApplication) context.getApplicationContext()).getSharedPreferences();
    }

    public static String getTotalBookMarks(Context context) {
        // The count is stored as text, and "0" comes back when none was saved.
        return prefs(context).getString(Constants.PREF_TOTAL_BOOKMARK_COUNT, "0");
    }

    /**
     * The saved profile's id under ncertKey or otherKey, as EditProfileActivity.saveData stores it
     * for the saved publisher type.
     */
    private static String byPublisherType(Context context, String ncertKey, String otherKey) {
        SharedPreferences prefs = prefs(context);
        // For example, when PREF_TYPE equals PUBLISHER_TYPE_NCERT, getClassId reads
        // PREF_NCERT_STAND_ID; with any other saved value it reads PREF_OTHER_STAND_ID.
        boolean ncert = Constants.PUBLISHER_TYPE_NCERT.equals(prefs.getString(Constants.PREF_TYPE, ""));
        return prefs.getString(ncert ? ncertKey : otherKey, "");
    }

    public static String getClassId(Context context) {
        return byPublisherType(context, Constants.PREF_NCERT_STAND_ID, Constants.PREF_OTHER_STAND_ID);
    }

    public static String getLangId(Context context) {
        return byPublisherType(context, Constants.PREF_NCERT_LANG_ID, Constants.PREF_OTHER_LANG_ID);
    }

    public static String getStateId(Context context) {
        // State and publisher are read from the other keys alone, whatever the publisher type.
        return prefs(context).getString(Constants.PREF_OTHER_STATE_ID, "");
    }

    public static String getPublisherId(Context context) {
        return prefs(context).getString(Constants.PREF_OTHER_PUBLISHER_ID, "");
    }

    public static boolean isEmpty(EditText editText) {
        // Text made only of whitespace counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    /**
     * A spinner is blank while nothing or its first entry, the placeholder, is selected.
     */
    public static boolean isBlank(Spinner spinner) {
        // getSelectedItemPosition gives -1 when nothing is selected, so <= 0 covers both that case
        // and the placeholder at position 0.
        return spinner.getSelectedItemPosition() <= 0;
    }
}
