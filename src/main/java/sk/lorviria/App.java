/*
 * Sets up app-wide services when the process starts: crash reporting only outside debug builds,
 * the app id handed to Model, and preference defaults. It then lazily creates and caches one
 * analytics Tracker per TrackerName key and a single DatabaseHelper, and gives synchronized access
 * to the readable and writable databases. Static helpers read the app id and name resources,
 * register sync accounts from the stored preferences, and limit notifications to daytime hours.
 */
package sk.lorviria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger.LogLevel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.joda.time.DateTime;

import sk.lorviria.database.DatabaseHelper;
import sk.lorviria.model.Model;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.util.Log;
import sk.lorviria.util.Tracker;

public class App extends Application {
    /**
     * Cache of wrapped trackers keyed by TrackerName; it is filled only by getTracker, which holds
     * the instance lock while checking and inserting.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER,
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // isDebug returns BuildConfig.DEBUG, so Crashlytics is started only when that flag is
        // false.
        if (!isDebug()) {
            Fabric.with(this, new Crashlytics());
        }

        Model.setAppId(getAppId());
        // setDefaultValues is called with readAgain false, so stored preference values are kept
        // and defaults are only written if they have not been applied before.
        setDefaultPreferences();
    }

    /**
     * Builds a tracker the first time a key is asked for and returns the cached one after that;
     * synchronized so two threads cannot both create and store a tracker for the same key.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // When logging is allowed, analytics logs verbosely and runs in dry-run mode, so hits
            // are not sent.
            if (Log.canLog()) {
                analytics.getLogger().setLogLevel(LogLevel.VERBOSE);
                analytics.setDryRun(true);
            }

            com.google.android.gms.analytics.Tracker analyticsTracker = analytics.newTracker(getResources().getString(R.string.ga_tracking_id));
            // With automatic activity tracking off, screens are reported only through explicit
            // calls; uncaught exceptions are still reported.
            analyticsTracker.enableAutoActivityTracking(false);
            analyticsTracker.enableExceptionReporting(true);

            Tracker t = new Tracker(getApplicationContext(), analyticsTracker);
            trackers.put(trackerId, t);
        }

        return trackers.get(trackerId);
    }

    protected int getTrackerResourceId(TrackerName trackerName) {
        switch (trackerName) {
            default:
                return R.xml.app_tracker;
        }
    }

    public Tracker getAppTracker() {
        return getTracker(TrackerName.APP_TRACKER);
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public int getAppVersion() {
        return BuildConfig.VERSION_CODE;
    }

    public String getAppVersionString() {
        return BuildConfig.VERSION_NAME;
    }

    public String getAppName() {
        return getAppName(getApplicationContext());
    }

    protected DatabaseHelper databaseHelper;

    /**
     * Creates the helper on first use; this getter is not synchronized itself, but both database
     * getters call it while holding the instance lock.
     */
    protected DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getApplicationContext());
        }

        return databaseHelper;
    }

    /**
     * The show request runs 200 ms later on a Handler bound to the calling thread, which must have
     * a Looper, such as the main thread.
     */
    public void forceShowKeyboard(final View element) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(element, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public void forceHideKeyboard(View element) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(element.getWindowToken(), 0);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return getDatabaseHelper().getWritableDatabase();
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return getDatabaseHelper().getReadableDatabase();
    }

    public void checkGooglePlayService(Activity activity) {
        int googlePlayServicesResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // In case Google Play services is not available, show error dialog.
        if (googlePlayServicesResult != ConnectionResult.SUCCESS) {
            // Shows the Play services error dialog for any result other than SUCCESS, using
            // request code 0.
            GooglePlayServicesUtil.showErrorDialogFragment(googlePlayServicesResult, activity, 0);
        }
    }

    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void setDefaultPreferences() {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    public int getAppId() {
        return getAppId(getApplicationContext());
    }

    /**
     * Static, so callers that only have a Context can read the integer resource without the App
     * instance.
     */
    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    /**
     * Reads the traffic interval preference as a string and parses it, so a non-numeric value
     * throws NumberFormatException. Posts and events get 60 * 60 = 3600 when auto sync is on and 0
     * otherwise. Traffic always gets its stored value times 60, so "15" becomes 900.
     */
    public static void createSyncAccounts(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int trafficSyncInterval = Integer.parseInt(
                sharedPreferences.getString(
                        context.getResources().getString(R.string.preference_traffic_sync_interval_key),
                        context.getResources().getString(R.string.preference_traffic_sync_interval_default)
                )
        );

        boolean postsSyncEnabled = sharedPreferences.getBoolean(
                context.getResources().getString(R.string.preference_auto_sync_posts_key),
                context.getResources().getBoolean(R.bool.preference_auto_sync_posts_default)
        );

        if (postsSyncEnabled) {
            SyncUtils.createSyncAccount(context, "sk.lorviria.trnavak.syncpostsadapter", 60 * 60);
            SyncUtils.createSyncAccount(context, "sk.lorviria.trnavak.synceventsadapter", 60 * 60);
        } else {
            SyncUtils.createSyncAccount(context, "sk.lorviria.trnavak.syncpostsadapter", 0);
            SyncUtils.createSyncAccount(context, "sk.lorviria.trnavak.synceventsadapter", 0);
        }


        SyncUtils.createSyncAccount(context, "sk.lorviria.trnavak.synctrafficadapter", 60 * trafficSyncInterval);
    }

    /**
     * Uses the default time zone's hour: 05:59 gives false, 06:00 gives true, 21:59 gives true and
     * 22:00 gives false.
     */
    public static boolean canShowNotification() {
        return DateTime.now().getHourOfDay() >= 6 && DateTime.now().getHourOfDay() < 22;
    }

}
