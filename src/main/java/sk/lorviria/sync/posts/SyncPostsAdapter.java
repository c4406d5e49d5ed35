package sk.lorviria.sync.posts;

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
import sk.lorviria.model.Post;
import sk.lorviria.request.AppRequestQueue;
import sk.lorviria.request.PostsRequest;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.util.Log;

public class SyncPostsAdapter extends AbstractThreadedSyncAdapter {

    public static final String ARG_LAST_RUN_TIME = "sk.lorviria.trnavak.syncpostsadapter.lastruntime";
    public final static String AUTHORITY = "sk.lorviria.trnavak.syncpostsadapter";

    ContentResolver contentResolver;

    public SyncPostsAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        contentResolver = context.getContentResolver();
    }

    public SyncPostsAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, final Bundle extras, String authority, ContentProviderClient provider, final SyncResult syncResult) {
        Log.d("SyncPostsAdapter", "onPerformSync");

        PostsRequest pr = new PostsRequest(
                getContext(),
                new Response.Listener<List<Post>>() {
                    @Override
                    public void onResponse(List<Post> posts) {
                        long minDateUpdated = DateTime.now().minusMonths(1).getMillis() / 1000;
                        for (Post post : posts) {
                            post.save(getContext());
                            if (post.getDateUpdated() < minDateUpdated) {
                                // find oldest post
                                minDateUpdated = post.getDateUpdated();
                            }
                        }

                        // delete older posts from database
                        contentResolver.delete(ModelContentProvider.POSTS_CONTENT_URI, "date_updated < ?", new String[]{String.valueOf(minDateUpdated)});

                        boolean frontendSync = false;
                        if (extras != null) {
                            frontendSync = extras.getBoolean(SyncUtils.ARG_FRONTEND_SYNC, false);
                        }

                        // if sync was not called from UI and posts sync and notifications are enabled, we will show notification to user (new posts count > 0)
                        boolean postsSyncEnabled = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getResources().getString(R.string.preference_auto_sync_posts_key), getContext().getResources().getBoolean(R.bool.preference_auto_sync_posts_default));
                        if (App.canShowNotification() && !frontendSync && postsSyncEnabled) {
                            Cursor c = contentResolver.query(ModelContentProvider.POSTS_CONTENT_URI,
                                    new String[]{"_id"},
                                    "app_id=? AND is_read=? AND date_publish>?",
                                    new String[]{String.valueOf(App.getAppId(getContext())), "0", String.valueOf(getLastRunTime() / 1000)},
                                    null);

                            int count = c.getCount();
                            c.close();
                            if (count > 0) {
                                Intent resultIntent = new Intent(getContext(), BaseActivity.class);

                                Bundle params = new Bundle();
                                params.putInt(BaseActivity.ARG_START_FRAGMENT, BaseActivity.DRAWER_MENU_ITEM_POSTS);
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
                                        .setSmallIcon(R.drawable.ic_action_action_view_list)
                                        .setContentTitle(App.getAppName(getContext()))
                                        .setContentText(String.format(getContext().getResources().getString(R.string.notification_posts_text), count))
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

        AppRequestQueue.getInstance(getContext()).add(pr);
    }

    /**
     * Gets last time that this adapter run (e.g. when it was run in the past). If this adapter wasnt run in past, return current time - 1 hour.
     *
     * @return Time as unix timestamp in milliseconds.
     */
    private long getLastRunTime() {
        // get last run time of sync adapter
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        long lastRunTime = defaultSharedPreferences.getLong(ARG_LAST_RUN_TIME, 0);
        if (lastRunTime == 0) {
            // not run yet - use current time minus one hour
            lastRunTime = DateTime.now().minusMinutes(60).getMillis();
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
