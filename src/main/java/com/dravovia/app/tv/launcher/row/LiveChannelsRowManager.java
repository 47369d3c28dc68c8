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

import com.dravovia.app.tv.launcher.activity.PlaybackOverlayActivity;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/*
This Class manages the Live Channels row adapter and its data
 */

public class LiveChannelsRowManager {

    private ChannelTilePresenter presenter;
    private static final String TAG = "LiveChannelsRowManager";
    private static final boolean DEBUG = true;
    private ArrayObjectAdapter adapter;
    private Context context;
    private static LiveChannelsRowManager instance;
    private HeaderItem header;
    private GridRow row;
    /**
     * After refreshUI this is the live values() view of streamMap, not a copy.
     */
    private Collection<ChannelStream> itemList = new ArrayList<>();
    private static String ROW_TITLE = "Live Channels";
    private ArrayList<Channel> channels;
    private ArrayList<Stream> iptv_streams;
    private static final String EMPTY_STATE = "Unknown";

    /*
    Return instance of this singleton class
     */
    public static LiveChannelsRowManager getInstance() {

        if (instance == null)
            instance = new LiveChannelsRowManager();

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
// Create and add "Live Channels" GridRow to the given ArrayObjectAdapter
    public LiveChannelsRowManager addRow(int id, ArrayObjectAdapter parentAdapter) {

        header = new HeaderItem(id, ROW_TITLE);

        presenter = new ChannelTilePresenter();   // get presenter object
        presenter.setOnKeyListenerForLiveChannel(onKeyListener);    // set on key listener for card view widget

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
        this.context = context;
        // Bind broadcast receiver
        this.context.registerReceiver(syncDataChangedReceiver,
                new IntentFilter("com.dravovia.intent.action.LIVE_CHANNEL_SYNC_DATA_UPDATED"));
        Log.d(TAG, "registered sync broadcast receiver");
    }

    // Unbind broadcast receiver
    public void release() {
        this.context.unregisterReceiver(syncDataChangedReceiver);
    }

    // Broadcast receiver to receive data ready message
    private BroadcastReceiver syncDataChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "Live Channels db has changed!");
            refreshUI();
        }
    };

    // Initialize with application context
    public LiveChannelsRowManager init(Context context) {
        this.context = context;
        return instance;
    }

    /*
    Called whenever an item is selected in this row
     */

     public void onItemClicked(ChannelStream item) {

        Intent intent = new Intent(this.context, PlaybackOverlayActivity.class);
         // Create bundle and pass data along with the intent
        Bundle bundle = new Bundle();
         bundle.putSerializable("channel", item.channel); // this class must implements serializable
         bundle.putSerializable("stream", item.stream); // this class must implements serializable
         // The id of the pair is the stream's id, or 0 for the placeholder.
         bundle.putSerializable("channelStreamId", item.id);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    // Build the list of channel streams from the providers
    public LiveChannelsRowManager refreshUI() {
        streamMap.clear();
        initObjects();
        // values() keeps the LinkedHashMap order, which is the order in which channels were first
        // matched.
        itemList = streamMap.values();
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
    Add an item with empty state type to an array object adapter
    as a place holder
     */
    private void addEmptyState() {

        // Create an item with empty state
        Channel tempChannel = new Channel();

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
        // The placeholder is wrapped with id 0 and a null stream. The key listener never inspects
        // the item.
        itemList.add(new ChannelStream(0, null, tempChannel));

        /* perform update */
        adapter.clear();
        adapter.addAll(0, itemList);
    }

    /*
    Sort items given in the row.
     */
    private void sort() {
    }


    /*
    Implements of item's on key event listener
     */
    private PresenterExtended.OnKeyListenerForLiveChannel onKeyListener = new PresenterExtended.OnKeyListenerForLiveChannel() {
        @Override
        public boolean onKey(Object item, View v, int keyCode, KeyEvent event) {

            // Every tile in this row, real or placeholder, only shows this toast.
            if ((keyCode == KeyEvent.KEYCODE_INFO && event.getAction() == KeyEvent.ACTION_UP)
                    || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.isLongPress())) {
                Toast.makeText(context, "No information for this channel.", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };

    /*
     * Channel streams keyed by the local id of their channel.
     */
    private Map<Integer, ChannelStream> streamMap = new LinkedHashMap<Integer, ChannelStream>();

    // Pair each IPTV stream with the channel matching its network affiliation
    void initObjects() {
        channels = ChannelProvider.getInstance(context).getChannels();
        iptv_streams = StreamProvider.getInstance(context).getIPTVStreams();
        for (final Stream stream : iptv_streams) {
            // A stream's network affiliation is matched against the channel key.
            Channel channel = getChannel(stream.getNetworkAffiliation());
            // Streams whose affiliation matches no channel get no tile.
            if ( channel != null ) {
                streamMap.put( channel.getLocalId(), new ChannelStream(stream.getId(), stream, channel));
            }
        }
    }

    private Channel getChannel(String key){
        // With no channel list, every stream is skipped. The search is linear, so a refresh costs
        // streams × channels comparisons.
        if ( channels != null )
        for ( final Channel channel : channels ) {
            // The first channel with an equal key wins. A null affiliation never matches, because
            // equals returns false for null.
            if (channel.getKey().equals(key))
                return channel;
        }
        return null;
    }
}
