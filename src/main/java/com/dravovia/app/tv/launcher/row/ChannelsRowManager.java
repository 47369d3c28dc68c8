package com.dravovia.app.tv.launcher.row;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PresenterExtended;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dravovia.app.tv.launcher.activity.AtvChannelManagerActivity;
import com.dravovia.app.tv.launcher.activity.ChannelDetailActivity;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
This Class manages the Channels row adapter and its data
 */

public class ChannelsRowManager {

    private static final String TAG = "ChannelsRowManager";
    private static final boolean DEBUG = true;
    private ArrayObjectAdapter adapter;
    private Context context;
    private static ChannelsRowManager instance;
    private HeaderItem header;
    private GridRow row;
    private ArrayList<Channel> itemList = new ArrayList<>();
    private static String ROW_TITLE = "Channels";
    private ChannelTilePresenter presenter;
    /**
     * Type value that marks the placeholder tile. The key listener compares a channel's type
     * against it to tell the placeholder from real channels.
     */
    private static final String EMPTY_STATE = "Unknown";

    /*
    Return instance of this singleton class
     */
    public static ChannelsRowManager getInstance() {

        if (instance == null)
            instance = new ChannelsRowManager();

        return instance;
    }

    /* method returns the constant to decide the row type is empty state
     */
    public String getEmptyState() {
        return EMPTY_STATE;
    }


    /*
    Create the row adapter and modify its look and feel
     */
    // Create and add "Channels" GridRow to the given ArrayObjectAdapter
    public ChannelsRowManager addRow(int id, ArrayObjectAdapter parentAdapter) {

        header = new HeaderItem(id, ROW_TITLE);

        presenter = new ChannelTilePresenter();   // get presenter object
        // The key listener must be set before the adapter is built from this presenter.
        presenter.setOnKeyListenerForChannel(onKeyListener);    // set on key listener for card view widget

        /* create array adapter */
        adapter = new ArrayObjectAdapter(presenter);

        /* add array adapter to the grid row */
        row = new GridRow(header, adapter);
        row.setNumRows(2);

        /* add grid row to the given row adapter */
        parentAdapter.add(row);

        return instance;
    }

    /*
    Bind broadcast receiver so that whenever those synchronization
    task complete and send back notification this receiver will grab it and sync UI accordingly
     */

    // Bind broadcast receiver
    public void attach(Context context) {
        // Unlike AppsRowManager, attach stores its context, so release and refreshUI use the same
        // one.
        this.context = context;
        // Bind broadcast receiver
        this.context.registerReceiver(syncDataChangedReceiver,
                new IntentFilter("com.dravovia.intent.action.CHANNEL_SYNC_DATA_UPDATED"));
        Log.d(TAG, "registered sync broadcast receiver");
    }

    // Unbind broadcast receiver
    public void release() {
        // Not guarded. A release without a prior attach, or a second release, throws
        // IllegalArgumentException.
        this.context.unregisterReceiver(syncDataChangedReceiver);
    }

    // Broadcast receiver to receive data ready message
    private BroadcastReceiver syncDataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Channels db has changed!");
            refreshUI();
        }
    };

    // Initialize with application context
    public ChannelsRowManager init(Context context) {
        this.context = context;
        return instance;
    }

    // Use Channel Provider to acquire list of Channels
    public ChannelsRowManager refreshUI() {
        // An empty result shows a single placeholder tile instead of an empty row.
        itemList = ChannelProvider.getInstance().init(context).getChannels();

        if (itemList.isEmpty()) {
            /* add an item with type EMPTY_STATE */
            addEmptyState();
        } else {
            /* perform update */
            adapter.clear();
            adapter.addAll(0, itemList);
        }
        return instance;
    }

    /*
    Called whenever an item is selected in this row
     */
    public void onItemClicked(Channel item) {

        // Stream type value that marks an analog stream.
        final String ACTION_TYPE_ATV = "TYPE_ATV";

        int channelNo;

        // All streams stored under this channel's key, searched in the order the provider returns
        // them.
        List<Stream> streamList = StreamProvider.getInstance().init(context).findAllByChannelKey(item.getKey());

        // Tune to the first analog stream of the channel, if there is one
        for (Stream stream : streamList) {
            // Only the first analog stream is tuned. Returning here means the channel manager
            // screen is not opened.
            if (stream.getType().equals(ACTION_TYPE_ATV)) {
                channelNo = stream.getDisplayNumber();

                TvViewHelper.getInstance(context).tune(channelNo);
                return;
            }
        }

        // Reached only when the channel has no analog stream.
        final Intent intent = new Intent(this.context, AtvChannelManagerActivity.class);

        // Create bundle and pass data along with the intent
        final Bundle bundle = new Bundle();
        bundle.putSerializable("channel", item); // this class must implements serializable

        intent.putExtras(bundle);

        this.context.startActivity(intent);
    }

    /*
    Add an item with empty state type to an array object adapter
    as a place holder
     */
    private void addEmptyState() {

        // Create an item with empty state
        Channel tempChannel = new Channel();

        // The placeholder is recognised by this type alone. The other fields only fill the card.
        tempChannel.setType(EMPTY_STATE);
        tempChannel.setName("No data found.");
        tempChannel.setBackdropUrl("");
        tempChannel.setBannerUrl("");
        tempChannel.setCountry("Unknown");
        tempChannel.setFavouriteCount(0);
        tempChannel.setLocalId(-1);
        tempChannel.setStreams(null);

        // add to item list
        itemList = new ArrayList<>();
        itemList.add(tempChannel);

        /* perform update */
        adapter.clear();
        adapter.addAll(0, itemList);
    }

    /*
    Sort items given in the row.
     */
    private void sort() {

        /* randomly shuffle the array list */
        Collections.shuffle(itemList);
    }


    /*
    Implements of item's on key event listener
     */
    private PresenterExtended.OnKeyListenerForChannel onKeyListener = new PresenterExtended.OnKeyListenerForChannel() {
        @Override
        public boolean onKey(Object item, View v, int keyCode, KeyEvent event) {

            // Every item in this row is a Channel, including the placeholder.
            Channel channel = (Channel) item;

            // INFO on key up, or a long press of the centre button, opens the detail screen.
            if ((keyCode == KeyEvent.KEYCODE_INFO && event.getAction() == KeyEvent.ACTION_UP)
                    || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.isLongPress())) {
                // The placeholder has no details to show, so a toast is shown instead.
                if (!channel.getType().equals(getEmptyState())) {
                    // Start this new activity
                    Intent intent = new Intent(context, ChannelDetailActivity.class);

                    // Create bundle and pass data along with the intent
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("channel", channel); // this class must implements serializable
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                } else {
                    Toast.makeText(context, "No information for this channel.", Toast.LENGTH_SHORT).show();
                }
            }
            // Always returns false, so the key event is not consumed and normal handling
            // continues.
            return false;
        }
    };

}
