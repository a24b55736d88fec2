package common.logging;

import android.util.Log;

/**
 * The app's one logger: every message goes to the Android log under the tag "Herotalkies".
 */
public final class Logger {

    public static final String TAG = "Herotalkies";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /** A message with its own label, e.g. log("path", segments.toString()). */
    public static void log(String label, String message) {
        Log.i(TAG, label + ": " + message);
    }

    public static void log(Throwable throwable) {
        Log.i(TAG, String.valueOf(throwable), throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(Throwable throwable, String message) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
