/*
 * Mirrors the platform TV provider contract for the launcher. A static helper builds a TV input
 * id, and two nested holders re-export names from android.media.tv.TvContract: the URIs of the
 * channel and program tables, their column names, and one column value. Nothing here holds state
 * or does I/O. Queries and batches built with these names therefore address the same tables and
 * columns the system provider serves.
 */
package com.dravovia.lib.androidtv.support;

import android.content.ComponentName;
import android.net.Uri;

/**
 * The TV provider's contract as the launcher uses it. Every value is the platform's own
 * (android.media.tv.TvContract), since the batches go to the "android.media.tv" authority.
 */
public final class TvContract {

    /**
     * Passes the component straight to the platform, so an id built here matches the one the
     * system's TV input framework builds for the same input service.
     */
    public static String buildInputId(ComponentName name) {
        return android.media.tv.TvContract.buildInputId(name);
    }

    /**
     * Names for the channels table. CONTENT_URI addresses the whole table; a single row is that
     * URI with the row's _ID appended, as ContentUris builds it.
     */
    public static final class Channels {
        public static final Uri CONTENT_URI = android.media.tv.TvContract.Channels.CONTENT_URI;
        public static final String _ID = android.media.tv.TvContract.Channels._ID;
        public static final String COLUMN_PACKAGE_NAME = android.media.tv.TvContract.Channels.COLUMN_PACKAGE_NAME;
        public static final String COLUMN_INPUT_ID = android.media.tv.TvContract.Channels.COLUMN_INPUT_ID;
        public static final String COLUMN_TYPE = android.media.tv.TvContract.Channels.COLUMN_TYPE;
        /**
         * Column whose values include SERVICE_TYPE_AUDIO_VIDEO below.
         */
        public static final String COLUMN_SERVICE_TYPE = android.media.tv.TvContract.Channels.COLUMN_SERVICE_TYPE;
        public static final String COLUMN_ORIGINAL_NETWORK_ID = android.media.tv.TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID;
        public static final String COLUMN_TRANSPORT_STREAM_ID = android.media.tv.TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID;
        public static final String COLUMN_SERVICE_ID = android.media.tv.TvContract.Channels.COLUMN_SERVICE_ID;
        public static final String COLUMN_DISPLAY_NUMBER = android.media.tv.TvContract.Channels.COLUMN_DISPLAY_NUMBER;
        public static final String COLUMN_DISPLAY_NAME = android.media.tv.TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_NETWORK_AFFILIATION = android.media.tv.TvContract.Channels.COLUMN_NETWORK_AFFILIATION;
        public static final String COLUMN_DESCRIPTION = android.media.tv.TvContract.Channels.COLUMN_DESCRIPTION;
        public static final String COLUMN_VIDEO_FORMAT = android.media.tv.TvContract.Channels.COLUMN_VIDEO_FORMAT;
        /**
         * COLUMN_BROWSABLE, COLUMN_SEARCHABLE and COLUMN_LOCKED hold integer flags in the platform
         * table, 1 for true and 0 for false.
         */
        public static final String COLUMN_BROWSABLE = android.media.tv.TvContract.Channels.COLUMN_BROWSABLE;
        public static final String COLUMN_SEARCHABLE = android.media.tv.TvContract.Channels.COLUMN_SEARCHABLE;
        public static final String COLUMN_LOCKED = android.media.tv.TvContract.Channels.COLUMN_LOCKED;
        /**
         * Opaque blob column that the platform provider stores without interpreting, for the app
         * that owns the row.
         */
        public static final String COLUMN_INTERNAL_PROVIDER_DATA = android.media.tv.TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA;
        public static final String COLUMN_VERSION_NUMBER = android.media.tv.TvContract.Channels.COLUMN_VERSION_NUMBER;
        /**
         * A value, not a column: it goes into COLUMN_SERVICE_TYPE for a channel that carries both
         * audio and video.
         */
        public static final String SERVICE_TYPE_AUDIO_VIDEO = android.media.tv.TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO;
    }

    /**
     * Names for the programs table. Each program row points at its channel through
     * COLUMN_CHANNEL_ID, which holds that channel row's Channels._ID.
     */
    public static final class Programs {
        public static final Uri CONTENT_URI = android.media.tv.TvContract.Programs.CONTENT_URI;
        public static final String _ID = android.media.tv.TvContract.Programs._ID;
        public static final String COLUMN_PACKAGE_NAME = android.media.tv.TvContract.Programs.COLUMN_PACKAGE_NAME;
        public static final String COLUMN_CHANNEL_ID = android.media.tv.TvContract.Programs.COLUMN_CHANNEL_ID;
        public static final String COLUMN_TITLE = android.media.tv.TvContract.Programs.COLUMN_TITLE;
        public static final String COLUMN_SEASON_NUMBER = android.media.tv.TvContract.Programs.COLUMN_SEASON_NUMBER;
        public static final String COLUMN_EPISODE_NUMBER = android.media.tv.TvContract.Programs.COLUMN_EPISODE_NUMBER;
        public static final String COLUMN_EPISODE_TITLE = android.media.tv.TvContract.Programs.COLUMN_EPISODE_TITLE;
        /**
         * Start and end are milliseconds since the Unix epoch in UTC. Comparing them with
         * System.currentTimeMillis() tells whether a program is on air.
         */
        public static final String COLUMN_START_TIME_UTC_MILLIS = android.media.tv.TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS;
        public static final String COLUMN_END_TIME_UTC_MILLIS = android.media.tv.TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS;
        public static final String COLUMN_POSTER_ART_URI = android.media.tv.TvContract.Programs.COLUMN_POSTER_ART_URI;
        public static final String COLUMN_THUMBNAIL_URI = android.media.tv.TvContract.Programs.COLUMN_THUMBNAIL_URI;
        public static final String COLUMN_INTERNAL_PROVIDER_DATA = android.media.tv.TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA;
    }
}
