/*
 * Stand-in for the system TV provider (authority android.media.tv) that a TV set has: the channel
 * and program tables in SQLite, through the platform's own classes. Tests and the start register
 * it with Robolectric where the system would have it.
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TvProvider extends ContentProvider {
    private static final String[] TABLES = {"channel", "program"};
    private DatabaseHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "tv.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                    + " input_id TEXT, type TEXT, service_type TEXT, original_network_id INTEGER,"
                    + " transport_stream_id INTEGER, service_id INTEGER, display_number INTEGER,"
                    + " display_name TEXT, network_affiliation TEXT, description TEXT, video_format TEXT,"
                    + " browsable INTEGER, searchable INTEGER, locked INTEGER, internal_provider_data TEXT,"
                    + " version_number INTEGER, slug TEXT)");
            db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT,"
                    + " channel_id INTEGER, title TEXT, season_number INTEGER, episode_number INTEGER,"
                    + " episode_title TEXT, start_time_utc_millis INTEGER, end_time_utc_millis INTEGER,"
                    + " poster_art_uri TEXT, thumbnail_uri TEXT, internal_provider_data TEXT)");
        }

        /**
         * Empty in this stub: the schema stays at version 1 with no migration, whereas the system
         * TV provider upgrades its tables between database versions.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /** content://android.media.tv/channel[/id] or /program[/id]. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !Arrays.asList(TABLES).contains(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    /** The selection, narrowed to the row whose id the URI names. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        args.add(uri.getLastPathSegment());
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values are stored exactly as given; the system TV provider sets package_name to the
        // calling package itself, which this stub does not do.
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        Uri row = uri.buildUpon().appendPath(Long.toString(id)).build();
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor." + (uri.getPathSegments().size() < 2 ? "dir" : "item")
                + "/" + table(uri);
    }
}
