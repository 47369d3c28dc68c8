/*
 * Reads weather data in two JSON shapes and writes one of them. parseOpenWeatherMap takes a nested
 * OpenWeatherMap-style reply, reading the sys and main objects and the first weather entry.
 * toString flattens a Weather into one object, and parse reads that flat form back. The flat form
 * reuses the nested key names at top level, so "main" there holds the weather summary text and
 * "id" holds the weather id.
 */
package com.dravovia.app.tv.launcher.parser;

import com.dravovia.app.tv.launcher.model.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherJsonParser {

	private static final String TAG_CODE = "cod";

	private static final String TAG_LOCATION = "name";
	private static final String TAG_SYS = "sys";
	private static final String TAG_SYS_COUNTRY_CODE = "country";
	private static final String TAG_SYS_SUNRISE = "sunrise";
	private static final String TAG_SYS_SUNSET = "sunset";
	private static final String TAG_MAIN = "main";
	private static final String TAG_MAIN_TEMP = "temp";
	private static final String TAG_MAIN_TEMP_MIN = "temp_min";
	private static final String TAG_MAIN_TEMP_MAX = "temp_max";
	private static final String TAG_WEATHER_ARRAY = "weather";
	private static final String TAG_WEATHER_ARRAY_ID = "id";
	private static final String TAG_WEATHER_ARRAY_MAIN = "main";
	private static final String TAG_WEATHER_ARRAY_DESCRIPTION = "description";
	private static final String TAG_WEATHER_ARRAY_ICON = "icon";
	private static final String TAG_TIMESTAMP = "timestamp";

	/**
	 * Returns null when cod is not 200. A missing cod, sys or main object, or a missing required
	 * field, makes the get calls throw JSONException. The timestamp is never set here.
	 */
	public static Weather parseOpenWeatherMap(String in) throws JSONException {
		JSONObject jsonObj = new JSONObject(in);
		Weather weather = null;
		if (jsonObj.getInt(TAG_CODE) == 200) {
			weather = new Weather();
			weather.setLocation(jsonObj.optString(TAG_LOCATION));

			JSONObject sysObj = jsonObj.getJSONObject(TAG_SYS);
			weather.setCountryCode(sysObj.getString(TAG_SYS_COUNTRY_CODE));
			weather.setSunrise(sysObj.getLong(TAG_SYS_SUNRISE));
			weather.setSunset(sysObj.getLong(TAG_SYS_SUNSET));

			JSONObject mainObj = jsonObj.getJSONObject(TAG_MAIN);
			weather.setTemp(mainObj.getDouble(TAG_MAIN_TEMP));
			weather.setTempMin(mainObj.getDouble(TAG_MAIN_TEMP_MIN));
			weather.setTempMax(mainObj.getDouble(TAG_MAIN_TEMP_MAX));

			JSONArray jsonArray = jsonObj.getJSONArray(TAG_WEATHER_ARRAY);
			// Only the first weather entry is read; an empty array makes get(0) throw
			// JSONException.
			JSONObject weatherObj = (JSONObject) jsonArray.get(0);
			if (weatherObj != null) {
				// getString turns a numeric id into its text form.
				weather.setWeatherId(weatherObj.getString(TAG_WEATHER_ARRAY_ID));
				weather.setWeatherMain(weatherObj
						.getString(TAG_WEATHER_ARRAY_MAIN));
				weather.setWeatherDesc(weatherObj
						.getString(TAG_WEATHER_ARRAY_DESCRIPTION));
				weather.setWeatherIcon(weatherObj
						.getString(TAG_WEATHER_ARRAY_ICON));
			}
		}
		return weather;
	}

	/**
	 * timestamp and name are optional and default to 0 and an empty string; every other key is
	 * required. For example, the "{}" that toString gives for a null weather throws JSONException
	 * at country.
	 */
	public static Weather parse(String in) throws JSONException {
		JSONObject jsonObj = new JSONObject(in);
		Weather weather = new Weather();
		weather.setTimestamp(jsonObj.optLong(TAG_TIMESTAMP));
		weather.setLocation(jsonObj.optString(TAG_LOCATION));
		weather.setCountryCode(jsonObj.getString(TAG_SYS_COUNTRY_CODE));
		weather.setSunrise(jsonObj.getLong(TAG_SYS_SUNRISE));
		weather.setSunset(jsonObj.getLong(TAG_SYS_SUNSET));
		weather.setTemp(jsonObj.getDouble(TAG_MAIN_TEMP));
		weather.setTempMin(jsonObj.getDouble(TAG_MAIN_TEMP_MIN));
		weather.setTempMax(jsonObj.getDouble(TAG_MAIN_TEMP_MAX));
		weather.setWeatherId(jsonObj.getString(TAG_WEATHER_ARRAY_ID));
		weather.setWeatherMain(jsonObj.getString(TAG_WEATHER_ARRAY_MAIN));
		weather.setWeatherDesc(jsonObj
				.getString(TAG_WEATHER_ARRAY_DESCRIPTION));
		weather.setWeatherIcon(jsonObj.getString(TAG_WEATHER_ARRAY_ICON));
		return weather;
	}

	public static String toString(Weather weather) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// A null weather yields an empty object rather than an exception.
		if(weather!=null){
			jsonObject.put(TAG_TIMESTAMP, weather.getTimestamp());
			jsonObject.put(TAG_LOCATION, weather.getLocation());
			jsonObject.put(TAG_SYS_COUNTRY_CODE, weather.getCountryCode());
			jsonObject.put(TAG_SYS_SUNRISE, weather.getSunrise());
			jsonObject.put(TAG_SYS_SUNSET, weather.getSunset());
			jsonObject.put(TAG_MAIN_TEMP, weather.getTemp());
			jsonObject.put(TAG_MAIN_TEMP_MIN, weather.getTempMin());
			jsonObject.put(TAG_MAIN_TEMP_MAX, weather.getTempMax());
			jsonObject.put(TAG_WEATHER_ARRAY_ID, weather.getWeatherId());
			jsonObject.put(TAG_WEATHER_ARRAY_MAIN, weather.getWeatherMain());
			jsonObject.put(TAG_WEATHER_ARRAY_DESCRIPTION, weather.getWeatherDesc());
			jsonObject.put(TAG_WEATHER_ARRAY_ICON, weather.getWeatherIcon());
		}
		return jsonObject.toString();
	}

}
