package sk.lorviria.sync.traffic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that manages instance of {@link SyncTrafficAdapter}
 */
public class SyncTrafficService extends Service {
    private static final Object syncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    private static SyncTrafficAdapter syncTrafficAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncAdapterLock) {
            if (syncTrafficAdapter == null) {
                syncTrafficAdapter = new SyncTrafficAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handle instance "binding" of SyncAdapter
     */
    @Override
    public IBinder onBind(Intent intent) {
        return syncTrafficAdapter.getSyncAdapterBinder();
    }
}
