/*
 * Writes SDK log messages to Android's Log under one tag and picks the level from the LogTypes
 * value; both informative kinds map to info, and any unlisted type maps to error.
 */
package ch.leica.sdk.Logging;

import android.util.Log;

import ch.leica.sdk.Types;

public final class Logs {

    private static final String TAG = "DeviceSDK";

    public static void log(Types.LogTypes type, String message) {
        log(type, message, null);
    }

    public static void log(Types.LogTypes type, String message, Exception e) {
        // String.valueOf turns a null message into "null", so Log always gets a text.
        String text = String.valueOf(message);
        switch (type) {
            case verbose:
                Log.v(TAG, text, e);
                break;
            case debug:
                Log.d(TAG, text, e);
                break;
            case informative:
            case informativeAll:
                Log.i(TAG, text, e);
                break;
            case warn:
                Log.w(TAG, text, e);
                break;
            case wtf:
                Log.wtf(TAG, text, e);
                break;
            default:
                Log.e(TAG, text, e);
        }
    }
}
