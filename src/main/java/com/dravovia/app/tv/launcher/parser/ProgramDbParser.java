package com.dravovia.app.tv.launcher.parser;

import android.content.ContentProviderOperation;
import android.database.Cursor;

import com.dravovia.app.tv.launcher.model.Program;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class ProgramDbParser {

    /**
     * Parse a program list from a Cursor.
     *
     * @param cursor Cursor to parse.
     * @return A list of parsed programs.
     */
    public static List<Program> parse(Cursor cursor) {
        // Rows that fail to parse are logged and skipped, so the result can be shorter than the
        // cursor. Reading starts at the cursor's current position and the cursor is not closed
        // here.
        ArrayList<Program> programList = new ArrayList<Program>();
        while(cursor.moveToNext()) {
            try {
                Program p = parseSingle(cursor);
                programList.add(p);
            } catch (CursorParseException e) {
                e.printStackTrace();
            }
        }
        return programList;
    }

    /**
     * Parse a single program from a Cursor.
     *
     * @param cursor Cursor object to parse.
     * @return A Program object.
     * @throws CursorParseException if the program json could not be parsed.
     */
    public static Program parseSingle(Cursor cursor)
            throws CursorParseException {
        // Fixed column positions: row id at 0, channel row id at 2, program json at 11.
        int programId = cursor.getInt(0); // The row id is at index 0
        int channelId = cursor.getInt(2); // The channel id is at index 2
        String jsonString = cursor.getString(11); // The program json is at index 11

        try {
            Program program;
            program = ProgramJsonParser.parseSingle(jsonString);
            program.setLocalId(programId);
            // The json carries neither local id; both come from the row.
            program.setChannelLocalId(channelId);
            return program;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CursorParseException(e.getMessage());
        }
    }


    /**
     * Start and end time must be set, since Calendar.setTime throws NullPointerException on a null
     * Date.
     */
    public static ContentProviderOperation.Builder programToBuilder(
        ContentProviderOperation.Builder builer,
          		Program program, String packageName) throws JSONException {

        // Convert the start time of the program to UTC & millisecond time
        Calendar startTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        startTime.setTime(program.getStartTime());
        // getTimeInMillis is epoch milliseconds regardless of the calendar's zone, so this equals
        // the Date's getTime().
        long startTimeMillis = startTime.getTimeInMillis();

        // Convert the end time of the program to UTC & millisecond time
        Calendar endTime = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        endTime.setTime(program.getEndTime());
        long endTimeMillis = endTime.getTimeInMillis();

       	return builer
               .withValue("package_name", packageName)
               .withValue("title", program.getTitle())
               .withValue("start_time_utc_millis", startTimeMillis)
               .withValue("end_time_utc_millis", endTimeMillis)
               .withValue("poster_art_uri", program.getPosterUrl())
               .withValue("thumbnail_uri", program.getPosterThumbUrl())
               .withValue("internal_provider_data", ProgramJsonParser.toString(program));
    }
}
