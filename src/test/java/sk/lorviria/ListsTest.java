/*
 * Checks what each list tab shows and how its menu and refresh controls behave. Tests seed rows
 * through the model save or a raw provider insert, start the activity on a tab, and read the
 * rendered list. rows waits until both the adapter and the ListView hold exactly count rows, so
 * child views exist before titles or backgrounds are read; background reads a row's ColorDrawable
 * color to tell read rows from unread ones.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Event;
import sk.lorviria.model.Post;
import sk.lorviria.model.Traffic;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;

public class ListsTest extends AppTestCase {

    /**
     * Unix seconds taken once when the class loads, so all dates in the tests share one reference
     * point.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    /**
     * Stores a post with the given update time and user flags; content is empty and no publish
     * date is set.
     */
    private void post(long postId, String title, long updated, boolean read, boolean hidden) {
        Post post = new Post();
        post.setPostId(postId);
        post.setTitle(title);
        post.setContent("");
        post.setDateUpdated(updated);
        post.setRead(read);
        post.setHidden(hidden);
        post.save(app);
    }

    private static List<String> rows(BaseActivity activity, int titleId, int count) {
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        // Waiting on getChildCount as well as the adapter count matters, because getChildAt gives
        // null for rows not yet laid out.
        idleUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    private static int background(BaseActivity activity, int row) {
        // Expects the row background to be a ColorDrawable; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) ((ListView) activity.findViewById(R.id.list_items)).getChildAt(row).getBackground()).getColor();
    }

    @Test
    public void postsListShowsVisiblePostsOfThisAppLatestUpdateFirstUnreadStyledApart() {
        // Post 3 is the newest but hidden, so only posts 2 and 1 should appear, ordered by
        // date_updated with the latest first: Novšia (60 s ago) before Staršia (two hours ago).
        post(1, "Staršia", NOW - 7200, true, false);
        post(2, "Novšia", NOW - 60, false, false);
        post(3, "Skrytá", NOW, true, true);
        // Inserted straight through the provider with app_id 99 instead of through Post.save,
        // making it a row of another app that the list must leave out.
        ContentValues other = new ContentValues();
        other.put("post_id", 4);
        other.put("app_id", 99);
        other.put("title", "Iná aplikácia");
        other.put("date_updated", NOW);
        app.getContentResolver().insert(ModelContentProvider.POSTS_CONTENT_URI, other);

        BaseActivity activity = start(0);

        assertEquals(List.of("Novšia", "Staršia"), rows(activity, R.id.post_title, 2));
        // Row 0 is post 2, which is unread; row 1 is post 1, which is read.
        assertEquals(app.getResources().getColor(R.color.unread_item_background), background(activity, 0));
        assertEquals(app.getResources().getColor(R.color.read_item_background), background(activity, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_items_text).getVisibility());
    }

    @Test
    public void trafficListShowsNewestFirstAndItsDetailOnlyTheFieldsThatAreSet() {
        for (int i = 1; i <= 2; i++) {
            Traffic traffic = new Traffic();
            traffic.setTrafficId(i);
            traffic.setType(i == 1 ? "Nehoda" : "Práce na ceste");
            traffic.setLocation("Hlavná");
            // An empty direction and an unset note should both leave their detail views GONE,
            // while the set delay is shown with its label.
            traffic.setDirection("");
            traffic.setDelay("10 min");
            // Report 1 is created an hour ago and report 2 two hours ago, so newest first gives
            // Nehoda then Práce na ceste.
            traffic.setDateCreated(NOW - 3600 * i);
            traffic.save(app);
        }
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_TRAFFIC);

        assertEquals(List.of("Nehoda", "Práce na ceste"), rows(activity, R.id.traffic_type, 2));

        shadowOf((ListView) activity.findViewById(R.id.list_items)).performItemClick(0);
        idleFor(200);
        assertEquals("Lokalita: Hlavná", ((TextView) activity.findViewById(R.id.traffic_location)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.traffic_direction).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.traffic_note).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.traffic_delay).getVisibility());
        assertEquals("Zdržanie: 10 min", ((TextView) activity.findViewById(R.id.traffic_delay)).getText().toString());
    }

    @Test
    public void eventsListShowsOnlyUpcomingEventsSoonestFirst() {
        // One week ahead, one hour past and one day ahead: the past Jarmok is dropped and the rest
        // sort by date ascending, giving Trhy then Koncert.
        long[] dates = {NOW + 7 * 86400, NOW - 3600, NOW + 86400};
        String[] titles = {"Koncert", "Jarmok", "Trhy"};
        for (int i = 0; i < 3; i++) {
            Event event = new Event();
            event.setEventId(i + 1);
            event.setTitle(titles[i]);
            event.setContent("");
            event.setDate(dates[i]);
            event.save(app);
        }

        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_EVENTS);

        assertEquals(List.of("Trhy", "Koncert"), rows(activity, R.id.event_title, 2));
    }

    @Test
    public void markAllAsReadThenDeleteReadEmptiesTheListAndShowsTheEmptyText() {
        post(1, "Prvá", NOW - 60, false, false);
        post(2, "Druhá", NOW - 120, false, false);
        BaseActivity activity = start(0);
        // Waits until both unread rows are laid out before the menu is used.
        rows(activity, R.id.post_title, 2);

        shadowOf(activity).clickMenuItem(R.id.menu_action_mark_all_as_read);
        int read = app.getResources().getColor(R.color.read_item_background);
        // Marking is asynchronous, so the row backgrounds are polled until both take the read
        // color.
        idleUntil(() -> background(activity, 0) == read && background(activity, 1) == read);

        shadowOf(activity).clickMenuItem(R.id.menu_action_delete_read);
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        // With both posts read, delete read removes every row, and the empty text must then become
        // visible.
        idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_items_text).getVisibility());
    }

    @Test
    public void refreshAndPullToRefreshRequestASyncAndTheSpinnerFollowsIt() throws Exception {
        Account account = GenericAccountService.getAccount(SyncUtils.ACCOUNT_TYPE);
        String authority = "sk.lorviria.trnavak.synctrafficadapter";
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_TRAFFIC);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // Opening the traffic tab is expected to have requested a sync already, so the spinner
        // starts on.
        assertTrue(swipe.isRefreshing());

        // The spinner follows the sync status: after a cancel and a short idle it must be off.
        ContentResolver.cancelSync(account, authority);
        idleFor(50);
        assertFalse(swipe.isRefreshing());

        shadowOf(activity).clickMenuItem(R.id.menu_action_refresh);
        idleFor(50);
        assertTrue(swipe.isRefreshing());
        // The refresh menu item marks its request with ARG_FRONTEND_SYNC, the flag SyncTest shows
        // makes a posts sync post no notification.
        assertTrue(ShadowContentResolver.getStatus(account, authority).syncExtras.getBoolean(SyncUtils.ARG_FRONTEND_SYNC));

        ContentResolver.cancelSync(account, authority);
        // SwipeRefreshLayout has no public method that fires its listener, so the private
        // mListener field is read by reflection to act out a pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleFor(50);
        assertTrue(swipe.isRefreshing());
        // The count must be exactly one: the pull adds a single sync request.
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }
}
