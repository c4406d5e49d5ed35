/*
 * A bound service that hands the system the binder of one shared events sync adapter, created once
 * per process under a lock and reused by every later service instance.
 */
package sk.lorviria.sync.events;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncEventsService extends Service {

    private static final Object syncAdapterLock = new Object();

    private static SyncEventsAdapter syncEventsAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncAdapterLock) {
            if (syncEventsAdapter == null) {
                syncEventsAdapter = new SyncEventsAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on onCreate having created the adapter first.
        return syncEventsAdapter.getSyncAdapterBinder();
    }

}
