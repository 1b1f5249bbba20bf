package org.geometerplus.android.fbreader;

import android.content.pm.ProviderInfo;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;

/**
 * Robolectric's application for the tests (Test + the manifest's application class). It does
 * what the platform does before Application.onCreate: makes the app's data folder, which
 * DatabaseHelper opens by its device path, fresh for each test, starts FirebaseInitProvider and
 * gives the VM's name.
 */
public class TestFBReaderApplication extends FBReaderApplication {

    public static final File DATABASES = new File("/data/data/in.gov.calvidex/databases");

    @Override
    public void onCreate() {
        delete(DATABASES);
        DATABASES.mkdirs();
        ProviderInfo info = getPackageManager().resolveContentProvider(getPackageName() + ".firebaseinitprovider", 0);
        new FirebaseInitProvider().attachInfo(this, info);
        // a device's VM name: Retrofit then hands its replies to the main thread, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        super.onCreate();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
