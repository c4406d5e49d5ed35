/*
 * Opens the posts list and taps the add menu item. It checks that AddFragment is shown and that
 * its web view loaded the add page from the test server with the app's query string. It then
 * checks that back returns to PostsFragment.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.activity.fragment.AddFragment;
import sk.lorviria.activity.fragment.PostsFragment;

public class AddTest extends AppTestCase {

    @Test
    public void addOnTheListShowsTheAddPageAndBackReturnsToTheList() {
        BaseActivity activity = start(0);

        shadowOf(activity).clickMenuItem(R.id.menu_action_add);
        // Idling lets the fragment transaction commit and AddFragment's onResume load the URL
        // before the checks run.
        idleFor(100);

        assertTrue(current(activity) instanceof AddFragment);
        assertEquals(BASE + "add.html?v=1.2.1&c=34&d=0&a=sk.lorviria.trnavak",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        activity.onBackPressed();
        idleFor(100);
        assertTrue(current(activity) instanceof PostsFragment);
    }
}
