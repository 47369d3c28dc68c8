/*
 * Fetches the current weather for a city stored in shared preferences, stamps it with the fetch
 * time and saves it back into the same preferences as a JSON string. onPerformSync reads the city,
 * then formats and escapes the request URL. It downloads through downloadUrl and parses the body
 * with WeatherJsonParser. Finally it commits the result, notifies observers of the authority URI
 * and broadcasts WeatherSyncService.SYNC_FINISHED.
 */
package com.dravovia.app.tv.launcher.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.Weather;
import com.dravovia.app.tv.launcher.parser.WeatherJsonParser;
import com.dravovia.app.tv.launcher.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;

/**
 * Package-private, so it is reached only through the binder that WeatherSyncService returns.
 */
class WeatherSyncAdapter extends AbstractThreadedSyncAdapter {
    public final static String TAG = "WeatherSyncAdapter";

    private final ContentResolver mContentResolver;

    // Constants
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000; // 15 seconds
    /**
     * These limits are much shorter than the guide adapter's one-minute limits, so a slow weather
     * request fails sooner.
     */
    private static final int NET_READ_TIMEOUT_MILLIS = 10000; // 10 seconds

    /**
     * %s receives the city name; the rest of the query is fixed.
     */
    private static final String SYNC_URL = "https://api.openweathermap.org/"
            + "data/2.5/weather?q=%s,pk&units=metric";

    public WeatherSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    @TargetApi(11)
    public WeatherSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        Log.i(TAG, "Beginning network synchronization");

        try {
            final Resources resources = getContext().getResources();
            // The preferences file name comes from a string resource. When no city has been
            // stored, the city falls back to the default_city resource.
            final SharedPreferences sharedPref =
                    getContext().getSharedPreferences(
                            resources.getString(R.string.shared_preference_key),
                            Context.MODE_PRIVATE);
            final String city =
                    sharedPref.getString("city", resources.getString(R.string.default_city));

            // Key under which the serialized weather string is stored, in the same preferences
            // file.
            final String weatherJsonKey =
                    resources.getString(R.string.shared_preference_weather_data);

            // Only spaces are escaped. For example, a city of "New York" yields q=New%20York
            // followed by the fixed suffix.
            final URL location = new URL(String.format(SYNC_URL, city).replace(" ", "%20"));
            InputStream stream = null;

            try {
                Log.i(TAG, "Streaming data from network: " + location);
                stream = downloadUrl(location);

                final Weather weather =
                        WeatherJsonParser.parseOpenWeatherMap(Utils
                                .inputStreamToString(stream));
                Log.i(TAG, "Parsing complete.");

                final Date currentTime = new Date();
                // The parser may return null. In that case no timestamp is set, and the serialized
                // result of the null value is still saved and counted.
                if (weather != null)
                    weather.setTimestamp(currentTime.getTime());

                Log.i(TAG, "Saving: " + WeatherJsonParser.toString(weather));
                // commit writes synchronously, so the value is stored before the finished
                // broadcast below is sent.
                sharedPref.edit().putString(weatherJsonKey, WeatherJsonParser.toString(weather))
                        .commit();
                // One update is counted for each successful fetch, whether or not the weather
                // actually changed.
                syncResult.stats.numUpdates++;
                // The notification URI is built from the authority the framework passed in to this
                // sync.
                mContentResolver.notifyChange(Uri.parse("content://" + authority), null, false);
                // Send broadcast
                final Intent intent = new Intent(WeatherSyncService.SYNC_FINISHED);
                getContext().sendBroadcast(intent);
            } finally {
                // stream is null if downloadUrl threw, so only an opened stream is closed.
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (final JSONException e) {
            // A parse failure is counted and falls through to the completion log. Nothing is saved
            // in that case, so the previously stored weather remains.
            Log.e(TAG, "Error parsing Json: " + e.toString());
            syncResult.stats.numParseExceptions++;
        } catch (final MalformedURLException e) {
            Log.e(TAG, "Feed URL is malformed", e);
            syncResult.stats.numParseExceptions++;
            return;
        } catch (final IOException e) {
            // I/O errors are soft errors in SyncResult that the sync manager may retry; no
            // finished broadcast is sent in this case.
            Log.e(TAG, "Error reading from network: " + e.toString());
            syncResult.stats.numIoExceptions++;
            return;
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is flagged as a database error, which SyncResult treats as
            // a hard error.
            Log.e(TAG, "Error updating database: " + e.toString());
            syncResult.databaseError = true;
            return;
        }
        Log.i(TAG, "Network synchronization complete");
    }

    /**
     * Given a URL, sets up a connection and gets an input stream.
     * 
     * @param url The URL to request.
     * @return An InputStream retrieved from a successful HttpURLConnection.
     * @throws IOException
     */
    private InputStream downloadUrl(final URL url) throws IOException {
        // Same connection setup as the guide adapter, with the shorter timeouts; the caller closes
        // the returned stream.
        final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
        conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        return conn.getInputStream();
    }
}
