/*
 * Runs each sync adapter against JSON served from the shared feed map and checks the stored rows
 * and the notifications posted. Before every test the Joda clock is fixed at noon today, so now
 * and every date offset stay stable within a test. serve stores a JSON body as UTF-8 bytes under a
 * path; syncPosts runs the posts adapter and waits until it writes its last run time to the
 * default shared preferences, which marks the run as done.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Event;
import sk.lorviria.model.Post;
import sk.lorviria.sync.SyncUtils;
import sk.lorviria.sync.events.SyncEventsAdapter;
import sk.lorviria.sync.events.SyncEventsService;
import sk.lorviria.sync.posts.SyncPostsAdapter;
import sk.lorviria.sync.posts.SyncPostsService;
import sk.lorviria.sync.traffic.SyncTrafficAdapter;
import sk.lorviria.sync.traffic.SyncTrafficService;

public class SyncTest extends AppTestCase {

    /**
     * Seconds in a day, for date offsets in Unix seconds.
     */
    private static final long DAY = 86400;
    private long now;

    @Before
    public void fixClockAtNoon() {
        // Inside the notification hours (06-22).
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        now = DateTimeUtils.currentTimeMillis() / 1000;
    }

    private static void serve(String path, String json) {
        // Lets JSON be written with single quotes inside Java strings; every single quote,
        // including any inside a value, becomes a double quote.
        feed.put(path, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one post object in the feed's field names; the title is Správa followed by the id.
     */
    private static String post(long id, long publish, long updated) {
        return String.format("{'post_id': %d, 'post_title': 'Správa %d', 'post_content': '', 'post_url': '', 'post_image': '',"
                + " 'post_date_publish': %d, 'post_date_updated': %d}", id, id, publish, updated);
    }

    private void storePost(long id, long updated) {
        Post post = new Post();
        post.setPostId(id);
        post.setDatePublish(updated);
        post.setDateUpdated(updated);
        post.save(app);
    }

    /**
     * Collects one column of every row under uri into a sorted set, so assertions ignore row order
     * and duplicates collapse.
     */
    private Set<Long> ids(Uri uri, String column) {
        Set<Long> ids = new TreeSet<>();
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        while (c.moveToNext()) ids.add(c.getLong(c.getColumnIndex(column)));
        c.close();
        return ids;
    }

    private void syncPosts(boolean fromApp) throws Exception {
        Bundle extras = new Bundle();
        if (fromApp) extras.putBoolean(SyncUtils.ARG_FRONTEND_SYNC, true);
        runSync(SyncPostsService.class, SyncPostsAdapter.AUTHORITY, extras);
        // Waits on ARG_LAST_RUN_TIME rather than a fixed time: the key appearing in preferences
        // marks the end of the run.
        idleUntil(() -> app.getDefaultSharedPreferences().contains(SyncPostsAdapter.ARG_LAST_RUN_TIME));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertOpensTab(Notification notification, int tab) {
        // Robolectric's shadow of the PendingIntent gives back the Intent it wraps, so the
        // activity and tab it opens can be checked.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tab, intent.getIntExtra(BaseActivity.ARG_START_FRAGMENT, 0));
    }

    @Test
    public void aBackgroundPostsSyncStoresPrunesAndNotifiesOfNewPosts() throws Exception {
        // Stored posts are 40 and 20 days old, fed posts 10 minutes and 10 days old. After the
        // sync only 90 is gone, so 91 survives though the feed lacks it, and a post as old as 40
        // days is pruned.
        storePost(90, now - 40 * DAY);
        storePost(91, now - 20 * DAY);
        serve("/posts.json", "{'posts': [" + post(1, now - 600, now - 600) + ", "
                + post(2, now - 10 * DAY, now - 10 * DAY) + "]}");

        syncPosts(false);

        assertEquals(Set.of(1L, 2L, 91L), ids(ModelContentProvider.POSTS_CONTENT_URI, Post.COLUMN_POST_ID));
        // Only post 1, ten minutes old, is announced; the ten-day-old post 2 is stored but not
        // counted, so the text reads 1.
        assertEquals(1, notifications().size());
        assertEquals("Nové správy: 1", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertOpensTab(notifications().get(0), BaseActivity.DRAWER_MENU_ITEM_POSTS);
    }

    @Test
    public void aPostsSyncStartedFromTheAppPostsNoNotification() throws Exception {
        serve("/posts.json", "{'posts': [" + post(1, now - 600, now - 600) + "]}");

        // true marks the sync as started from the app, the flag the refresh menu sets.
        syncPosts(true);

        assertEquals(Set.of(1L), ids(ModelContentProvider.POSTS_CONTENT_URI, Post.COLUMN_POST_ID));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aTrafficSyncNotificationOpensTheTrafficTab() throws Exception {
        serve("/traffic.json", String.format("{'reports': [{'traffic_id': 5, 'traffic_type': 'Nehoda', 'traffic_location': 'Hlavná',"
                + " 'traffic_direction': '', 'traffic_delay': '', 'traffic_note': '', 'traffic_date_created': %d,"
                + " 'traffic_icon': ''}]}", now - 300));

        // Traffic runs through runSync directly and waits on its own last run key.
        runSync(SyncTrafficService.class, SyncTrafficAdapter.AUTHORITY, new Bundle());
        idleUntil(() -> app.getDefaultSharedPreferences().contains(SyncTrafficAdapter.ARG_LAST_RUN_TIME));

        assertEquals("Nové dopravné hlásenia: 1", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertOpensTab(notifications().get(0), BaseActivity.DRAWER_MENU_ITEM_TRAFFIC);
    }

    @Test
    public void anEventsSyncKeepsTheOlderOfOneWeekAndTheOldestEventReceived() throws Exception {
        // Stored events are 20 and 8 days past; the feed sends one 10 days past and one 5 days
        // ahead. The cutoff is the older of one week ago and the oldest received date, here 10
        // days ago, so 91 at 8 days stays and 90 at 20 days is removed.
        for (long[] stored : new long[][]{{90, now - 20 * DAY}, {91, now - 8 * DAY}}) {
            Event event = new Event();
            event.setEventId(stored[0]);
            event.setDate(stored[1]);
            event.save(app);
        }
        // The events feed uses a posts key and post_ fields, each entry carrying post_event_date.
        serve("/events.json", String.format("{'posts': ["
                + "{'post_id': 1, 'post_title': 'A', 'post_content': '', 'post_url': '', 'post_image': '', 'post_event_date': %d},"
                + "{'post_id': 2, 'post_title': 'B', 'post_content': '', 'post_url': '', 'post_image': '', 'post_event_date': %d}]}",
                now - 10 * DAY, now + 5 * DAY));

        runSync(SyncEventsService.class, SyncEventsAdapter.AUTHORITY, new Bundle());
        // Waits until event 2 from the feed is stored rather than on a last run key.
        idleUntil(() -> ids(ModelContentProvider.EVENTS_CONTENT_URI, Event.COLUMN_EVENT_ID).contains(2L));

        assertEquals(Set.of(1L, 2L, 91L), ids(ModelContentProvider.EVENTS_CONTENT_URI, Event.COLUMN_EVENT_ID));
    }
}
