/*
 * Bound service that gives the sync framework one shared EpgSyncAdapter and defines the broadcast
 * actions that adapter sends. onCreate builds the adapter once under a static lock, and onBind
 * hands out its binder.
 */
package com.dravovia.app.tv.launcher.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class EpgSyncService extends Service {
    private static final String TAG = "EpgSyncService";

    /**
     * Each table has a start, a finished and a data-updated action. Data-updated is sent only when
     * a merge wrote changes, and it comes between that table's start and finished.
     */
    public static final String CHANNEL_SYNC_START =
            "com.dravovia.intent.action.CHANNEL_SYNC_START";

    public static final String CHANNEL_SYNC_FINISHED =
            "com.dravovia.intent.action.CHANNEL_SYNC_FINISHED";

    public static final String CHANNEL_SYNC_DATA_UPDATED =
            "com.dravovia.intent.action.CHANNEL_SYNC_DATA_UPDATED";

    public static final String LIVE_CHANNEL_SYNC_START =
            "com.dravovia.intent.action.LIVE_CHANNEL_SYNC_START";

    public static final String LIVE_CHANNEL_SYNC_FINISHED =
            "com.dravovia.intent.action.LIVE_CHANNEL_SYNC_FINISHED";

    public static final String LIVE_CHANNEL_SYNC_DATA_UPDATED =
            "com.dravovia.intent.action.LIVE_CHANNEL_SYNC_DATA_UPDATED";

    public static final String PROGRAM_SYNC_START =
            "com.dravovia.intent.action.PROGRAM_SYNC_START";

    public static final String PROGRAM_SYNC_FINISHED =
            "com.dravovia.intent.action.PROGRAM_SYNC_FINISHED";

    public static final String PROGRAM_SYNC_DATA_UPDATED =
            "com.dravovia.intent.action.PROGRAM_SYNC_DATA_UPDATED";


    /**
     * The lock and the static field keep a single adapter for the whole process, even if the
     * service is created more than once.
     */
    private static final Object sSyncAdapterLock = new Object();
    private static EpgSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null)
                sSyncAdapter = new EpgSyncAdapter(getApplicationContext(), true);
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
        // onCreate runs before onBind in the service lifecycle, so the adapter is already set
        // here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
