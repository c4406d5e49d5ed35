package sk.lorviria.sync.posts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that manages instance of {@link SyncPostsAdapter}
 */
public class SyncPostsService extends Service {
    private static final Object syncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    private static SyncPostsAdapter syncPostsAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncAdapterLock) {
            if (syncPostsAdapter == null) {
                syncPostsAdapter = new SyncPostsAdapter(getApplicationContext(), true);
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
        return syncPostsAdapter.getSyncAdapterBinder();
    }
}
