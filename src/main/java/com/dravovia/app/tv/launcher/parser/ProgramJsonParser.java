/*
 * Converts program schedule JSON to Program objects and back. parse splits a JSON array into
 * objects and hands each to parseSingle, which reads ids, text, counts, scores, poster URLs and
 * three date fields with lenient defaults. The single-program toString writes the same keys and
 * date patterns that parseSingle reads, so its output can be parsed again, while the list toString
 * writes only one id per program. No state is kept between calls, and date formatters are made
 * afresh in each method.
 */
package com.dravovia.app.tv.launcher.parser;

import com.dravovia.app.tv.launcher.model.Program;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramJsonParser {
	private static final String TAG_ID = "scheduleable_id";
	private static final String TAG_CHANNEL_ID = "channel_id";
	private static final String TAG_SCHEDULE_ITEM_ID = "id";
	private static final String TAG_SLUG = "scheduleable_slug";
	private static final String TAG_TYPE = "scheduleable_type";
	private static final String TAG_TITLE = "scheduleable_name";
	private static final String TAG_POSTER_THUMB_URL = "scheduleable_poster_thumb";
	private static final String TAG_POSTER_URL = "scheduleable_poster";
	private static final String TAG_BACKDROP_URL = "scheduleable_backdrop";
	private static final String TAG_START_TIME = "start_at";
	private static final String TAG_END_TIME = "end_at";
	private static final String TAG_RELEASE_DATE = "release_date";
    private static final String TAG_FAVOURITE_COUNT = "favourite_count";
    private static final String TAG_WATCHLIST_COUNT = "watchlist_count";
    private static final String TAG_POSTER_COUNT = "poster_count";
    private static final String TAG_RATING = "avg_rating";
    private static final String TAG_CONTENT_SCORE = "content_score";
	private static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	private static final String dateFormat = "yyyy-MM-dd";

	/**
	 * An empty array gives an empty list. An element that is not an object makes getJSONObject
	 * throw JSONException, so one bad element fails the whole call. Each element is turned back
	 * into text because parseSingle takes a string.
	 */
	public static List<Program> parse(String in) throws JSONException {
		ArrayList<Program> programList = new ArrayList<Program>();
		JSONArray jsonResponse = new JSONArray(in);
		if (jsonResponse != null) {
			for (int i = 0; i < jsonResponse.length(); i++) {
				JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
				Program program = parseSingle(jsonChildNode.toString());
				programList.add(program);
			}
		}
		return programList;
	}
	
	/**
	 * Missing keys do not throw here: optInt gives 0, optString an empty string and optDouble NaN,
	 * so absent counts read as 0 and absent scores as NaN. Text that is not a JSON object makes
	 * the constructor throw JSONException.
	 */
	public static Program parseSingle(String in) throws JSONException {
		JSONObject jsonObj = new JSONObject(in);
		Program program = new Program();
		program.setRemoteId(jsonObj.optInt(TAG_ID));
		program.setChannelRemoteId(jsonObj.optInt(TAG_CHANNEL_ID));
		program.setScheduleItemId(jsonObj.optInt(TAG_SCHEDULE_ITEM_ID));
		program.setSlug(jsonObj.optString(TAG_SLUG));
		program.setType(jsonObj.optString(TAG_TYPE));
		program.setTitle(jsonObj.optString(TAG_TITLE));
		program.setBackdropUrl(jsonObj.optString(TAG_BACKDROP_URL));
		program.setFavouriteCount(jsonObj.optInt(TAG_FAVOURITE_COUNT));
		program.setWatchlistCount(jsonObj.optInt(TAG_WATCHLIST_COUNT));
		program.setContentScore(jsonObj.optDouble(TAG_CONTENT_SCORE));
		program.setRating(jsonObj.optDouble(TAG_RATING));
		// Poster URLs are copied when poster_count is absent or above zero. A count of 0 or less
		// leaves both URLs unset even when the URL keys are present.
		if (jsonObj.has(TAG_POSTER_COUNT)){
			int posterCount = jsonObj.optInt(TAG_POSTER_COUNT);
			if (posterCount > 0){
				program.setPosterThumbUrl(jsonObj.optString(TAG_POSTER_THUMB_URL));
				program.setPosterUrl(jsonObj.optString(TAG_POSTER_URL));
			}
		} else {
			program.setPosterThumbUrl(jsonObj.optString(TAG_POSTER_THUMB_URL));
			program.setPosterUrl(jsonObj.optString(TAG_POSTER_URL));
		}
		// Each call makes its own formatters, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared. Both formatters use the default time zone.
		SimpleDateFormat timeParser = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
		SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		try {
			String time = jsonObj.optString(TAG_START_TIME);
			// Blank values and the literal text null are skipped, which leaves the start time
			// unset. A T between date and time is replaced by a space to fit the yyyy-MM-dd
			// HH:mm:ss pattern, and parse ignores any text after the seconds.
			if (time != null && !time.isEmpty() && !time.equals("null")){
			program.setStartTime(timeParser.parse(jsonObj.optString(TAG_START_TIME).replace("T", " ")));}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			String time = jsonObj.optString(TAG_END_TIME);
			if (time != null && !time.isEmpty() && !time.equals("null")){
			program.setEndTime(timeParser.parse(jsonObj.optString(TAG_END_TIME).replace("T", " ")));}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			String time = jsonObj.optString(TAG_RELEASE_DATE);
			if (time != null && !time.isEmpty() && !time.equals("null")){
			// The date-only pattern is used here, so any time part after the day is ignored.
			program.setReleaseDate(dateParser.parse(jsonObj.optString(TAG_RELEASE_DATE).replace("T", " ")));}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return program;

	}

	/**
	 * Only each program's local id is written, under the key that parseSingle reads as the remote
	 * id. All other fields are left out.
	 */
	public static String toString(List<Program> list) throws JSONException {
		JSONArray jsonMainArray = new JSONArray();
		JSONObject jsonChildNode;
		for (Program program : list) {
			jsonChildNode = new JSONObject();
			jsonChildNode.put(TAG_ID, program.getLocalId());
			jsonMainArray.put(jsonChildNode);
		}
		return jsonMainArray.toString();
	}
	
	/**
	 * poster_count is not written, so reading the result back takes parseSingle's absent-count
	 * branch and restores both poster URLs. Dates are written only when set, using the patterns
	 * parseSingle expects.
	 */
	public static String toString(Program program) throws JSONException {
			JSONObject jsonChildNode = new JSONObject();
			jsonChildNode.put(TAG_ID, program.getRemoteId());
			jsonChildNode.put(TAG_SCHEDULE_ITEM_ID, program.getScheduleItemId());
			jsonChildNode.put(TAG_SLUG, program.getSlug());
			jsonChildNode.put(TAG_TYPE, program.getType());
			jsonChildNode.put(TAG_TITLE, program.getTitle());
			jsonChildNode.put(TAG_POSTER_THUMB_URL, program.getPosterThumbUrl());
			jsonChildNode.put(TAG_POSTER_URL, program.getPosterUrl());
			jsonChildNode.put(TAG_BACKDROP_URL, program.getBackdropUrl());
			jsonChildNode.put(TAG_FAVOURITE_COUNT, program.getFavouriteCount());
			jsonChildNode.put(TAG_WATCHLIST_COUNT, program.getWatchlistCount());
			jsonChildNode.put(TAG_CONTENT_SCORE, program.getContentScore());
			jsonChildNode.put(TAG_RATING, program.getRating());
			jsonChildNode.put(TAG_CHANNEL_ID, program.getChannelRemoteId());
			SimpleDateFormat timeParser = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
			SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
			if (program.getStartTime() != null)
				jsonChildNode.put(TAG_START_TIME, timeParser.format(program.getStartTime()));
			if (program.getEndTime() != null)
				jsonChildNode.put(TAG_END_TIME, timeParser.format(program.getEndTime()));
			if (program.getReleaseDate() != null)
				jsonChildNode.put(TAG_RELEASE_DATE, dateParser.format(program.getReleaseDate()));
		return jsonChildNode.toString();
	}

}
