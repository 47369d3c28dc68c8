/*
 * Drives the ATV channel manager from the home screen and checks what it stores. Each test starts
 * from TvHost's host with three channels of three types, then opens the manager through the home
 * screen's click listener and the intent it records. It works the screen through the browse
 * fragment's listeners, key events and button clicks, and reads the results back through
 * StreamProvider. The tests expect the toolbar to show one more than the stored display number: a
 * stream saved at 4 shows 5, and entering 12 stores 11.
 */
package com.dravovia.app.tv.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.app.tv.launcher.widget.TvToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The ATV channel manager in both modes and the channel list picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ChannelManagerTest {
    /**
     * The application context, used to reach the provider singletons for set-up and checks.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Host first, so the provider and reset static state exist before the channels are stored.
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
        // Keys news-one, sports-hd and cinema-max, with types news, sports and movies; the picker
        // test relies on there being one channel per type.
        TvHost.addChannels(TvHost.channel(101, "news-one", "News One", "news"),
                TvHost.channel(102, "sports-hd", "Sports HD", "sports"),
                TvHost.channel(103, "cinema-max", "Cinema Max", "movies"));
    }

    /**
     * Stores an ATV stream whose network affiliation is the channel key, which is what
     * findAllByChannelKey later matches. The number given is the stored one, one less than the
     * toolbar shows.
     */
    private void saveAtv(String key, int displayNumber) {
        Stream stream = new Stream();
        stream.setNetworkAffiliation(key);
        stream.setDisplayNumber(displayNumber);
        StreamProvider.getInstance(context).insertAtv(stream);
    }

    /**
     * Reads the manager's first row and casts every tile to ChannelStream, keeping the order in
     * which they are shown; the tests use that order as display order.
     */
    private static List<ChannelStream> grid(AtvChannelManagerActivity manager) {
        BrowseFragment fragment = (BrowseFragment) manager.getFragmentManager().findFragmentById(R.id.channel_manager_mode_content);
        ObjectAdapter tiles = ((ListRow) fragment.getAdapter().get(0)).getAdapter();
        List<ChannelStream> streams = new ArrayList<>();
        for (int i = 0; i < tiles.size(); i++) {
            streams.add((ChannelStream) tiles.get(i));
        }
        return streams;
    }

    private static void select(AtvChannelManagerActivity manager, ChannelStream tile) {
        BrowseFragment fragment = (BrowseFragment) manager.getFragmentManager().findFragmentById(R.id.channel_manager_mode_content);
        // Calls the listener directly with a null holder and row, as focus moving onto the tile
        // would, so the listener has to cope with nulls for those arguments.
        fragment.getOnItemViewSelectedListener().onItemSelected(null, tile, null, null);
    }

    /**
     * Key down then up, called on the activity directly so focus plays no part; handlers on either
     * event see the key.
     */
    private static void key(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * After the click the main looper runs, so any work the click posted is done before the caller
     * asserts.
     */
    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AtvChannelManagerActivity openFromAppsRow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseFragment rows = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Fourth row, first tile: the test relies on it starting the manager in the mode with the
        // channel grid, as opposed to single bind below.
        Object tile = ((ListRow) rows.getAdapter().get(3)).getAdapter().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, tile, null, null);
        // The click only records the started intent; building the manager from it replays what the
        // system would launch.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AtvChannelManagerActivity.class, intent).setup().get();
    }

    @Test
    public void managerSavesAndDeletesNumbersInDisplayOrder() throws Exception {
        // Stored out of order, 4 before 2, to show that the grid sorts by display number.
        saveAtv("sports-hd", 4);
        saveAtv("news-one", 2);
        AtvChannelManagerActivity manager = openFromAppsRow();
        TvToolbar toolbar = (TvToolbar) manager.findViewById(R.id.tv_toolbar);
        List<ChannelStream> tiles = grid(manager);
        assertEquals("News One", tiles.get(0).channel.getName());
        assertEquals("Sports HD", tiles.get(1).channel.getName());

        // Sports HD was stored at 4, so the toolbar shows 5. Two CHANNEL_UP presses make 7, and
        // saving stores 6.
        select(manager, tiles.get(1));
        assertEquals(5, toolbar.getChannel());
        key(manager, KeyEvent.KEYCODE_CHANNEL_UP);
        key(manager, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(7, toolbar.getChannel());
        manager.findViewById(R.id.btnPositive).performClick();
        assertEquals(6, StreamProvider.getInstance(context).findAllByChannelKey("sports-hd").get(0).getDisplayNumber());

        // moving on with an unsaved number asks to save it
        key(manager, KeyEvent.KEYCODE_9);
        // KEYCODE_9 left 9 on the toolbar, unsaved. Moving to News One raises the save dialog, and
        // confirming it stores 8 for Sports HD.
        select(manager, grid(manager).get(0));
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.atv_channel_manager_save_dialog_title), shadowOf(save).getTitle());
        clickButton(save, DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, StreamProvider.getInstance(context).findAllByChannelKey("sports-hd").get(0).getDisplayNumber());

        // News One is selected: delete it after the dialog
        manager.findViewById(R.id.btnNegative).performClick();
        // The negative button only asks; the positive button of that confirmation deletes News
        // One's stream and its tile, leaving one tile.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(StreamProvider.getInstance(context).findAllByChannelKey("news-one").isEmpty());
        assertEquals(1, grid(manager).size());
    }

    @Test
    public void addedChannelComesFirstAndIsSavedWithItsNumber() throws Exception {
        AtvChannelManagerActivity manager = openFromAppsRow();
        manager.findViewById(R.id.addChannelBtn).performClick();
        // The add button starts the picker for a result. The recorded intent is both the picker's
        // launch intent and the request the result is matched to.
        Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(ChannelListActivity.class.getName(), request.getComponent().getClassName());

        // the picker: one row per channel type, a click returns the channel
        ChannelListActivity picker = Robolectric.buildActivity(ChannelListActivity.class, request).setup().get();
        BrowseFragment list = (BrowseFragment) picker.getFragmentManager().findFragmentById(R.id.channel_list_fragment);
        // Three rows, one per channel type; index 2 is the movies row, whose first tile is Cinema
        // Max.
        assertEquals(3, list.getAdapter().size());
        Object cinema = ((ListRow) list.getAdapter().get(2)).getAdapter().get(0);
        list.getOnItemViewClickedListener().onItemClicked(null, cinema, null, null);
        // Picking a channel returns RESULT_OK and finishes the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());

        // Robolectric does not route results between activities, so the picker's result intent is
        // handed to the manager by hand.
        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The test expects the added tile at index 0.
        ChannelStream added = grid(manager).get(0);
        assertEquals("Cinema Max", added.channel.getName());
        select(manager, added);
        // Digits 1 then 2 make 12 on the toolbar, which is stored as 11.
        key(manager, KeyEvent.KEYCODE_1);
        key(manager, KeyEvent.KEYCODE_2);
        manager.findViewById(R.id.btnPositive).performClick();
        Stream saved = StreamProvider.getInstance(context).findAllByChannelKey("cinema-max").get(0);
        // Saved with the type string TYPE_ATV.
        assertEquals("TYPE_ATV", saved.getType());
        assertEquals(11, saved.getDisplayNumber());

        // saved again at another number: the same row is updated
        key(manager, KeyEvent.KEYCODE_CHANNEL_UP);
        // CHANNEL_UP takes the toolbar from 12 to 13, stored as 12. The single row found shows
        // that the save updates the stream instead of adding a second one.
        manager.findViewById(R.id.btnPositive).performClick();
        List<Stream> rows = StreamProvider.getInstance(context).findAllByChannelKey("cinema-max");
        assertEquals(1, rows.size());
        assertEquals(12, rows.get(0).getDisplayNumber());

        // deleted, then another channel added and saved: the deleted tile stays gone
        manager.findViewById(R.id.btnNegative).performClick();
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        manager.findViewById(R.id.addChannelBtn).performClick();
        // A result intent built by hand carries the channel under the "channel" extra, the key
        // from which the manager reads the picked channel.
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("channel", ChannelProvider.getInstance(context).findByKey("sports-hd")));
        select(manager, grid(manager).get(0));
        // Digit 3 stores 2. The grid then holds only Sports HD, so the deleted Cinema Max tile
        // does not come back after this save.
        key(manager, KeyEvent.KEYCODE_3);
        manager.findViewById(R.id.btnPositive).performClick();
        assertEquals(1, grid(manager).size());
        assertEquals("Sports HD", grid(manager).get(0).channel.getName());
    }

    @Test
    public void singleBindModeBindsTheClickedChannel() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseFragment rows = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Row 1, first tile: News One as a Channel. Clicking a channel tile opens the manager in
        // single bind mode for it.
        Channel news = (Channel) ((ListRow) rows.getAdapter().get(1)).getAdapter().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, news, null, null);
        Intent intent = shadowOf(home).getNextStartedActivity();

        AtvChannelManagerActivity bind = Robolectric.buildActivity(AtvChannelManagerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.single_bind_mode_content).getVisibility());
        // Single bind hides the add button and names the channel in its description.
        assertEquals(View.GONE, bind.findViewById(R.id.addChannelBtn).getVisibility());
        assertTrue(((TextView) bind.findViewById(R.id.single_bind_mode_description)).getText().toString().contains("News One"));
        // Digit 3 on the toolbar stores display number 2.
        key(bind, KeyEvent.KEYCODE_3);
        bind.findViewById(R.id.btnPositive).performClick();
        assertEquals(2, StreamProvider.getInstance(context).findAllByChannelKey("news-one").get(0).getDisplayNumber());

        // A second manager from the same intent: in this mode the negative button cancels instead
        // of deleting, returning RESULT_CANCELED and finishing.
        AtvChannelManagerActivity cancelled = Robolectric.buildActivity(AtvChannelManagerActivity.class, intent).setup().get();
        cancelled.findViewById(R.id.btnNegative).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }
}
