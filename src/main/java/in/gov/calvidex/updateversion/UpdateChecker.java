package in.gov.calvidex.updateversion;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Asks the app's server for the latest version name, off the main thread, and hands it to the
 * callback on the main thread: "0.0.0" when it cannot be known.
 */
public class UpdateChecker {

    /** Where the latest version name is read; the application sets it from its settings. */
    public static String versionUrl;

    public interface VersionCallback {
        void onVersionFetched(String latestVersion);
    }

    public static void fetchLatestVersion(VersionCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String latestVersion = "0.0.0";
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(versionUrl).build()).execute();
                if (response.isSuccessful()) {
                    latestVersion = response.body().string().trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String version = latestVersion;
            mainHandler.post(() -> callback.onVersionFetched(version));
        }).start();
    }
}
