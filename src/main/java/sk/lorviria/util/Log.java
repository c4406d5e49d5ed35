/*
 * Routes debug and warning output to the Android log only after canLog(true) has been called,
 * because the switch starts off. logException also reports the throwable to Crashlytics and
 * swallows any failure, so reporting never throws into the caller.
 */
package sk.lorviria.util;

import com.crashlytics.android.Crashlytics;

public class Log {

    private static boolean canLog = false;

    public static void canLog(boolean b) {
        canLog = b;
    }

    public static boolean canLog() {
        return canLog;
    }

    public static void d(String tag, String msg) {
        if (canLog()) android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        if (canLog()) android.util.Log.w(tag, msg, e);
    }

    public static void logException(Throwable e) {
        try {
            w(Log.class.getName(), "logException", e);

            Crashlytics.logException(e);
        } catch (Exception ee) {
        }
    }

}
