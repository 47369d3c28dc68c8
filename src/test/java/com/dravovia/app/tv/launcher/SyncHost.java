package com.dravovia.app.tv.launcher;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.dravovia.app.tv.launcher.sync.ClockSyncService;
import com.dravovia.app.tv.launcher.sync.EpgSyncService;
import com.dravovia.app.tv.launcher.sync.WeatherSyncService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The system sync manager's part, which Robolectric does not play: it records each requested sync
 * and runs it through the sync service's binder, as the sync manager does. Identical pending
 * requests are coalesced. Use with @Config(shadows = SyncHost.class).
 */
@Implements(ContentResolver.class)
public class SyncHost extends ShadowContentResolver {
    private static final Map<String, Class<? extends Service>> SERVICES = new LinkedHashMap<>();
    static {
        // the sync services of the manifest, by their sync-adapter authority
        SERVICES.put("android.media.tv", EpgSyncService.class);
        SERVICES.put("com.dravovia.app.tv.launcher.sync.Weather", WeatherSyncService.class);
        SERVICES.put("com.dravovia.app.tv.launcher.sync.Clock", ClockSyncService.class);
    }

    private static final Map<String, Object[]> pending = new LinkedHashMap<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        synchronized (pending) {
            pending.put(authority + "/" + extras.getString("table"), new Object[] {account, authority, extras});
        }
    }

    /** Runs the pending requests in the order they were made, and those they request, until none is left. */
    public static List<SyncResult> runRequestedSyncs() throws Exception {
        List<SyncResult> results = new ArrayList<>();
        while (true) {
            Object[] request;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    return results;
                }
                String key = pending.keySet().iterator().next();
                request = pending.remove(key);
            }
            results.add(sync((Account) request[0], (String) request[1], (Bundle) request[2]));
        }
    }

    public static void clearRequests() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /**
     * Binds the authority's sync service and runs one sync through its adapter's binder. A sync the
     * adapter reports as already in progress (its previous run has not yet let go) is retried.
     */
    public static SyncResult sync(Account account, String authority, Bundle extras) throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter");
        Service service = Robolectric.buildService(SERVICES.get(authority), intent).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
        while (true) {
            final SyncResult[] result = new SyncResult[1];
            final CountDownLatch finished = new CountDownLatch(1);
            // the sync manager calls as the system
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result[0] = syncResult;
                    finished.countDown();
                }
            }, authority, account, extras);
            ShadowBinder.setCallingUid(Process.myUid());
            while (!finished.await(50, TimeUnit.MILLISECONDS)) {
                ShadowLooper.idleMainLooper();
            }
            // deliver the broadcasts the adapter sent
            ShadowLooper.idleMainLooper();
            if (!result[0].syncAlreadyInProgress) {
                return result[0];
            }
            Thread.sleep(20);
        }
    }
}
