package host;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.content.SyncStatusObserver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host stand-in: the sync status part of Android's content service, which Robolectric lacks
 * (ContentResolver.isSyncPending and the status change listeners reach a content service that is
 * not there). A requested sync counts as pending until it is cancelled, as Robolectric already
 * counts it active, and each request or cancel tells the status listeners.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

    private static final Map<Object, SyncStatusObserver> listeners = new LinkedHashMap<>();

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority);
        return status != null && status.syncRequests > 0;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        Object handle = new Object();
        synchronized (listeners) {
            listeners.put(handle, callback);
        }
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (listeners) {
            listeners.remove(handle);
        }
    }

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        statusChanged(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Implementation
    protected static void cancelSync(Account account, String authority) {
        ShadowContentResolver.cancelSync(account, authority);
        statusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
    }

    private static void statusChanged(int which) {
        SyncStatusObserver[] observers;
        synchronized (listeners) {
            observers = listeners.values().toArray(new SyncStatusObserver[0]);
        }
        for (SyncStatusObserver observer : observers) {
            observer.onStatusChanged(which);
        }
    }

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
