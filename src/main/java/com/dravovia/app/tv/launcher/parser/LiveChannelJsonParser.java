package com.dravovia.app.tv.launcher.parser;

import com.dravovia.app.tv.launcher.model.Stream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannelJsonParser {

	private static final String TAG_CHANNEL_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_KEY = "key";

	/**
	 * Parses a list of streams in json format
	 * 
	 * @param in
	 *            The source code to parse
	 */
    public static List<Stream> parse(String in) throws JSONException {
        // Create a list
        List<Stream> streamList = new ArrayList<Stream>();

        // Parse every json object into a stream
        JSONArray jsonArray = new JSONArray(in);
        // One element missing id, name or key throws and aborts the whole list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                Stream stream = parseSingle(jsonChildNode.toString());
                streamList.add(stream);
            }
        }
        return streamList;
    }

    /**
     * Parses a single stream in json format
     *
     * @param in
     *            The source code to parse
     */
	public static Stream parseSingle(String in) throws JSONException {
		JSONObject jsonObj = new JSONObject(in);

        // Create a new Stream object
        Stream stream = new Stream();
        // Type and service type are the same for every live stream.
        stream.setType("TYPE_IPTV");
        stream.setServiceType("SERVICE_TYPE_AUDIO_VIDEO");

        // Parse the object
        stream.setOriginalNetworkId(jsonObj.getInt(TAG_CHANNEL_ID));
        // id, name and key are required: getInt and getString throw JSONException when one is
        // missing.
        stream.setDisplayName(jsonObj.getString(TAG_NAME));
        stream.setNetworkAffiliation(jsonObj.getString(TAG_KEY));
        stream.setSearchable(true);
        stream.setBrowsable(true);
        // The raw input text is kept unchanged as provider data.
        stream.setInternalProviderData(in);

        return stream;
	}
}
