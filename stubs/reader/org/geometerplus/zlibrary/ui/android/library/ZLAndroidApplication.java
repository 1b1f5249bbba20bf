/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

/** The reader library's Application base class. */
public class ZLAndroidApplication extends Application {
}
