/*
 * Pulls channel, live-channel and program data from a remote JSON service and merges it into the
 * local stores. onPerformSync uses the "table" extra to choose which of the three syncs to run.
 * Each perform*Sync method builds its URL with the device serial appended, downloads the body
 * through downloadUrl, and passes the text to the matching updateLocal*Data method. That method
 * parses the feed, diffs it against the current provider contents, commits any changes, adds the
 * counts to the SyncResult and notifies observers. Start, finished and data-updated broadcasts,
 * whose actions EpgSyncService defines, bracket each step so receivers can follow progress.
 */
package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.parser.ChannelJsonParser;
import com.dravovia.app.tv.launcher.parser.LiveChannelJsonParser;
import com.dravovia.app.tv.launcher.parser.ProgramJsonParser;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.app.tv.launcher.util.Utils;
import com.dravovia.lib.androidtv.support.Platform;
import com.dravovia.lib.androidtv.support.TvContract;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

/**
 * Package-private, so the sync framework reaches it only through the binder that EpgSyncService
 * returns from onBind.
 */
class EpgSyncAdapter extends AbstractThreadedSyncAdapter {
    public final static String TAG = "EpgSyncAdapter";

    public final static boolean DEBUG = true;

    /**
     * Taken from the constructing context and used only to send content change notifications after
     * each merge attempt.
     */
    private final ContentResolver mContentResolver;

    // Constants
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 60000; // 1 minute
    /**
     * Both timeouts are applied to each connection in downloadUrl. A stalled server can therefore
     * hold one table's sync for up to a minute while connecting, and up to a minute for each
     * blocking read.
     */
    private static final int NET_READ_TIMEOUT_MILLIS = 60000; // 1 minute

    /**
     * The base URLs already carry a query string, which is why the getters below append the device
     * parameter with '&' rather than '?'.
     */
    private static String CHANNEL_SYNC_URL = "https://api.tvguide.example/channels?api_key=YOUR_API_KEY";
    private static String PROGRAM_SYNC_URL = "https://api.tvguide.example/channels/now_playing?api_key=YOUR_API_KEY";
    private static String LIVE_CHANNEL_SYNC_URL = "https://api.tvguide.example/channels/live_channels?api_key=YOUR_API_KEY";

    /**
     * Constructor used by EpgSyncService; parallel syncs are left at the framework default.
     */
    public EpgSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Variant that also lets the caller allow parallel syncs; the annotation marks it for API
     * level 11 and later.
     */
    @TargetApi(11)
    public EpgSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Beginning network synchronization");

