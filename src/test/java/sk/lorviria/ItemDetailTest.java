/*
 * Drives the item detail screens through the UI: each test seeds rows with the model classes'
 * save, starts the activity on a tab, clicks a row, then checks the shown fragment, the content
 * provider and the intents the activity fired. The post helper and clickRow are shared by the
 * tests. clickRow waits until the list adapter holds the wanted row before clicking, so a click
 * never lands on a list that is still loading.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.activity.fragment.EventItemFragment;
import sk.lorviria.activity.fragment.ItemFragment;
import sk.lorviria.activity.fragment.PostItemFragment;
import sk.lorviria.activity.fragment.PostsFragment;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.model.Event;
import sk.lorviria.model.Post;
import sk.lorviria.model.Traffic;

public class ItemDetailTest extends AppTestCase {

    /**
     * Builds an unsaved post whose URL is BASE + "posts/<id>.html" and whose publish and update
     * times are one hour before now, in Unix seconds (milliseconds divided by 1000).
     */
    private static Post post(long postId, String title) {
        Post post = new Post();
        post.setPostId(postId);
        post.setTitle(title);
        post.setContent("<p>Obsah</p>");
        post.setUrl(BASE + "posts/" + postId + ".html");
        post.setDatePublish(System.currentTimeMillis() / 1000 - 3600);
        post.setDateUpdated(System.currentTimeMillis() / 1000 - 3600);
        return post;
    }

    private static void clickRow(BaseActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        // Rows load asynchronously, so this waits until the adapter has more than position rows;
        // for position 0 that means at least one.
        idleUntil(() -> list.getAdapter().getCount() > position);
        shadowOf(list).performItemClick(position);
        // Gives the fragment change started by the click time to run before callers read the
        // detail views or call current.
        idleFor(200);
    }

    @Test
    public void aPostOpensFromTheListIsMarkedReadSharedAndOpenedInFull() {
        post(5, "Uzávierka mosta").save(app);
        BaseActivity activity = start(0);

        clickRow(activity, 0);

        PostItemFragment detail = (PostItemFragment) current(activity);
        assertEquals("Uzávierka mosta", ((TextView) activity.findViewById(R.id.post_title)).getText().toString());
        // The stored content is HTML, so the shown text drops the p tags and is compared trimmed.
        assertEquals("Obsah", ((TextView) activity.findViewById(R.id.post_content)).getText().toString().trim());
        // Opening the detail must have flagged the row as read in the content provider, checked
        // here by reading it back by post_id.
        Cursor c = app.getContentResolver().query(ModelContentProvider.POSTS_CONTENT_URI, null, "post_id = 5", null, null);
        c.moveToFirst();
        assertTrue(new Post(c).isRead());
        c.close();
        assertEquals(BASE + "posts/5.html", detail.getShareIntent().getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.post_url).performClick();
        // Robolectric records started activities instead of launching them; the next one is the
        // browser intent fired by clicking the URL view.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BASE + "posts/5.html", browser.getDataString());

        // Up from the detail returns to the posts list, whose first row is then polled until its
        // background takes read_item_background, because the list reloads asynchronously.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idleFor(200);
        assertTrue(current(activity) instanceof PostsFragment);
        ListView list = (ListView) activity.findViewById(R.id.list_items);
        int read = app.getResources().getColor(R.color.read_item_background);
        idleUntil(() -> list.getChildCount() > 0
                && ((ColorDrawable) list.getChildAt(0).getBackground()).getColor() == read);
    }

    @Test
    public void anItemRemovedWhileItsScreenIsOpenStaysShown() {
        post(5, "Uzávierka mosta").save(app);
        Traffic traffic = new Traffic();
        traffic.setTrafficId(3);
        traffic.setType("Nehoda");
        traffic.setLocation("Hlavná");
        traffic.setDateCreated(System.currentTimeMillis() / 1000 - 3600);
        traffic.save(app);
        Event event = new Event();
        event.setEventId(9);
        event.setTitle("Vianočné trhy");
        event.setContent("");
        // Dated one day ahead (86400 s) so the event is upcoming; ListsTest shows past events are
        // left out of the events list.
        event.setDate(System.currentTimeMillis() / 1000 + 86400);
        event.save(app);
        // Tab, title view and expected title at the same index describe one item kind: posts (tab
        // 0), traffic and events, each seeded above with one row.
        int[] tabs = {0, BaseActivity.DRAWER_MENU_ITEM_TRAFFIC, BaseActivity.DRAWER_MENU_ITEM_EVENTS};
        int[] titleViews = {R.id.post_title, R.id.traffic_type, R.id.event_title};
        String[] titles = {"Uzávierka mosta", "Nehoda", "Vianočné trhy"};

        for (int i = 0; i < tabs.length; i++) {
            BaseActivity activity = start(tabs[i]);
            clickRow(activity, 0);
            // The detail fragment receives the URI of its own row as an argument, so deleting
            // exactly that URI removes the item under the open screen.
            String itemUri = current(activity).getArguments().getString(ItemFragment.ARG_ITEM_URI);
            app.getContentResolver().delete(Uri.parse(itemUri), null, null);
            idleFor(200);
            // After the delete and 200 ms of idling the title must still be shown, for each of the
            // three kinds.
            assertEquals(titles[i], ((TextView) activity.findViewById(titleViews[i])).getText().toString());
        }
    }

    @Test
    public void theEventScreenAddsTheEventToTheCalendar() {
        Event event = new Event();
        event.setEventId(9);
        event.setTitle("Vianočné trhy");
        event.setContent("Trhy");
        event.setUrl(BASE + "events/9.html");
        event.setDate(System.currentTimeMillis() / 1000 + 86400);
        event.save(app);
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_EVENTS);

        clickRow(activity, 0);
        assertTrue(current(activity) instanceof EventItemFragment);
        View button = activity.findViewById(R.id.add_to_calendar_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals("Vianočné trhy", intent.getStringExtra(CalendarContract.Events.TITLE));
        // The event date is stored in seconds while CalendarContract takes milliseconds, so the
        // expected begin time is the date times 1000.
        assertEquals(event.getDate() * 1000, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The description extra carries the event URL, not its content.
        assertEquals(BASE + "events/9.html", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void anItemSavedAgainStaysOneRowKeepsUserFlagsAndTakesNewFields() {
        // save returns the row URI, which must be POSTS_CONTENT_URI/<row id> using the provider's
        // own row id, not post_id 5.
        Uri uri = post(5, "Prvý titulok").save(app);
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        c.moveToFirst();
        Post stored = new Post(c);
        c.close();
        assertEquals(ModelContentProvider.POSTS_CONTENT_URI + "/" + stored.getId(), uri.toString());
        stored.setRead(true);
        stored.setHidden(true);
        // Saving a loaded post again updates it in place and returns the same URI.
        assertEquals(uri, stored.save(app));

        // A freshly built post with the same post_id, as a sync would bring, must map onto the
        // existing row and return its URI instead of adding a second row.
        assertEquals(uri, post(5, "Nový titulok").save(app));

        c = app.getContentResolver().query(ModelContentProvider.POSTS_CONTENT_URI, null, null, null, null);
        // One row proves the second save matched on post_id; the new title shows content fields
        // are overwritten, while read and hidden, set before but never set on the new object,
        // survive.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        Post synced = new Post(c);
        c.close();
        assertEquals("Nový titulok", synced.getTitle());
        assertTrue(synced.isRead());
        assertTrue(synced.isHidden());
    }
}
