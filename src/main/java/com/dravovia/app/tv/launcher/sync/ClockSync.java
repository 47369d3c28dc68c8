/*
 * Sets up and requests syncs for the clock authority under the app's account. init makes the
 * account syncable for the authority, turns on automatic sync and adds a one-minute periodic sync.
 * TriggerRefresh asks for an immediate manual sync on the account from GenericAccountService.
 */
package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;

public class ClockSync {

    public static final String ACCOUNT_TYPE = "com.dravovia.app.tv.launcher.account";
    private static final String CONTENT_AUTHORITY = "com.dravovia.app.tv.launcher.sync.Clock";
    /**
     * addPeriodicSync takes its period in seconds, so 60 here means one minute.
     */
    private static final long SYNC_FREQUENCY = 1 * 60;  // 1.0 minute (in seconds)

    @TargetApi(8)
    public static void init(Context context, Account account) {

        // A value of 1 marks the account as syncable for this authority; without it the periodic
        // and manual requests would not run.
        ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
        // An empty extras bundle identifies this periodic sync; a second call with equal extras
        // updates the period instead of adding another.
        ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
    }

    /**
     * Manual and expedited extras ask for a sync now, outside the periodic schedule.
     */
    public static void TriggerRefresh() {

        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(ACCOUNT_TYPE), // Sync account
                CONTENT_AUTHORITY,                              // Content authority
                b);                                             // Extras
    }
}
