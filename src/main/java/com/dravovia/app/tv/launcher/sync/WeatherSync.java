package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;

/**
 * <p>
 * This class handles the basic setup of the sync framework and acts as a convenience class for
 * interacting with the sync framework.
 * </p>
 * 
 */
public class WeatherSync {

    /**
     * Content authority for this provider.
     */
    private static final String CONTENT_AUTHORITY = "com.dravovia.app.tv.launcher.sync.Weather";

    /**
     * Account type for this account.
     */
    public static final String ACCOUNT_TYPE = "com.dravovia.app.tv.launcher.account";

    /**
     * Sync period in seconds
     */
    private static final long SYNC_FREQUENCY = 1800L;

    /**
     * Marks the account syncable for the weather authority, enables automatic sync, and schedules
     * a periodic sync every 1800 s (30 minutes).
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void init(Context context, Account mAccount) {
        ContentResolver.setIsSyncable(mAccount, CONTENT_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(mAccount, CONTENT_AUTHORITY, true);
        ContentResolver.addPeriodicSync(mAccount, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
    }

    /**
     * A manual, expedited request runs a weather sync as soon as possible, regardless of the
     * automatic-sync setting.
     */
    public static void TriggerRefresh() {
        final Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The account is looked up by the same ACCOUNT_TYPE. It must be the account passed to
        // init, or the request targets an account that is not set up.
        ContentResolver.requestSync(GenericAccountService.GetAccount(ACCOUNT_TYPE),
                CONTENT_AUTHORITY,
                b);
    }

}
