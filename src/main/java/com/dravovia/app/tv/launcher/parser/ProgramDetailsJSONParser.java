package com.dravovia.app.tv.launcher.parser;

import android.util.Log;

import com.dravovia.app.tv.launcher.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the program details document that ProgramDetailFragment parses.
 */
public class ProgramDetailsJSONParser {
    private static final String TAG = "ProgramDetailsJSONParser";
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000; // 15 seconds
    private static final int NET_READ_TIMEOUT_MILLIS = 10000; // 10 seconds

    /**
     * Returns the body of a successful GET. On any failure (bad URL, no connection, an error
     * status) it returns an empty string, which the caller's JSON parsing rejects, so the screen
     * shows its fallback cards.
     */
    public String getJSONFromUrl(String url) {
        InputStream stream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS);
            conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            stream = conn.getInputStream();
            return Utils.inputStreamToString(stream);
        } catch (IOException e) {
            Log.e(TAG, "Error reading program details: " + e.toString());
            return "";
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
