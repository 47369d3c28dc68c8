package com.dravovia.app.tv.launcher.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Hosts the sync adapter so the system sync manager can bind to it.
 */
public class ClockSyncService extends Service {

    private static final String TAG = "ClockSyncService";

    private static final Object sSyncAdapterLock = new Object();

    /*
     * Shared sync adapter instance.
     */
    private static ClockSyncAdapter sSyncAdapter = null;

    /*
     * Create the sync adapter as a singleton with auto-initialization enabled.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Service created");
        // The static adapter is shared by every instance of this service, and the lock keeps it
        // created once. onBind relies on onCreate having set it.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // Uses the application context so the static adapter does not hold on to this
                // service.
                sSyncAdapter = new ClockSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    /*
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Get the object that allows external processes
        // to call onPerformSync(). The object is created
        // in the base class code when the SyncAdapter
        // constructors call super()
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
