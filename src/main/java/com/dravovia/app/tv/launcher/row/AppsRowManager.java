package com.dravovia.app.tv.launcher.row;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.HeaderItem;

import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.presenter.AppCardPresenter;
import com.dravovia.app.tv.launcher.provider.AppProvider;

import java.util.ArrayList;

/*
This Class manages the Apps row adapter and its data
 */

public class AppsRowManager {

    private ArrayObjectAdapter adapter;
    private Context context;
    private HeaderItem header;
    private GridRow row;
    private static AppsRowManager instance;
    private ArrayList<App> itemList = new ArrayList<>();
    private static String ROW_TITLE = "Apps";

    /**
     * Lazily created on first call. Creation is not synchronized.
     */
    public static AppsRowManager getInstance() {

        if (instance == null)
            instance = new AppsRowManager();

        return instance;
    }


     // Initialize with application context
     public AppsRowManager init(Context context) {
        // init must run before attach, because attach calls refreshUI, which reads this stored
        // context rather than attach's argument.
        this.context = context;
        return instance;
    }

    // Unregister broadcast receiver object
    public void release() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. It
            // is caught, so a second release, or one without attach, only prints the trace.
            this.context.unregisterReceiver(syncDataChangedReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    // Attach registering broadcast receiver object
    public void attach(Context context) {

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        intentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        // Package broadcasts carry a package: data URI. Without this scheme the filter would match
        // none of them.
        intentFilter.addDataScheme("package");

        // Registered on the passed context, but release unregisters from this.context, so both
        // must be the same context.
        context.registerReceiver(syncDataChangedReceiver, intentFilter);
        refreshUI();
    }

    /**
     * Every package added, removed or changed, and every external-storage availability change,
     * rebuilds the whole row.
     */
    private BroadcastReceiver syncDataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };

    /*
    Create the row adapter and modify its look and feel
     */
    // Create and add "Apps" GridRow to the given ArrayObjectAdapter
    public AppsRowManager addRow(int id, ArrayObjectAdapter parentAdapter) {
        header = new HeaderItem(id, ROW_TITLE);

        /* create array adapter */
        adapter = new ArrayObjectAdapter(new AppCardPresenter());

        /* add array adapter to the grid row */
        row = new GridRow(header, adapter);
        // Tiles are laid out in two rows inside this single grid row.
        row.setNumRows(2);

        /* add grid row to the given row adapter */
        parentAdapter.add(row);

        return instance;
    }



    /*
    Load data from the provider and add to the row adapter and do a sort
     */
    // Use AppProvider to acquire list of installed apps
    public AppsRowManager refreshUI() {
        // Replaces the list on each call instead of merging into it.
        itemList = AppProvider.getInstalledApps(this.context, false);
        this.sort();

        /* perform update */
        adapter.clear();
        // adapter only exists after addRow, so addRow must run before refreshUI or attach.
        adapter.addAll(0, itemList);

        return instance;
    }

    /*
    Sort items given in the row.
     */
    private void sort() {
    }

    /*
     Called whenever an item is selected in this row
     */
    public void onItemClicked(App item) {

        if (item != null) {
            Intent intent = new Intent();

            // Do some basic validation check
            if (item.getPackageName().isEmpty() == false) {
                // Build up intent
                if (item.getActivityName().isEmpty()) {
                    // With no activity name, fall back to the package's launch intent. This is
                    // null when the package has no launchable activity, and the null check below
                    // then skips it.
                    intent = this.context.getPackageManager()
                            .getLaunchIntentForPackage(item.getPackageName());
                } else {
                    intent.setComponent(new ComponentName(item.getPackageName(),
                            item.getActivityName()));
                    // as the launch intent has it, so any context can start it
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                if (intent != null) {
                    this.context.startActivity(intent);
                }
            }

        }
    }

}
