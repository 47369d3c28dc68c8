package com.dravovia.app.tv.launcher.parser;

import com.dravovia.app.tv.launcher.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelJsonParser {

	private static final String TAG_ARRAY = "channels";
	private static final String TAG_ID = "id";	
	private static final String TAG_NAME = "name";
	private static final String TAG_KEY = "key";
	private static final String TAG_BANNER_URL = "thumb_url";
	private static final String TAG_LOGO_URL = "logo_url";
	private static final String TAG_BACKDROP_URL = "cover_photo";
	private static final String TAG_TYPE = "channel_type";
	private static final String TAG_SLUG = "slug";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_FAVOURITE_COUNT = "favourite_count";
	private static final String TAG_RATING = "avg_rating";	


	/**
	 * Parses a list of channels in json format.
	 * 
	 * @param in The source code to parse.
	 * @return A list of channels.
	 * @throws JSONException if the source could not be parsed.
	 */
	public static List<Channel> parse(String in) throws JSONException {

		// list for the channels
		List<Channel> channelList = new ArrayList<Channel>();

		// parsing JSON response
		JSONArray jsonArray = new JSONArray(in);

		// looping through all channels list
		if (jsonArray != null) {
			// The input must be a bare json array; an element that is not an object throws and
			// aborts the whole list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonChildNode = jsonArray.getJSONObject(i);
				// Each element is turned back into text and parsed again by parseSingle.
				Channel channel = parseSingle(jsonChildNode.toString());

				// adding channel to channel list array
				channelList.add(channel);
			}
		}
		return channelList;
	}

	/**
	 * Parses a single channel in json format.
	 * 
	 * @param in The channel to parse.
	 * @return The parsed channel object.
	 */
	public static Channel parseSingle(String in) throws JSONException {
		// Missing keys don't throw: optInt gives 0, optString an empty string and optDouble NaN.
		// Only invalid json throws.
		JSONObject jsonObj = new JSONObject(in);

		Channel channel = new Channel();
		channel.setRemoteId(jsonObj.optInt(TAG_ID));
		channel.setName(jsonObj.optString(TAG_NAME));
		channel.setKey(jsonObj.optString(TAG_KEY));
		channel.setBannerUrl(jsonObj.optString(TAG_BANNER_URL));
		channel.setLogoUrl(jsonObj.optString(TAG_LOGO_URL));
		channel.setBackdropUrl(jsonObj.optString(TAG_BACKDROP_URL));
		channel.setType(jsonObj.optString(TAG_TYPE));
		channel.setCountry(jsonObj.optString(TAG_COUNTRY));
		channel.setFavouriteCount(jsonObj.optInt(TAG_FAVOURITE_COUNT));
		// A missing avg_rating leaves the rating NaN.
		channel.setRating(jsonObj.optDouble(TAG_RATING));
		channel.setSlug(jsonObj.optString(TAG_SLUG));
		return channel;
	}

	/**
	 * Serializes a list of channels to a json object holding a channel array.
	 * 
	 * @param in The channels to serialize.
	 * @return The json code.
	 * @throws JSONException
	 */
	public static String toString(List<Channel> in) throws JSONException {
	    // Create the root response node
        JSONArray jsonMainArray = new JSONArray();
        JSONObject jsonChildNode;

	    // Each channel uses the keys parseSingle reads; the array is then wrapped in an object
	    // under "channels".
	    for (Channel channel : in) {
	        // Create a child node
	        jsonChildNode = new JSONObject();
	        jsonChildNode.put(TAG_ID, channel.getRemoteId());
	        jsonChildNode.put(TAG_NAME, channel.getName());
	        jsonChildNode.put(TAG_KEY, channel.getKey());
	        jsonChildNode.put(TAG_BANNER_URL, channel.getBannerUrl());
	        jsonChildNode.put(TAG_LOGO_URL, channel.getLogoUrl());
	        jsonChildNode.put(TAG_BACKDROP_URL, channel.getBackdropUrl());
	        jsonChildNode.put(TAG_TYPE, channel.getType());
	        jsonChildNode.put(TAG_SLUG, channel.getSlug());
	        jsonChildNode.put(TAG_COUNTRY, channel.getCountry());
	        jsonChildNode.put(TAG_FAVOURITE_COUNT, channel.getFavouriteCount());
	        jsonChildNode.put(TAG_RATING, channel.getRating());

	        // Add the child node to the root response node
	        jsonMainArray.put(jsonChildNode);
	    }

	    // Wrap the array in a JSONObject and return its json code
	    JSONObject jsonResponse = new JSONObject();
	    jsonResponse.put(TAG_ARRAY, jsonMainArray);
	    return jsonResponse.toString();
	}

    /**
     * Serializes a single channel to json.
     *
     * @param in The channel to serialize.
     * @return The json code.
     * @throws JSONException
     */
    public static String toString(Channel in) throws JSONException {
        // Create the root response node
        JSONObject jsonChildNode = new JSONObject();
        // Writes every key parseSingle reads; the local id is not included.
        jsonChildNode.put(TAG_ID, in.getRemoteId());
        jsonChildNode.put(TAG_NAME, in.getName());
        jsonChildNode.put(TAG_KEY, in.getKey());
        jsonChildNode.put(TAG_BANNER_URL, in.getBannerUrl());
        jsonChildNode.put(TAG_LOGO_URL, in.getLogoUrl());
        jsonChildNode.put(TAG_BACKDROP_URL, in.getBackdropUrl());
        jsonChildNode.put(TAG_TYPE, in.getType());
        jsonChildNode.put(TAG_SLUG, in.getSlug());
        jsonChildNode.put(TAG_COUNTRY, in.getCountry());
        jsonChildNode.put(TAG_FAVOURITE_COUNT, in.getFavouriteCount());
        // put rejects a NaN rating with JSONException, which is what parseSingle yields when
        // avg_rating is missing.
        jsonChildNode.put(TAG_RATING, in.getRating());

        return jsonChildNode.toString();
    }
}
