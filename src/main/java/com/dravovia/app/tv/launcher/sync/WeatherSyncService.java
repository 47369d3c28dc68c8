/*
 * Bound service that gives the sync framework the binder of one process-wide WeatherSyncAdapter.
 * The adapter is created once in onCreate under a static lock. The service also defines the
 * broadcast action the adapter sends after saving new weather.
 */
package com.dravovia.app.tv.launcher.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class WeatherSyncService extends Service {
    private static final String TAG = "WeatherSyncService";

    /**
     * Sent only after a successful fetch and save, never when an exception ends the sync.
     */
    public static final String SYNC_FINISHED =
            "com.dravovia.intent.action.WEATHER_SYNC_FINISHED";

    // Storage for an instance of the sync adapter
    private static final Object sSyncAdapterLock = new Object();
    private static WeatherSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null)
                sSyncAdapter = new WeatherSyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    /**
     * Return an object that allows the system to invoke sync adapter
     */
    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the adapter is set by this point.
        return sSyncAdapter.getSyncAdapterBinder();
    }

}
