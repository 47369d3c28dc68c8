package com.dravovia.app.tv.launcher.parser;

import android.content.ContentProviderOperation;
import android.database.Cursor;

import com.dravovia.app.tv.launcher.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChannelDbParser {

    /**
     * Parse a channel list from a Cursor.
     *
     * @param cursor Cursor to parse.
     * @return A list of parsed channels.
     */
    public static List<Channel> parse(Cursor cursor) {
        // Rows that fail to parse are logged and skipped, so the result can be shorter than the
        // cursor. Reading starts at the cursor's current position and the cursor is not closed
        // here.
        ArrayList<Channel> channelList = new ArrayList<Channel>();
        while(cursor.moveToNext()) {
            try {
                Channel c = parseSingle(cursor);
                channelList.add(c);
            } catch (CursorParseException e) {
                e.printStackTrace();
            }
        }
        return channelList;
    }

    /**
     * Parse a single channel from a Cursor.
     *
     * @param cursor Cursor object to parse.
     * @return A Channel object.
     * @throws CursorParseException if the channel json could not be parsed.
     */
    public static Channel parseSingle(Cursor cursor)
            throws CursorParseException {
        // Fixed column positions: the projection must keep the row id at 0 and the channel json at
        // 10.
        int channelId = cursor.getInt(0); // The row id is at index 0
        String jsonString = cursor.getString(10); // The channel json is at index 10

        try {
            Channel channel;
            channel = ChannelJsonParser.parseSingle(jsonString);
            // The json carries no local id; it comes from the row id.
            channel.setLocalId(channelId);
            return channel;
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the message is kept; the JSONException is not attached as a cause.
            throw new CursorParseException(e.getMessage());
        }
    }

    /**
     * Fills a content provider operation builder with the values of a channel.
     * @param builer The builder to fill.
     * @param channel The channel object.
     * @param inputId The tv input id.
     * @return The filled builder.
     * @throws JSONException
     */
    public static ContentProviderOperation.Builder channelToBuilder(
          		ContentProviderOperation.Builder builer,
          		Channel channel, String inputId) throws JSONException {
       	    // internal_provider_data gets the channel json with the keys parseSingle reads, so the
       	    // channel can be rebuilt from it. The remote id goes to original_network_id and the
       	    // key to network_affiliation.
       	    return builer
               .withValue("input_id", inputId)
               .withValue("display_name", channel.getName())
               .withValue("original_network_id", channel.getRemoteId())
               .withValue("network_affiliation", channel.getKey())
               .withValue("slug", channel.getSlug())
               .withValue("searchable", true)
               .withValue("type", "TYPE_STUB")
               .withValue("service_type", "SERVICE_TYPE_AUDIO_VIDEO")
               .withValue("internal_provider_data", ChannelJsonParser.toString(channel));

    }
}
