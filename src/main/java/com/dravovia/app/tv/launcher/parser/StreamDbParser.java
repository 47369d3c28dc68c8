/*
 * Maps rows of a channel-style database cursor to Stream objects by fixed column position, and
 * adds a Stream's fields as column values to a ContentProviderOperation builder. parse walks the
 * cursor and collects what parseSingle returns, dropping stub rows. streamToBuilder writes the
 * fields under column names in the same order as cursor positions 1 to 17.
 */
package com.dravovia.app.tv.launcher.parser;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.database.Cursor;

import com.dravovia.app.tv.launcher.model.Stream;

import java.util.ArrayList;
import java.util.List;

public class StreamDbParser {
    /**
     * moveToNext continues from the cursor's current position, so a cursor that has already been
     * advanced yields only the remaining rows. The cursor is not closed here. A row that throws
     * CursorParseException is logged and skipped.
     */
    public static List<Stream> parse(Cursor cursor) {
        ArrayList<Stream> list = new ArrayList<Stream>();
        while (cursor.moveToNext()) {
            try {
                Stream stream = parseSingle(cursor);
                if(stream != null)
                    list.add(stream);
            } catch (CursorParseException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Stream parseSingle(Cursor cursor) throws CursorParseException {
        // Column order is fixed: 0 is the id, 1 to 3 are package name, input id and type, and 17
        // is the version number. A projection in any other order fills the wrong fields. Rows
        // typed TYPE_STUB return null.
        if(!cursor.getString(3).equals("TYPE_STUB")) { //Wajib Ada
            Stream stream = new Stream();
            stream.setId(cursor.getInt(0));
            stream.setPackageName(cursor.getString(1));
            stream.setInputId(cursor.getString(2));
            stream.setType(cursor.getString(3));
            stream.setServiceType(cursor.getString(4));
            stream.setOriginalNetworkId(cursor.getInt(5));
            stream.setTransportStreamId(cursor.getInt(6));
            stream.setServiceId(cursor.getInt(7));

            stream.setDisplayNumber(cursor.getInt(8));
            stream.setDisplayName(cursor.getString(9));

            stream.setNetworkAffiliation(cursor.getString(10));
            stream.setDescription(cursor.getString(11));
            stream.setVideoFormat(cursor.getString(12));
            // Flags are read as text: only true, in any letter case, gives true, and any other
            // value, such as 1 or null, gives false.
            stream.setBrowsable(Boolean.parseBoolean(cursor.getString(13)));
            stream.setSearchable(Boolean.parseBoolean(cursor.getString(14)));
            stream.setLocked(Boolean.parseBoolean(cursor.getString(15)));

            stream.setInternalProviderData(cursor.getString(16));
            stream.setVersionNumber(cursor.getInt(17));
            return stream;
        } else return null;
    }


    public static ContentProviderOperation.Builder streamToBuilder(ContentProviderOperation.Builder builder, Stream stream, String inputId) {
        // inputId must be a flattened package/class name, and its package part becomes
        // package_name. The stream's own id, package name and input id are not written.
        ComponentName componentName = ComponentName.unflattenFromString(inputId);
        final String PACKAGE_NAME = componentName.getPackageName();
        return builder.withValue("package_name", PACKAGE_NAME)
                .withValue("input_id", inputId)
                .withValue("type", stream.getType())
                .withValue("service_type", stream.getServiceType())
                .withValue("original_network_id", stream.getOriginalNetworkId())
                .withValue("transport_stream_id", stream.getTransportStreamId())
                .withValue("service_id", stream.getServiceId())

                .withValue("display_number", stream.getDisplayNumber())
                .withValue("display_name", stream.getDisplayName())

                .withValue("network_affiliation", stream.getNetworkAffiliation())
                .withValue("description", stream.getDescription())
                .withValue("video_format", stream.getVideoFormat())
                .withValue("browsable", stream.isBrowsable())
                .withValue("searchable", stream.isSearchable())
                .withValue("locked", stream.isLocked())
                .withValue("internal_provider_data", stream.getInternalProviderData())
                .withValue("version_number", stream.getVersionNumber());
    }

}
