/*
 * Keeps a leanback grid row of the programs now on air in step with the program store. addRow
 * builds the row and its adapter. attach registers a receiver for program-sync broadcasts and
 * starts a repeating task, and both of these call refreshUI. refreshUI fetches and sorts the
 * current programs, then applies the differences to the adapter and to itemList, which mirrors
 * what the row shows. Card key events open program details, onItemClicked tunes or opens the
 * channel manager, and release undoes attach. refreshUI dereferences the adapter, so addRow must
 * run before attach or the first refresh is lost to the caught NullPointerException.
 */
package com.dravovia.app.tv.launcher.row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PresenterExtended;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.activity.AtvChannelManagerActivity;
import com.dravovia.app.tv.launcher.activity.ProgramDetailActivity;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ProgramCardPresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NowPlayingRowManager {

    /**
     * Gates the error logging in the catch blocks and most debug logs; the receiver-registration
     * log in attach ignores it.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "NowPlayingRowManager";

    /**
     * Marks the placeholder program and channel built by addEmptyState; the key listener compares
     * a program's type with it to decide whether details exist.
     */
    private static final String EMPTY_STATE = "Unknown";

    private static String ROW_TITLE = "Now Playing";

    /**
     * Created lazily by getInstance; init, addRow and refreshUI return this static field rather
     * than this, so chained calls reach the shared object.
     */
    private static NowPlayingRowManager instance = null;

    /**
     * Mirror of the programs in the adapter, in the same order, so positions from the compare
     * result index both.
     */
    private ArrayList<Program> itemList = new ArrayList<Program>();

    private HeaderItem header;
    private ProgramCardPresenter presenter;
    private GridRow row;
    private ArrayObjectAdapter adapter;

    private Context context;
    /**
     * Created in attach, so stopRefreshTask and release need attach to have run first.
     */
    private Handler mHandler;

    /* Refresh after a minute */
    private int refreshInterval = 1 * 60 * 1000;

    /**
     * The first call creates the manager and every later call returns that same object.
     */
    public static NowPlayingRowManager getInstance() {
        if (instance == null) instance = new NowPlayingRowManager();
        return instance;
    }

    /**
     * Stores the context used for provider lookups, toasts and starting activities, and returns
     * the shared instance for chaining.
     */
    public NowPlayingRowManager init(Context context) {
        // Set the context
        this.context = context;

        return instance;
    }

    /**
     * Replaces the stored context, because the receiver, handler and refresh calls below all work
     * through it.
     */
    public void attach(Context context) {

        this.context = context;

        // Each sync-update broadcast triggers refreshUI through syncDataChangedReceiver.
        context.registerReceiver(syncDataChangedReceiver, new IntentFilter("com.dravovia.intent.action.PROGRAM_SYNC_DATA_UPDATED"));
        Log.d(TAG, "registered sync broadcast receiver");

        // new Handler() binds to the looper of the calling thread, so the periodic refreshes run
        // on that thread.
        mHandler = new Handler();
        startRefreshTask();
    }

    /**
     * Must follow attach: unregistering a receiver that is not registered throws
     * IllegalArgumentException, and mHandler is still null before attach.
     */
    public void release() {
        // Done with the row lets un-register receiver to clean up.
        context.unregisterReceiver(syncDataChangedReceiver);
        stopRefreshTask();
    }

    /**
     * Runs a refresh at once instead of waiting; mStatusChecker then reposts itself every
     * refreshInterval (60000 ms).
     */
    void startRefreshTask() {
        mStatusChecker.run();
    }

    /**
     * Removes the pending repost so the refresh cycle stops.
     */
    void stopRefreshTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Builds a fresh presenter, adapter and row and appends the row to the caller's rows adapter;
     * rowCount becomes the header id. A NullPointerException is logged and swallowed, and the
     * instance is returned either way.
     */
    public NowPlayingRowManager addRow(int rowCount, ArrayObjectAdapter mRowsAdapter) {

        try {

            header = new HeaderItem(rowCount, ROW_TITLE);

            presenter = new ProgramCardPresenter();
            // Lets INFO and long-press keys on a card open the program detail screen.
            presenter.setOnKeyListenerForProgram(onKeyListener);

            adapter = new ArrayObjectAdapter(presenter);

            row = new GridRow(header, adapter);
            mRowsAdapter.add(row);

        /* Catch potential null pointer exceptions when adding items to arraylist */
        } catch (NullPointerException e) {
            if (DEBUG) {
                Log.e(TAG, "Launcher:addRow()....Null Pointer Exception in Leanback Lib");
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Handles keys on program cards: an INFO key release, or a long press of DPAD center, opens
     * the detail screen with the program as a serialized extra. The empty-state placeholder only
     * shows a toast.
     */
    private PresenterExtended.OnKeyListenerForProgram onKeyListener = new PresenterExtended.OnKeyListenerForProgram() {
        @Override
        public boolean onKey(Object object, View v, int keyCode, KeyEvent event) {

            Program item = (Program) object;

            if ((keyCode == KeyEvent.KEYCODE_INFO && event.getAction() == KeyEvent.ACTION_UP) ||
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.isLongPress())) {

                // Placeholder cards have type EMPTY_STATE, so they have no detail screen to open.
                if (!item.getType().equals(getEmptyState())) {

                    Intent intent = new Intent(context, ProgramDetailActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("program", item);

                    intent.putExtras(bundle);

                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "No information for this program.", Toast.LENGTH_SHORT).show();
                }
            }

            // Returning false leaves the event unconsumed, so normal key handling of the card
            // still runs.
            return false;
        }
    };

    /**
     * Picks where a selected program leads: it tunes the program's channel directly when that
     * channel has an analog stream, and otherwise opens the channel manager for it.
     */
    public void onItemClicked(Program item) {

        // Programs from the provider carry only their channel's local id.
        Channel channel = item.getChannel() != null ? item.getChannel()
                : ChannelProvider.getInstance(context).findByLocalId(item.getChannelLocalId());

        // A null channel means neither the program nor a lookup by its local id found one, so only
        // a toast is shown.
        if (channel != null) {

            List<Stream> streams = StreamProvider.getInstance().init(context).findAllByChannelKey(channel.getKey());

            // Tune directly if the channel has an analog stream, otherwise open the channel manager
            for (Stream stream : streams) {

                // The first stream of type TYPE_ATV wins; the return skips the channel manager
                // fallback below.
                if (stream.getType().equals("TYPE_ATV")) {

                    TvViewHelper.getInstance(context).tune(stream.getDisplayNumber());
                    return;
                }
            }

            // Reached when the channel has no TYPE_ATV stream, including when it has no streams at
            // all.
            Intent intent = new Intent(context, AtvChannelManagerActivity.class);

            Bundle b = new Bundle();
            b.putSerializable("channel", channel);

            intent.putExtras(b);

            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.error_no_channel_in_program, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fires on the PROGRAM_SYNC_DATA_UPDATED broadcast registered in attach.
     */
    private BroadcastReceiver syncDataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.d(TAG, "Programs db has changed!");
            refreshUI();
        }
    };

    /**
     * Diffs the stored list against freshly fetched now-playing programs and applies only the
     * changes. The result is an empty-state placeholder for no data, a full reload when nothing
     * was shown before, and otherwise updates, then deletions, then insertions.
     */
    public NowPlayingRowManager refreshUI() {

        try {

            if (DEBUG) Log.d(TAG, "Attempting to refresh UI.");

            // Get instance of program provider
            ProgramProvider dataProvider = ProgramProvider.getInstance().init(context);

            // Populate lists
            ArrayList<Program> itemListPrev = itemList;
            // itemListPrev is the same list object as itemList, not a copy, so clearing or editing
            // itemList below also changes itemListPrev.
            ArrayList<Program> itemListNew = dataProvider.getNowPlayingPrograms();

            // Sorted before comparing, so positions in the compare result refer to the order shown
            // in the row.
            itemListNew = sort(itemListNew);

            if (adapter.size() == 0 ) {
                /* somehow it goes into this flow and adapter's size is 0.
                copy the fetched data into this row from the prev database list*/
                adapter.addAll(0, itemListPrev);

            }

            /* if nothing is shown from the database, then populate it with empty state item*/
            if (itemListNew == null || itemListNew.isEmpty()) {

                if (DEBUG) Log.d(TAG, "New data is empty. Clearing UI.");

                // Both the mirror and the adapter are emptied before the single placeholder is
                // added, so the row shows only that placeholder.
                itemList.clear();
                adapter.clear();

                addEmptyState();

                return instance;
            }

            // With nothing to compare against, the new list simply becomes the mirror and the
            // adapter contents.
            if (itemListPrev == null || itemListPrev.isEmpty()) {

                if (DEBUG) Log.d(TAG, "No previous data to compare. Adding all new data.");

                itemList = itemListNew;
                adapter.clear();
                adapter.addAll(0, itemList);

                return instance;
            }

            // The result carries update, delete and insert entries keyed by position, each holding
            // the affected program.
            ProgramProvider.ProgramCompareResult result = dataProvider.compareLists(itemListPrev, itemListNew);

            // No differences means the row is left exactly as it is.
            if (result.getChangesCount() == 0) {
                if (DEBUG) Log.d(TAG, "Nothing to refresh.");
                return instance;
            }

            // Update logic if something changed
            for (int i = 0; i < result.update.size(); i++) {

                // Get the index of the item that we changed
                int pos = result.update.keyAt(i);

                // Don't crash
                if (pos < itemList.size()) {
                    // Each changed program replaces the one at the same position in both the
                    // mirror and the adapter, so the row length does not change.
                    Program tmpProgram = result.update.valueAt(i);
                    if (DEBUG) {
                        Log.d(TAG, "Updating item: " + pos + " - " + tmpProgram.getSlug());
                    }
                    // Replace old program with new program
                    itemList.remove(pos);
                    itemList.add(pos, tmpProgram);
                    adapter.remove(adapter.get(pos));
                    adapter.add(pos, tmpProgram);
                }
            }

            // Delete stale program items
            for (int i = result.delete.size() - 1; i >= 0; i--) {
                // The loop walks delete entries from last to first; with positions in rising
                // order, removing the higher one first keeps lower positions valid, e.g. deleting
                // 2 and 5 removes 5 and then 2.
                int pos = result.delete.keyAt(i);
                // Don't crash
                if (pos < itemList.size()) {
                    Program tmpProgram = result.delete.valueAt(i);
                    if (DEBUG) {
                        Log.d(TAG, "Deleting item: " + pos + " - " + tmpProgram.getSlug());
                    }

                    // Remove stale program items
                    // Don't remove item out of bounds
                    if (pos < itemList.size()) {
                        itemList.remove(pos);
                    }

                    // Don't crash
                    if (pos < adapter.size()) {
                        adapter.remove(adapter.get(pos));
                    }
                }
            }

            // Insert new program items, since we compared individuals and already updated changes
            // We just need to rebuild list and add the ones that were only in new list.
            for (int i = 0; i < result.insert.size(); i++) {
                // Finds where each inserted program sits in the new sorted list by equals and
                // inserts it at that index, clamped to the adapter size: with 3 shown items and an
                // index of 7, it goes in at position 3.
                for (int j = 0; j < itemListNew.size(); j++) {
                    if (itemListNew.get(j).equals(result.insert.valueAt(i))) {
                        if (DEBUG) {
                            Log.d(TAG, "Adding item: " + j + " - " + result.insert.valueAt(i).getSlug());
                        }
                        if (i < result.insert.size()) {
                            // Past the shown items it goes last
                            adapter.add(Math.min(j, adapter.size()), result.insert.valueAt(i));
                        }
                    }
                }
            }

            // The new list becomes the mirror for the next comparison.
            itemList = itemListNew;
        } catch (NullPointerException e) {
            if (DEBUG) {
                Log.e(TAG, "Launcher:RefreshUi()....Null Pointer Exception in Leanback Lib");
                e.printStackTrace();
            }
        }

        return instance;
    }

    /* This Runnable calls refreshUI and schedules itself again after refreshInterval ms */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            refreshUI();

            //run this runnable again after refreshInterval
            mHandler.postDelayed(mStatusChecker, refreshInterval);
        }
    };

    /**
     * Builds a single placeholder program, whose placeholder channel has type EMPTY_STATE, so an
     * empty row still shows a card telling the user no data was found.
     */
    private void addEmptyState() {

        // Create an empty state channel to be used when there are no results
        Channel tmpChannel = new Channel();
        tmpChannel.setType(EMPTY_STATE);
        tmpChannel.setName(EMPTY_STATE);
        tmpChannel.setBackdropUrl("");
        tmpChannel.setBannerUrl("");
        tmpChannel.setCountry(EMPTY_STATE);
        tmpChannel.setFavouriteCount(0);
        tmpChannel.setLocalId(0);
        tmpChannel.setStreams(null);

        // Create empty item to show user
        Program tmpProgram = new Program();
        tmpProgram.setTitle("No data found.");
        tmpProgram.setBackdropUrl("");
        tmpProgram.setChannel(tmpChannel);
        tmpProgram.setPosterThumbUrl("");
        tmpProgram.setPosterUrl("");
        tmpProgram.setType(EMPTY_STATE);

        // Assigns a new list rather than reusing the old one, because the old one may still be
        // referenced as itemListPrev inside refreshUI.
        itemList = new ArrayList<Program>();
        itemList.add(tmpProgram);
        adapter.addAll(0, itemList);
    }

    public String getEmptyState() {
        return EMPTY_STATE;
    }

    /**
     * Collections.sort is stable, so sorting by score first and then by poster keeps score order
     * within each group. For example, scores 9 without poster, 7 with and 5 with become 7, 5, 9.
     */
    private ArrayList<Program> sort(ArrayList<Program> list) {
        // Sort the contents based on content score
        Collections.sort(list, new ContentScoreComparator());
        // Sort items so that items with posters are shown first.
        Collections.sort(list, new PosterComparator());
        return list;
    }

    /**
     * Orders programs by content score from highest to lowest; equal scores compare as 0 and keep
     * their relative order.
     */
    public class ContentScoreComparator implements Comparator<Program> {

        @Override
        public int compare(Program p1, Program p2) {

            // Sort from highest to lowest
            return p1.getContentScore() > p2.getContentScore() ? -1 :
                    (p1.getContentScore() == p2.getContentScore()) ? 0 : 1;
        }
    }

    /**
     * Puts programs with a non-empty poster URL ahead of those whose poster URL is null or empty.
     */
    public class PosterComparator implements Comparator<Program> {

        @Override
        public int compare(Program p1, Program p2) {

            // Sort from poster first to none
            boolean t1 = p1.getPosterUrl() == null || p1.getPosterUrl().isEmpty() ? false : true;
            boolean t2 = p2.getPosterUrl() == null || p2.getPosterUrl().isEmpty() ? false : true;

            // Returns 1 only when p2 has a poster and p1 does not, 0 when both or neither have
            // one, and -1 when only p1 does.
            return !t1 && t2 ? 1 :
                    t1 == t2 ? 0 : -1;
        }
    }
}
