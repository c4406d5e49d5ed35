package sk.lorviria.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Helpers around the single sync account identified by ACCOUNT_TYPE.
 */
public class SyncUtils {

    public static final String ACCOUNT_TYPE = "sk.lorviria.trnavak.sync.account";
    public static final String ARG_FRONTEND_SYNC = "frontend_sync";

    /**
     * Create a new account for the sync adapter
     */
    public static void createSyncAccount(Context context, String authority, int syncFrequency) {
        boolean newAccount = false;
        Account account = GenericAccountService.getAccount(ACCOUNT_TYPE);

        // Get an instance of the Android account manager
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists, so the immediate
        // refresh runs only on first creation. The account is added before the settings below,
        // so they are kept for an account that exists.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            newAccount = true;
        }

        // These settings are applied on every call, so a changed frequency takes effect even when
        // the account already exists.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.setSyncAutomatically(account, authority, true);
        setPeriodicSync(account, authority, syncFrequency);

        if (newAccount) {
            triggerRefresh(authority);
        }
    }

    /**
     * Sets the sync frequency.
     * @param syncFrequency
     *            Sets the the desired frequency for how often a sync should
     *            occur in secs. A value of zero or less removes the periodic sync.
     */
    public static void setPeriodicSync(Account account, String authority, int syncFrequency) {
        // Value is in seconds, e.g. 3600 for hourly. Periodic syncs are keyed by account,
        // authority and extras, so both branches pass an empty Bundle to match each other.
        if (syncFrequency > 0) {
            ContentResolver.addPeriodicSync(account, authority, new Bundle(),
                    syncFrequency);
        } else {
            ContentResolver.removePeriodicSync(account, authority, new Bundle());
        }
    }

    /**
     * Sync adapter can be triggered by calling this method
     *
     * @param frontend Whether the call is made directly by the user
     */
    public static void triggerRefresh(String authority, boolean frontend) {
        Bundle b = getRefreshBundle();
        b.putBoolean(ARG_FRONTEND_SYNC, frontend);

        ContentResolver.requestSync(GenericAccountService.getAccount(ACCOUNT_TYPE),
                authority,
                b);
    }
    /**
     * Defaults to a user-initiated (frontend) refresh.
     */
    public static void triggerRefresh(String authority) {
        triggerRefresh(authority, true);
    }

    /*
     * Creates a bundle for the request parameters setting the force refresh flag
     * to true
     */
    private static Bundle getRefreshBundle() {
        Bundle b = new Bundle();
        // A manual sync runs even when automatic sync is switched off and ignores backoff.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Request an expedited refresh
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        return b;
    }

}
