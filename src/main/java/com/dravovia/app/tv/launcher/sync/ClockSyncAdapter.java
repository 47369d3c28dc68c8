/*
 * Fetches the current time over HTTP when the system runs a clock sync. onPerformSync downloads a
 * JSON reply through downloadUrl and reads status and timestamp. When the status is OK it removes
 * the GMT offset and broadcasts the time to set the system clock. It also notifies observers of
 * the authority's content URI, and records network, parse or argument failures in the SyncResult
 * stats.
 */
package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dravovia.app.tv.launcher.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

class ClockSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = "ClockSyncAdapter";

    private static final String SYNC_URL = "https://api.timezonedb.com/?zone=Asia/Karachi&format=json&key=YOUR_API_KEY";

    /**
     * The connect timeout is 15000 ms and the read timeout 10000 ms, so a stalled server fails the
     * sync with an IOException instead of blocking it.
     */
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds

    /**
     * Used only to notify observers of the authority's URI once a reply has been parsed.
     */
    private final ContentResolver mContentResolver;

    public ClockSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    @TargetApi(11)

    public ClockSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    /**
     * Runs on the sync adapter's worker thread. An exception in any step ends the sync early with
     * the matching SyncResult counter set, and the finally block closes the stream whenever one
     * was opened.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        Log.i(TAG, "Beginning network synchronization");

        InputStream stream = null;

        try {
            // Closing the stream may fail as well; that failure is handled like any network error
            try {
                Log.i(TAG, "Streaming data from network: " + SYNC_URL);
                stream = downloadUrl(new URL(SYNC_URL));

                String fileContents = Utils.inputStreamToString(stream);

                // A reply that is not a JSON object, or lacks status or timestamp, throws
                // JSONException and counts as a parse error.
                JSONObject feed = new JSONObject(fileContents);

                String status = feed.getString("status");
                long timestamp = feed.getLong("timestamp");

                Log.i(TAG, "Parsing complete. Status: " + status + ", timestamp: " + timestamp);

                // Any status other than OK skips the clock update, but the content-change
                // notification below still runs.
                if (status != null && status.equals("OK")) {

                    // Read only for OK replies, so a missing gmtOffset fails only those with a
                    // JSONException.
                    long gmtOffset = feed.getLong("gmtOffset");

                    Calendar cal = Calendar.getInstance();
                    // The offset is subtracted in seconds before converting to milliseconds: a
                    // timestamp of 1000018000 with an offset of 18000 gives 1000000000 s, which is
                    // 1000000000000 ms.
                    cal.setTimeInMillis((timestamp - gmtOffset) * 1000);

                    /* Sending the system broadcast to update the time */
                    Intent intent = new Intent();
                    // The time goes out as a broadcast with the epoch milliseconds in the time
                    // extra; the adapter does not set the clock itself.
                    intent.setAction("com.dravovia.tv.SET_SYSTEM_TIME");
                    intent.putExtra("time", cal.getTimeInMillis());

                    getContext().sendBroadcast(intent);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                    sdf.setTimeZone(cal.getTimeZone());

                    Log.i(TAG, "Time Updated! " + sdf.format(cal.getTime()));
                    syncResult.stats.numUpdates++;
                }

                mContentResolver.notifyChange(Uri.parse("content://" + authority), null, false);

            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (JSONException e) {
            // Each failure returns before the completion log, so that line appears only for syncs
            // that got through.
            Log.e(TAG, "Error parsing Json: " + e.toString());
            syncResult.stats.numParseExceptions++;
            return;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Feed URL is malformed", e);
            syncResult.stats.numParseExceptions++;
            return;
        } catch (IOException e) {
            Log.e(TAG, "Error reading from network: " + e.toString());
            syncResult.stats.numIoExceptions++;
            return;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error updating database: " + e.toString());
            // An IllegalArgumentException is reported to the sync manager as a database error
            // rather than as a network or parse failure.
            syncResult.databaseError = true;
            return;
        }

        Log.i(TAG, "Network synchronization complete");
    }

    /**
     * Opens a GET connection with the timeouts above and returns its response stream; the caller
     * owns the stream and closes it.
     */
    private InputStream downloadUrl(URL url) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
        conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();

        // For HTTP error responses getInputStream throws IOException, which onPerformSync counts
        // as a network error.
        return conn.getInputStream();
    }
}
