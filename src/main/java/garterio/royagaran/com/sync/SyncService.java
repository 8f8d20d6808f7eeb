package garterio.royagaran.com.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the binder of a SyncAdapter, so the periodic sync that
 * AppStatus.createSyncAccount registers for authority garterio.royagaran.com runs
 * SyncAdapter.onPerformSync.
 */
public class SyncService extends Service {

    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        // Uses the application context, so the adapter does not keep the service itself.
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the binder of the one adapter made in onCreate.
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
