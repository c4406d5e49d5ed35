/*
 * Drives the preferences tab. clickPreference waits until the preference ListView has laid out the
 * wanted row, clicks it and idles 100 ms. One test picks a traffic sync interval through the list
 * dialog and checks both the summary and the periodic sync set at the next activity start; the
 * other opens the about screen and returns with Up.
 */
package sk.lorviria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.lorviria.activity.BaseActivity;
import sk.lorviria.activity.fragment.AboutFragment;
import sk.lorviria.activity.fragment.PreferencesFragment;
import sk.lorviria.sync.GenericAccountService;
import sk.lorviria.sync.SyncUtils;

public class PreferencesTest extends AppTestCase {

    private static void clickPreference(BaseActivity activity, int position) {
        ListView list = (ListView) current(activity).getView().findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() > position);
        shadowOf(list).performItemClick(position);
        idleFor(100);
    }

    @Test
    public void choosingATrafficIntervalShowsItAndSetsTheSyncPeriodAtTheNextStart() {
        Account account = GenericAccountService.getAccount(SyncUtils.ACCOUNT_TYPE);
        String authority = "sk.lorviria.trnavak.synctrafficadapter";
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_PREFERENCES);
        PreferenceFragment preferences = (PreferenceFragment) current(activity);
        // The default interval is 15 minutes, registered as a periodic sync of 900 seconds on the
        // traffic authority.
        assertEquals("Interval: 15 minút", preferences.findPreference("traffic_sync_interval").getSummary());
        assertEquals(900, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);

        clickPreference(activity, 0);
        // Item 0 of the interval dialog is the off choice, as the summary then reads vypnuté.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleFor(100);

        assertEquals("Interval: vypnuté", preferences.findPreference("traffic_sync_interval").getSummary());
        // The new interval reaches the sync framework at the next start, so the activity is
        // started again before the periodic syncs are checked to be empty.
        start(0);
        assertTrue(ContentResolver.getPeriodicSyncs(account, authority).isEmpty());
    }

    @Test
    public void aboutOpensFromThePreferencesAndGoesBackOnUp() {
        BaseActivity activity = start(BaseActivity.DRAWER_MENU_ITEM_PREFERENCES);

        // Row 3 of the preference list is the about entry.
        clickPreference(activity, 3);

        assertTrue(current(activity) instanceof AboutFragment);
        assertEquals("1.2.1", ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString());
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Lorviria",
                ((TextView) activity.findViewById(R.id.about_copyright)).getText().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        idleFor(100);
        assertTrue(current(activity) instanceof PreferencesFragment);
    }
}
