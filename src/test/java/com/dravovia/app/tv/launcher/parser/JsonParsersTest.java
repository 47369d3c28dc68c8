/*
 * Checks the JSON parsers for channels, programs, live streams and weather. Each test covers field
 * mapping, a toString-then-parse round trip where the parser has one, and the inputs that give
 * null or throw JSONException.
 */
package com.dravovia.app.tv.launcher.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.model.Weather;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

public class JsonParsersTest {

    @Test
    public void channelRoundTripAndNaNRating() throws JSONException {
        // id maps to the remote id and channel_type to the type; avg_rating 4.5 is a finite
        // number, so the round trip below can write it.
        List<Channel> channels = ChannelJsonParser.parse("[{\"id\":7,\"name\":\"News One\",\"key\":\"news-one\","
                + "\"thumb_url\":\"b\",\"logo_url\":\"l\",\"cover_photo\":\"c\",\"channel_type\":\"news\","
                + "\"slug\":\"news-one\",\"country\":\"PK\",\"favourite_count\":3,\"avg_rating\":4.5}]");
        Channel channel = channels.get(0);
        assertEquals(7, channel.getRemoteId());
        assertEquals("news-one", channel.getKey());
        assertEquals("news", channel.getType());
        // Writing the channel out and parsing it back yields an equal channel.
        assertEquals(channel, ChannelJsonParser.parseSingle(ChannelJsonParser.toString(channel)));

        // a missing avg_rating parses to NaN, which toString cannot write
        Channel noRating = ChannelJsonParser.parseSingle("{\"id\":8}");
        assertTrue(Double.isNaN(noRating.getRating()));
        try {
            ChannelJsonParser.toString(noRating);
            // Reached only if toString did not throw.
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void programTimesPostersAndRoundTrip() throws JSONException {
        // start_at uses a "T" separator and end_at a space, and both parse; 20:30 to 22:00 is 90
        // minutes, or 5400 seconds.
        Program program = ProgramJsonParser.parse("[{\"scheduleable_id\":5,\"channel_id\":7,\"id\":99,"
                + "\"scheduleable_slug\":\"s\",\"scheduleable_type\":\"Movie\",\"scheduleable_name\":\"Film\","
                + "\"scheduleable_poster\":\"p\",\"scheduleable_poster_thumb\":\"t\",\"poster_count\":0,"
                + "\"start_at\":\"2015-03-01T20:30:00\",\"end_at\":\"2015-03-01 22:00:00\",\"release_date\":\"null\","
                + "\"content_score\":2.5,\"avg_rating\":3}]").get(0);
        assertEquals(7, program.getChannelRemoteId());
        // The "id" field becomes the schedule item id (99), and channel_id becomes the channel's
        // remote id (7).
        assertEquals(99, program.getScheduleItemId());
        assertEquals(5400, program.getDuration());
        // poster_count 0 leaves the posters unset, a "null" date leaves the release date unset
        assertNull(program.getPosterUrl());
        assertNull(program.getReleaseDate());

        // The poster is set before the round trip so that back can show it is written and read
        // again.
        program.setPosterUrl("p");
        Program back = ProgramJsonParser.parseSingle(ProgramJsonParser.toString(program));
        assertEquals(program, back);
        assertEquals("p", back.getPosterUrl());
    }

    @Test
    public void liveChannelsNeedIdNameAndKey() throws JSONException {
        Stream stream = LiveChannelJsonParser.parse("[{\"id\":501,\"name\":\"News One Live\",\"key\":\"news-one\"}]").get(0);
        // The parser marks every live channel as TYPE_IPTV, maps id to the original network id and
        // key to the network affiliation.
        assertEquals("TYPE_IPTV", stream.getType());
        assertEquals(501, stream.getOriginalNetworkId());
        assertEquals("news-one", stream.getNetworkAffiliation());
        try {
            // The same entry without "key" must throw.
            LiveChannelJsonParser.parse("[{\"id\":501,\"name\":\"No key\"}]");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void weatherFromOpenWeatherMapAndStored() throws JSONException {
        // The numeric weather id 800 comes back as the string "800".
        Weather weather = WeatherJsonParser.parseOpenWeatherMap("{\"cod\":200,\"name\":\"Karachi\","
                + "\"sys\":{\"country\":\"PK\",\"sunrise\":100,\"sunset\":200},"
                + "\"main\":{\"temp\":31.4,\"temp_min\":29,\"temp_max\":33},"
                + "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\",\"icon\":\"01d\"}]}");
        assertEquals("Karachi", weather.getLocation());
        assertEquals("800", weather.getWeatherId());
        // The timestamp is not in the service response; it is set here and must survive toString
        // and parse.
        weather.setTimestamp(1234L);
        Weather stored = WeatherJsonParser.parse(WeatherJsonParser.toString(weather));
        assertEquals(1234L, stored.getTimestamp());
        assertEquals(31.4, stored.getTemp(), 0);

        // an unknown city: the cod is not 200 (the service sends it as a string)
        assertNull(WeatherJsonParser.parseOpenWeatherMap("{\"cod\":\"404\",\"message\":\"city not found\"}"));
        // nothing stored: "{}" has no country
        try {
            // Parsing what toString writes for null throws, because that output has no country.
            WeatherJsonParser.parse(WeatherJsonParser.toString(null));
            fail();
        } catch (JSONException expected) {
        }
    }
}