        try {
            String table = extras.getString("table");
            Log.i(TAG, "Table tp synchronize: " + table);

            // A missing or empty extra runs all three syncs in the order channels, programs, live
            // channels. They share one try block, so an exception in one skips the ones after it.
            if (table == null || table.isEmpty()) {
                // empty string, perform sync on all the tables
                performChannelSync(account, extras, authority, provider, syncResult);
                performProgramSync(account, extras, authority, provider, syncResult);
                performLiveChannelSync(account, extras, authority, provider, syncResult);
            } else {
                // A table name other than these three matches no branch, so nothing is synced and
                // the method still logs completion.
                if (table.equals("channels")) {
                    performChannelSync(account, extras, authority, provider, syncResult);
                } else if (table.equals("live-channels")) {
                    performLiveChannelSync(account, extras, authority, provider, syncResult);
                } else if (table.equals("programs")) {
                    performProgramSync(account, extras, authority, provider, syncResult);
                }
            }
        } catch (final JSONException e) {
            // A parse failure is counted and, unlike the other handlers, falls through to the
            // completion log.
            Log.e(TAG, "Error parsing Json: " + e.toString());
            syncResult.stats.numParseExceptions++;
        } catch (final MalformedURLException e) {
            Log.e(TAG, "Feed URL is malformed", e);
            // A bad URL is counted as a parse exception, which SyncResult treats as a hard error.
            syncResult.stats.numParseExceptions++;
            return;
        } catch (final IOException e) {
            Log.e(TAG, "Error reading from network: " + e.toString());
            // I/O failures count as a soft error in SyncResult, so the sync manager may retry the
            // sync later. Parse counts and databaseError count as hard errors.
            syncResult.stats.numIoExceptions++;
            return;
        } catch (final RemoteException e) {
            Log.e(TAG, "Error updating database: " + e.toString());
            // RemoteException and OperationApplicationException can come from the provider
            // commits; both set databaseError.
            syncResult.databaseError = true;
            return;
        } catch (final OperationApplicationException e) {
            Log.e(TAG, "Error updating database: " + e.toString());
            syncResult.databaseError = true;
            return;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error updating database: " + e.toString());
            // IllegalArgumentException is flagged as a database error as well.
            syncResult.databaseError = true;
            return;
        }
        Log.i(TAG, "Network synchronization complete");
    }

    /**
     * Downloads the channel feed and merges it. The start broadcast goes out before any network
     * work, and the finished broadcast only on success, because any exception leaves the method
     * before it.
     */
    public void performChannelSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) throws IOException,
            RemoteException, JSONException, OperationApplicationException {

        Log.i(TAG, "Starting channel syncronization");

        getContext().sendBroadcast(new Intent(EpgSyncService.CHANNEL_SYNC_START));

        // new URL throws MalformedURLException before a connection is opened; the finally block
        // then has nothing to close.
        final URL location = new URL(getCHANNEL_SYNC_URL());
        InputStream stream = null;

        try {
            // the query carries the api key, so only host and path are logged
            Log.i(TAG, "Streaming data from network: " + location.getHost() + location.getPath());
            // downloadUrl connects eagerly, so an HTTP error or a timeout surfaces here as
            // IOException before any parsing starts.
            stream = downloadUrl(location);
            // The whole response body is read into one string before parsing, so memory use grows
            // with the size of the feed.
            updateLocalChannelData(Utils.inputStreamToString(stream), syncResult);
        } finally {
            // stream is still null when downloadUrl throws, hence the check before closing.
            if (stream != null) {
                stream.close();
            }
        }

        getContext().sendBroadcast(new Intent(EpgSyncService.CHANNEL_SYNC_FINISHED));
    }

    /**
     * Same flow as performChannelSync, applied to the live-channel feed and merged through
     * updateLocalLiveChannelData.
     */
    public void performLiveChannelSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) throws IOException,
            RemoteException, JSONException, OperationApplicationException {

        Log.i(TAG, "Starting live channel syncronization");

        getContext().sendBroadcast(new Intent(EpgSyncService.LIVE_CHANNEL_SYNC_START));

        final URL location = new URL(getLIVE_CHANNEL_SYNC_URL());
        InputStream stream = null;

        try {
            // the query carries the api key, so only host and path are logged
            Log.i(TAG, "Streaming data from network: " + location.getHost() + location.getPath());
            stream = downloadUrl(location);
            updateLocalLiveChannelData(Utils.inputStreamToString(stream), syncResult);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        getContext().sendBroadcast(new Intent(EpgSyncService.LIVE_CHANNEL_SYNC_FINISHED));
    }

    /**
     * Same flow for the program feed; in a full sync it runs after channels and before live
     * channels.
     */
    public void performProgramSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) throws IOException,
            RemoteException, JSONException, OperationApplicationException {

        Log.i(TAG, "Starting program syncronization");

        getContext().sendBroadcast(new Intent(EpgSyncService.PROGRAM_SYNC_START));

        final URL location = new URL(getPROGRAM_SYNC_URL());
        InputStream stream = null;

        try {
            // the query carries the api key, so only host and path are logged
            Log.i(TAG, "Streaming data from network: " + location.getHost() + location.getPath());
            stream = downloadUrl(location);
            updateLocalProgramData(Utils.inputStreamToString(stream), syncResult);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        getContext().sendBroadcast(new Intent(EpgSyncService.PROGRAM_SYNC_FINISHED));
    }

    /**
     * Parses the channel JSON, diffs it against what ChannelProvider currently returns, and
     * commits only when the diff holds at least one change.
     */
    public void updateLocalChannelData(final String stream, final SyncResult syncResult)
            throws JSONException, RemoteException, OperationApplicationException {

        Log.i(TAG, "Parsing stream as Channel JSON feed");
        final List<Channel> newList = ChannelJsonParser.parse(stream);
        Log.i(TAG, "Parsing complete. Found " + newList.size() + " entries");

        // An empty feed skips the merge entirely, so existing channels are kept rather than
        // deleted. The change notification at the end of the method is still sent.
        if (newList != null && !newList.isEmpty()) {
            // Get current channels
            ChannelProvider channelProvider = ChannelProvider.getInstance();
            // The provider singleton is initialised with the adapter's context on every sync,
            // before it is read.
            channelProvider.init(getContext());
            final List<Channel> oldList = channelProvider.getChannels();

            // Calculate differences
            final ChannelProvider.ChannelCompareResult result =
                    channelProvider.compareLists(oldList, newList);

            // The change count decides both the log line and whether anything is written. With
            // zero changes, the database, the stats and the data-updated broadcast are all left
            // alone.
            if (result.getChangesCount() > 0) {
                Log.i(TAG, "Merge solution ready. Preparing batch update");
            } else {
                Log.i(TAG, "Nothing to update!");
            }

            if (result.getChangesCount() > 0) {
                // save changes to db
                result.commitToDb();

                // Send sync statistics back to the caller
                syncResult.stats.numUpdates += result.update.size();
                // Stats are added rather than assigned, so a full sync reports the combined counts
                // of every table that ran. For example, 3 channel updates followed by 5 program
                // updates give a numUpdates of 8.
                syncResult.stats.numDeletes += result.delete.size();
                syncResult.stats.numInserts += result.insert.size();

                // Notify interested receivers that Channel data was updated
                getContext().sendBroadcast(new Intent(EpgSyncService.CHANNEL_SYNC_DATA_UPDATED));
            }
        }

        // Sent whether or not anything changed, and with syncToNetwork false, so observers are
        // told to re-query even after an empty or unchanged feed.
        mContentResolver.notifyChange(TvContract.Channels.CONTENT_URI, null, false);
    }

    /**
     * Mirrors updateLocalChannelData for live streams, taking the current list from
     * StreamProvider's IPTV streams.
     */
    public void updateLocalLiveChannelData(final String stream, final SyncResult syncResult)
            throws JSONException, RemoteException, OperationApplicationException {

        Log.i(TAG, "Parsing stream as Stream JSON feed");
        final List<Stream> newList = LiveChannelJsonParser.parse(stream);
        Log.i(TAG, "Parsing complete. Found " + newList.size() + " entries");

        if (newList != null && !newList.isEmpty()) {
            // Get current streams
            StreamProvider streamProvider = StreamProvider.getInstance();
            streamProvider.init(getContext());
            final List<Stream> oldList = streamProvider.getIPTVStreams();

            // Calculate differences
            final StreamProvider.StreamCompareResult result =
                    streamProvider.compareLists(oldList, newList);

            if (result.getChangesCount() > 0) {
                Log.i(TAG, "Merge solution ready. Preparing batch update");
            } else {
                Log.i(TAG, "Nothing to update!");
            }

            if (result.getChangesCount() > 0) {
                // save changes to db
                result.commitToDb();

                // Send sync statistics back to the caller
                syncResult.stats.numUpdates += result.update.size();
                syncResult.stats.numDeletes += result.delete.size();
                syncResult.stats.numInserts += result.insert.size();

                // Notify interested receivers that Stream data was updated
                getContext().sendBroadcast(new Intent(EpgSyncService.LIVE_CHANNEL_SYNC_DATA_UPDATED));
            }
        }

        // Observers of the channel URI are notified after this merge too.
        mContentResolver.notifyChange(TvContract.Channels.CONTENT_URI, null, false);
    }

    /**
     * Mirrors the channel merge for programs. Here init returns the provider, so getting the
     * instance and initialising it happen in one chained call.
     */
    public void updateLocalProgramData(final String stream, final SyncResult syncResult)
            throws JSONException, RemoteException, OperationApplicationException {

        Log.i(TAG, "Parsing stream as Program JSON feed");
        final List<Program> newList = ProgramJsonParser.parse(stream);
        Log.i(TAG, "Parsing complete. Found " + newList.size() + " entries");

        if (newList != null && !newList.isEmpty()) {
            // Get current list of programs
            ProgramProvider programProvider = ProgramProvider.getInstance().init(getContext());
            final List<Program> oldList = programProvider.getPrograms();

            // Calculate differences
            final ProgramProvider.ProgramCompareResult result =
                    programProvider.compareLists(oldList, newList);

            if (result.getChangesCount() > 0) {
                Log.i(TAG, "Merge solution ready. Preparing batch update");
            } else {
                Log.i(TAG, "Nothing to update!");
            }

            if (result.getChangesCount() > 0) {
                // save changes to db
                result.commitToDb();

                // Send sync statistics back to the caller
                syncResult.stats.numUpdates += result.update.size();
                syncResult.stats.numDeletes += result.delete.size();
                syncResult.stats.numInserts += result.insert.size();

                // Notify interested receivers that Program data was updated
                getContext().sendBroadcast(new Intent(EpgSyncService.PROGRAM_SYNC_DATA_UPDATED));
            }
        }

        // Program observers are notified on the programs URI, whether or not the merge changed
        // anything.
        mContentResolver.notifyChange(TvContract.Programs.CONTENT_URI, null, false);
    }

    /**
     * Builds the URL on each call, appending the device serial from Platform, so every sync uses a
     * freshly composed address.
     */
    public static String getCHANNEL_SYNC_URL() {
        return CHANNEL_SYNC_URL + "&device=" + Platform.getDeviceSerialNumber();
    }

    /**
     * Same construction for the program feed.
     */
    public static String getPROGRAM_SYNC_URL() {
        return PROGRAM_SYNC_URL + "&device=" + Platform.getDeviceSerialNumber();
    }

    /**
     * Same construction for the live-channel feed.
     */
    public static String getLIVE_CHANNEL_SYNC_URL() {
        return LIVE_CHANNEL_SYNC_URL + "&device=" + Platform.getDeviceSerialNumber();
    }

    /**
     * Given a URL, sets up a connection and gets an input stream.
     * 
     * @param url The URL to request.
     * @return An InputStream retrieved from a successful HttpURLConnection.
     * @throws IOException
     */
    private InputStream downloadUrl(final URL url) throws IOException {
        // The caller owns the returned stream and closes it in its own finally block.
        final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
        conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // getInputStream throws IOException for HTTP error statuses, so only successful responses
        // reach the parsers.
        return conn.getInputStream();
    }
}
