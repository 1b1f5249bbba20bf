package in.gov.calvidex.services;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * The app's messaging service: a new token is stored and registered with the web service.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        FBReaderApplication application = (FBReaderApplication) getApplication();
        SharedPreferences.Editor editor = application.getSharedPreferences().edit();
        editor.putString("pref_device_id", token);
        editor.putBoolean("pref_is_device_sync", false);
        editor.commit();
        application.sendRegistrationToServer(token);
    }
}
