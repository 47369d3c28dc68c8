/*
 * Schedules and requests EPG syncs for the TV provider authority, one per table named in the
 * extras: channels, live-channels and programs. init makes the account syncable, enables automatic
 * sync and adds an hourly periodic sync for each table. The Trigger methods ask for an immediate
 * sync of one table, or of all three in turn.
 */
package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;

public class EpgSync {

    public static final String ACCOUNT_TYPE = "com.dravovia.app.tv.launcher.account";
    private static final String CONTENT_AUTHORITY = "android.media.tv";
    /**
     * addPeriodicSync takes seconds, so 3600 here is one hour.
     */
    private static final long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)

    @TargetApi(8)
    public static void init(Context context, Account account) {

        ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

        Bundle b;

        // Periodic syncs are told apart by their extras, so three bundles differing only in the
        // table value give three separate hourly schedules rather than one.
        b = new Bundle();
        b.putString("table", "channels");
        // The sync adapter receives this bundle and reads table to decide what to sync.
        ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, b, SYNC_FREQUENCY);

        b = new Bundle();
        b.putString("table", "live-channels");
        ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, b, SYNC_FREQUENCY);

        b = new Bundle();
        b.putString("table", "programs");
        ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, b, SYNC_FREQUENCY);
    }

    /**
     * Each Trigger method asks for one manual, expedited sync of a single table, identified by the
     * table extra.
     */
    public static void TriggerChannelsRefresh() {

        Bundle b = new Bundle();
        b.putString("table", "channels");
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(ACCOUNT_TYPE),     // Sync account
                CONTENT_AUTHORITY,                                  // Content authority
                b);                                                 // Extras
    }

    public static void TriggerLiveChannelsRefresh() {

        Bundle b = new Bundle();
        b.putString("table", "live-channels");
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(ACCOUNT_TYPE),     // Sync account
                CONTENT_AUTHORITY,                                  // Content authority
                b);                                                 // Extras
    }

    public static void TriggerProgramsRefresh() {

        Bundle b = new Bundle();
        b.putString("table", "programs");
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(ACCOUNT_TYPE),     // Sync account
                CONTENT_AUTHORITY,                                  // Content authority
                b);                                                 // Extras
    }

    /**
     * Issues three separate sync requests, for channels, then live-channels, then programs.
     */
    public static void TriggerRefresh(){

        TriggerChannelsRefresh();
        TriggerLiveChannelsRefresh();
        TriggerProgramsRefresh();
    }
}
