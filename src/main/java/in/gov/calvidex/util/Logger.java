/*
 * Logs at debug level, and a null message is written as the text null.
 */
package in.gov.calvidex.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Logger {

    public static void printLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
