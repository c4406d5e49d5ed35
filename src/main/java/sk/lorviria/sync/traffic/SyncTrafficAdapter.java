package sk.lorviria.sync.traffic;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import org.joda.time.DateTime;

import sk.lorviria.App;
import sk.lorviria.R;
import sk.lorviria.activity.BaseActivity;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Traffic;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.request.TrafficRequest;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.util.Log;

public class SyncTrafficAdapter extends AbstractThreadedSyncAdapter {

    public static final String ARG_LAST_RUN_TIME = "sk.lorviria.trnavak.synctrafficadapter.lastruntime";
    public final static String AUTHORITY = "sk.lorviria.trnavak.synctrafficadapter";

    ContentResolver contentResolver;

    public SyncTrafficAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        contentResolver = context.getContentResolver();
    }

    public SyncTrafficAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, final Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) {
        Log.d("SyncTrafficAdapter", "onPerformSync");

        TrafficRequest tr = new TrafficRequest(
                getContext(),
                new Response.Listener<List<Traffic>>() {
                    @Override
                    public void onResponse(List<Traffic> traffic) {
                        long minDateCreated = DateTime.now().minusDays(3).getMillis() / 1000;
                        for (Traffic t : traffic) {
                            t.save(getContext());
                            if (t.getDateCreated() < minDateCreated) {
                                // find oldest traffic object
                                minDateCreated = t.getDateCreated();
                            }
                        }

                        // delete older traffic from database
                        contentResolver.delete(ModelContentProvider.TRAFFIC_CONTENT_URI, "date_created < ?", new String[]{String.valueOf(minDateCreated)});

                        boolean frontendSync = false;
                        if (extras != null) {
                            frontendSync = extras.getBoolean(SyncUtils.ARG_FRONTEND_SYNC, false);
                        }

                        // if sync was not called from UI and traffic sync is enabled, we will show notification to user (new traffic count > 0)
                        int trafficSyncInterval = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getResources().getString(R.string.preference_traffic_sync_interval_key), getContext().getResources().getString(R.string.preference_traffic_sync_interval_default)));
                        if (App.canShowNotification() && !frontendSync && trafficSyncInterval > 0) {
                            Cursor c = contentResolver.query(ModelContentProvider.TRAFFIC_CONTENT_URI,
                                    new String[]{"_id"},
                                    "app_id=? AND is_read=? AND date_created>?",
                                    new String[]{String.valueOf(App.getAppId(getContext())), "0", String.valueOf(getLastRunTime() / 1000)},
                                    null);

                            int count = c.getCount();
                            c.close();
                            if (count > 0) {
                                Intent resultIntent = new Intent(getContext(), BaseActivity.class);

                                Bundle params = new Bundle();
                                params.putInt(BaseActivity.ARG_START_FRAGMENT, BaseActivity.DRAWER_MENU_ITEM_TRAFFIC);
                                resultIntent.putExtras(params);

                                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                                        getContext(),
                                        0,
                                        resultIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );

                                // notification
                                @SuppressWarnings("deprecation")
                                Notification n = new NotificationCompat.Builder(getContext())
                                        .setSmallIcon(R.drawable.ic_action_alert_warning)
                                        .setContentTitle(App.getAppName(getContext()))
                                        .setContentText(String.format(getContext().getResources().getString(R.string.notification_traffic_text), count))
                                        .setContentIntent(resultPendingIntent)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .build();

                                n.flags |= Notification.FLAG_AUTO_CANCEL;


                                NotificationManager notificationManager =
                                        (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(0, n);
                            }
                        }

                        // save last run time
                        setLastRunTime(DateTime.now().getMillis());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.logException(error);
                    }
                }
        );

        AppRequestQueue.getInstance(getContext()).add(tr);
    }

    /**
     * Gets last time that this adapter run (e.g. when it was run in the past). If this adapter wasnt run in past, return current time minus the traffic sync interval.
     *
     * @return Time as unix timestamp in milliseconds.
     */
    private long getLastRunTime() {
        // get last run time of sync adapter
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        long lastRunTime = defaultSharedPreferences.getLong(ARG_LAST_RUN_TIME, 0);
        if (lastRunTime == 0) {
            // not run yet - use current time minus refresh interval

            // get refresh interval from preferences
            int trafficSyncInterval = Integer.parseInt(defaultSharedPreferences.getString(getContext().getResources().getString(R.string.preference_traffic_sync_interval_key), getContext().getResources().getString(R.string.preference_traffic_sync_interval_default)));

            lastRunTime = DateTime.now().minusMinutes(trafficSyncInterval).getMillis();
        }

        return lastRunTime;
    }

    /**
     * Sets last time that this adapter run as unix timestamp in milliseconds.
     */
    private void setLastRunTime(long time) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit().putLong(ARG_LAST_RUN_TIME, time).commit();
    }

}
