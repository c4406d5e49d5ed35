/*
 * Robolectric tests of what BaseActivity does at start-up and on some pages. They cover the bottom
 * tabs, the start fragment and its title, the sync account, and the periodic sync of each adapter
 * with auto-sync on and off. They also cover the public transport web view and its link handling,
 * the upgrade of a version-one database and the Google Play services error dialog.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.activity.fragment.PostsFragment;
import sk.lorviria.activity.fragment.TrafficFragment;
import sk.lorviria.contentprovider.ModelContentProvider;
import sk.lorviria.database.DatabaseHelper;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;

public class AppTest extends AppTestCase {

    /**
     * The same query string follows every page URL the app loads in these tests.
     */
    private static final String META = "?v=1.2.1&c=34&d=0&a=sk.lorviria.trnavak";

    /**
     * Returns the period in seconds of the first periodic sync registered for the sync account and
     * this authority, or 0 when none is registered, so that "no periodic sync" can be checked with
     * a plain equals.
     */
    private static long period(String authority) {
        Account account = GenericAccountService.getAccount(SyncUtils.ACCOUNT_TYPE);
        return ContentResolver.getPeriodicSyncs(account, authority).isEmpty() ? 0
                : ContentResolver.getPeriodicSyncs(account, authority).get(0).period;
    }

    @Test
    public void startsOnPostsWithFiveTabsAndRegistersTheSyncAccount() {
        BaseActivity activity = start(0);

        assertEquals(5, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getItemsCount());
        assertTrue(current(activity) instanceof PostsFragment);
        assertEquals("Správy", activity.getTitle().toString());
        assertEquals(1, AccountManager.get(activity).getAccountsByType(SyncUtils.ACCOUNT_TYPE).length);
        // Posts and events expect 3600 s, one hour. Traffic expects 15 × 60 = 900 s.
        assertEquals(3600, period("sk.lorviria.trnavak.syncpostsadapter"));
        assertEquals(3600, period("sk.lorviria.trnavak.synceventsadapter"));
        assertEquals(15 * 60, period("sk.lorviria.trnavak.synctrafficadapter"));

        // A second start with the traffic extra opens TrafficFragment instead of the posts list.
        assertTrue(current(start(BaseActivity.DRAWER_MENU_ITEM_TRAFFIC)) instanceof TrafficFragment);
    }

    @Test
    public void autoSyncOffLeavesPostsAndEventsWithoutPeriodicSync() {
        // The preference is committed before start, because BaseActivity reads it when it sets the
        // sync periods. Traffic keeps its 900 s period, so the switch covers only posts and
        // events.
        app.getDefaultSharedPreferences().edit().putBoolean("auto_sync_posts", false).commit();

        start(0);

        assertEquals(0, period("sk.lorviria.trnavak.syncpostsadapter"));
        assertEquals(0, period("sk.lorviria.trnavak.synceventsadapter"));
        assertEquals(15 * 60, period("sk.lorviria.trnavak.synctrafficadapter"));
    }

    @Test
    public void publicTransportLoadsThePageReloadsItAndOpensWebLinksOutside() {
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_PUBLIC_TRANSPORT);
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(BASE + "public_transport.html" + META, shadowWebView.getLastLoadedUrl());

        // Loading about:blank first means the next check can only pass if the refresh item really
        // loads the page again.
        webView.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(R.id.menu_action_refresh);
        assertEquals(BASE + "public_transport.html" + META, shadowWebView.getLastLoadedUrl());

        // lines.html stays in the web view: the client returns false and no activity starts.
        // map.html?web=1 is handed out: the client returns true and an ACTION_VIEW intent for that
        // URL is started.
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "lines.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, BASE + "map.html?web=1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(BASE + "map.html?web=1", intent.getDataString());
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedWithItsRowsKept() {
        // A version-1 database is built by hand, with no is_hidden column and one read post,
        // before the app opens it. The first query through the provider therefore runs the
        // upgrade.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE posts (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, post_id INTEGER, title TEXT,"
                + " content TEXT, date_publish INTEGER, date_updated INTEGER, image TEXT, url TEXT, is_read INTEGER,"
                + " UNIQUE(app_id, post_id))");
        db.execSQL("CREATE TABLE traffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, traffic_id INTEGER,"
                + " type TEXT, location TEXT, direction TEXT, delay TEXT, note TEXT, date_created INTEGER, icon TEXT,"
                + " is_read INTEGER, UNIQUE(app_id, traffic_id))");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER, event_id INTEGER,"
                + " event_title TEXT, event_content TEXT, event_date INTEGER, event_image TEXT, event_url TEXT,"
                + " is_read INTEGER, UNIQUE(app_id, event_id))");
        db.execSQL("INSERT INTO posts (app_id, post_id, title, is_read) VALUES (1, 7, 'Stará správa', 1)");
        db.setVersion(1);
        db.close();

        // Filtering on is_hidden = 0 only works if the upgrade added the column and the old row
        // reads as 0. The count of 1 shows the row was kept.
        Cursor c = app.getContentResolver().query(ModelContentProvider.POSTS_CONTENT_URI, null,
                "is_hidden = ?", new String[]{"0"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Stará správa", c.getString(c.getColumnIndex("title")));
        c.close();
        // The other two tables have the column too (the query throws otherwise).
        for (String table : new String[]{"traffic", "events"}) {
            Cursor columns = app.getReadableDatabase().rawQuery("SELECT is_hidden FROM " + table, null);
            columns.close();
        }
        // The stored version must now equal the helper's current version.
        assertEquals(DatabaseHelper.DATABASE_VERSION, app.getReadableDatabase().getVersion());
    }

    @Test
    public void missingPlayServicesShowGooglesErrorDialog() {
        // No dialog exists before start, so the dialog checked afterwards comes from start(0).
        assertNull(ShadowDialog.getLatestDialog());

        start(0);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
