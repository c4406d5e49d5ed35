package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, which is not served here: a crash report goes to the device log only.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        android.util.Log.e("Crashlytics", "logException", throwable);
    }
}
