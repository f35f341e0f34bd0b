/*
 * Static logging front end: each method compares the private logLevel with its own threshold and
 * passes the message to Android's Log only when the level is high enough, so raising logLevel
 * turns on more detailed output.
 */
package tv.garvoza.professional.utils;

import android.util.Log;

public class AppLog {
    public static String defaultTag = "applog";
    /**
     * Each step up adds one level: above 1 enables error, above 2 warn, above 3 info, above 4
     * debug and above 5 verbose; for example, 4 passes error, warn and info but not debug or
     * verbose.
     */
    private static int logLevel = 0;

    public static void verbose(String tag, String msg) {
        if (logLevel > 5) {
            // Verbose is the only level that also goes to FileLogger, which writes to disk only
            // for the tags it has enabled.
            FileLogger.getInstance().writeLog(tag, msg);
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel > 4)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel > 3)
            Log.i(tag, msg);
    }

    public static void warn(String tag, Throwable e) {
        if (logLevel > 2)
            Log.w(tag, "", e);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable e) {
        if (logLevel > 2)
            Log.w(tag, msg, e);
    }

    public static void warnMessage(String tag, String msg) {
        if (logLevel > 2)
            Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel > 1)
            Log.e(tag, msg);
    }

    public static void debugDefault(String msg) {
        if (logLevel > 4)
            Log.d(defaultTag, msg);
    }

    public static void infoDefault(String msg) {
        if (logLevel > 3)
            Log.i(defaultTag, msg);
    }

    public static void warnDefault(String msg) {
        if (logLevel > 2)
            Log.w(defaultTag, msg);
    }

    public static void errorDefault(String msg) {
        if (logLevel > 1)
            Log.e(defaultTag, msg);
    }
}
