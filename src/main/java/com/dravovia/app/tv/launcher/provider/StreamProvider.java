package com.dravovia.app.tv.launcher.provider;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.parser.StreamDbParser;
import com.dravovia.lib.androidtv.support.TvContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StreamProvider {

    /**
     * TAG is also the class-name part of the input id built in insert, update and commitToDb.
     * Changing it changes the input id written to new rows.
     */
    public static final String TAG = "StreamProvider";
    public static final boolean DEBUG = true;

    /**
     * Each index is the position of that column in PROJECTION, so reordering one without the other
     * shifts every read by index.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PACKAGE_NAME = 1;
    public static final int COLUMN_INPUT_ID = 2;
    public static final int COLUMN_TYPE = 3;
    public static final int COLUMN_SERVICE_TYPE = 4;
    public static final int COLUMN_ORIGINAL_NETWORK_ID = 5;
    public static final int COLUMN_TRANSPORT_STREAM_ID = 6;
    public static final int COLUMN_SERVICE_ID = 7;
    public static final int COLUMN_DISPLAY_NUMBER = 8;
    public static final int COLUMN_DISPLAY_NAME = 9;
    public static final int COLUMN_NETWORK_AFFILIATION = 10;
    public static final int COLUMN_DESCRIPTION = 11;
    public static final int COLUMN_VIDEO_FORMAT = 12;
    public static final int COLUMN_BROWSABLE = 13;
    public static final int COLUMN_SEARCHABLE = 14;
    public static final int COLUMN_LOCKED = 15;
    public static final int COLUMN_INTERNAL_PROVIDER_DATA = 16;
    public static final int COLUMN_VERSION_NUMBER = 17;

    //All columns for projection to be used in query method.
    private static final String[] PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_PACKAGE_NAME,
            TvContract.Channels.COLUMN_INPUT_ID,
            TvContract.Channels.COLUMN_TYPE,
            TvContract.Channels.COLUMN_SERVICE_TYPE,
            TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID,
            TvContract.Channels.COLUMN_TRANSPORT_STREAM_ID,
            TvContract.Channels.COLUMN_SERVICE_ID,
            TvContract.Channels.COLUMN_DISPLAY_NUMBER,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_NETWORK_AFFILIATION,
            TvContract.Channels.COLUMN_DESCRIPTION,
            TvContract.Channels.COLUMN_VIDEO_FORMAT,
            TvContract.Channels.COLUMN_BROWSABLE,
            TvContract.Channels.COLUMN_SEARCHABLE,
            TvContract.Channels.COLUMN_LOCKED,
            TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
            TvContract.Channels.COLUMN_VERSION_NUMBER
    };

    /**
     * These strings are stored in COLUMN_TYPE and used as the selection value in findAllByType.
     * Changing them stops existing rows from matching.
     */
    public static final String TYPE_ATV = "TYPE_ATV";
    public static final String TYPE_IPTV = "TYPE_IPTV";

    //Implement Singleton design pattern.
    public static StreamProvider instance;

    /**
     * One instance is shared by every caller. Calling init() on it replaces the context for all of
     * them.
     */
    public static StreamProvider getInstance() {
        if (StreamProvider.instance == null) {
            StreamProvider.instance = new StreamProvider();
        }
        return StreamProvider.instance;
    }

    /**
     * Re-initialises the shared instance on every call, so the most recently passed context is the
     * one all users see.
     */
    public static StreamProvider getInstance(Context ct) {
        return getInstance().init(ct);
    }

    private Context context;

    public StreamProvider init(Context ct) {
        this.context = ct;
        return this;
    }

    /**
     * Add single ATV entry to database.
     *
     * @param stream     Stream to be added.
     */
    public void insertAtv(Stream stream) {
        // This mutates the caller's Stream: the type is always overwritten. The service type is
        // filled in only when it is null, so a value the caller set is kept.
        stream.setType(TYPE_ATV);
        if (stream.getServiceType() == null) {
            stream.setServiceType(TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO);
        }
        insert(stream);
    }

    /**
     * Add single IPTV entry to database.
     *
     * @param stream     Stream to be added.
     */
    public void insertIptv(Stream stream) {
        // Same as insertAtv except for the type, so the caller's Stream is changed in place.
        stream.setType(TYPE_IPTV);
        if (stream.getServiceType() == null) {
            stream.setServiceType(TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO);
        }
        insert(stream);
    }

    /**
     * Add single entry to database.
     *
     * @param stream     Stream to be added.
     */
    public void insert(Stream stream) {

        // Unlike find, there is no context check here: calling before init() fails with a
        // NullPointerException.
        final String packageName = context.getApplicationContext().getPackageName();

        // This input id is built the same way in update and commitToDb, so every row written by
        // this class carries the same input id.
        String inputId = TvContract.buildInputId(
                new ComponentName(packageName, TAG));

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(TvContract.Channels.CONTENT_URI);
        builder = StreamDbParser.streamToBuilder(builder, stream, inputId);
        operations.add(builder.build());

        // Failures are only printed. On success the stream takes the id of its new row.
        try {
            stream.setId((int) ContentUris.parseId(context.getContentResolver().applyBatch("android.media.tv", operations)[0].uri));
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Update an existing ATV entry in database.
     *
     * If necessary, override it with newer values.
     *
     * @param stream     Stream to be updated.
     */
    public void updateAtv(Stream stream) {
        // This mutates the caller's Stream: the type is always overwritten, and the service type
        // is defaulted only when null.
        stream.setType(TYPE_ATV);
        if (stream.getServiceType() == null) {
            stream.setServiceType(TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO);
        }
        update(stream);
    }

    /**
     * Update an existing IPTV entry in database.
     *
     * If necessary, override it with newer values.
     *
     * @param stream     Stream to be updated.
     */
    public void updateIptv(Stream stream) {
        stream.setType(TYPE_IPTV);
        if (stream.getServiceType() == null) {
            stream.setServiceType(TvContract.Channels.SERVICE_TYPE_AUDIO_VIDEO);
        }
        update(stream);
    }

    /**
     * Update an existing entry in database.
     *
     * If necessary, override it with newer values.
     *
     * @param stream     Stream to be updated.
     */
    public void update(Stream stream) {

        final String packageName = context.getApplicationContext().getPackageName();

        String inputId = TvContract.buildInputId(
                new ComponentName(packageName, TAG));

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The target row is chosen only by stream.getId(), which must be the channel's _id.
        Uri entryUri = TvContract.Channels.CONTENT_URI
                .buildUpon()
                .appendPath(Integer.toString(stream.getId()))
                .build();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(entryUri);
        builder = StreamDbParser.streamToBuilder(builder, stream, inputId);
        operations.add(builder.build());

        try {
            context.getContentResolver().applyBatch("android.media.tv", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if the provided Stream entry exists in database.
     * @param stream     Stream to look up.
     * @return True if exists. Otherwise False.
     */
    public boolean exists(Stream stream) {
        // Also returns false when init() was never called, because find then returns null.
        Stream el = findByID(Integer.toString(stream.getId()));
        return el != null;
    }

    /**
     * Delete an entry from database.
     *
     * @param id     Stream's id to be deleted.
     */
    public void delete(int id) {

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri entryUri = TvContract.Channels.CONTENT_URI
                .buildUpon()
                .appendPath(Integer.toString(id))
                .build();

        Log.i(TAG, "Scheduling delete: " + entryUri);
        operations.add(ContentProviderOperation.newDelete(entryUri).build());

        // Failures are only printed, so the caller cannot tell whether the row was removed.
        try {
            context.getContentResolver().applyBatch("android.media.tv", operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the streams which have the provided key and value on their data.
     * @param key           The SQLite column representing the item.
     * @param value         The value of that column
     * @return              ArrayList of streams.
     */
    public ArrayList<Stream> find(String key, String value) {

        ArrayList<Stream> streams = null;

        if (context == null) {

            Log.e(TAG, "FAILED. Use init() method to initialize.");

        } else {

            ContentResolver resolver = this.context.getContentResolver();

            Log.i(TAG, "Fetching local channel entries.");

            Uri uri = TvContract.Channels.CONTENT_URI;

            String selection = null;
            String[] selectionArgs = null;
            // A null key means no selection at all: every channel row is returned and value is
            // ignored. The key is formatted into the SQL, while the value is bound as an argument.
            if (key != null) {
                selection = String.format("%s=?", key);
                selectionArgs = new String[] {value};
            }
            Cursor data = resolver.query(uri, PROJECTION, selection, selectionArgs, null);
            if (data == null) {
                Log.e(TAG, "Nothing found.");
            } else {
                Log.i(TAG, new StringBuilder(String.valueOf(data.getCount())).append(" entries found.").toString());
                streams = (ArrayList<Stream>) StreamDbParser.parse(data);
                data.close();
            }
        }

        return streams;

    }

    /**
     * Finds the streams of the provided type.
     *
     * @param type            The type to get.
     * @return              ArrayList of streams.
     */
    public ArrayList<Stream> findAllByType(String type) {
        return find(TvContract.Channels.COLUMN_TYPE, type);
    }

    /**
     * Finds the streams whose network affiliation matches the provided key.
     *
     * @param key            The string key.
     * @return              ArrayList of streams.
     */
    public ArrayList<Stream> findAllByChannelKey(String key) {
        return find(TvContract.Channels.COLUMN_NETWORK_AFFILIATION, key);
    }

    /**
     * Returns all IPTV streams; the provided key is not used.
     *
     * @param channelKey    Unique key of the channel.
     * @return              ArrayList of streams.
     */
    public ArrayList<Stream> findAllStreamsByChannelKey(String channelKey) {

        return findAllByType(TYPE_IPTV);

    }

    /**
     * Finds the stream with the provided id.
     *
     * @param id            The stream's _id.
     * @return              The first matching stream, or null if none.
     */
    public Stream findByID(String id) {
        // Returns only the first match, and null both when nothing matches and when the query
        // could not run.
        ArrayList<Stream> streams = find(TvContract.Channels._ID, id);
        if (streams != null && !streams.isEmpty()) {
            return streams.get(0);
        }
        return null;
    }

    /**
     * Get the local ATV streams.
     * @return The data from database.
     */
    public ArrayList<Stream> getATVStreams() {
        return findAllByType(TYPE_ATV);
    }

    /**
     * Get the local IPTV streams.
     * @return The data from database.
     */
    public ArrayList<Stream> getIPTVStreams() {
        return findAllByType(TYPE_IPTV);
    }

    /**
     * Remote and local streams are paired by original network id.
     * Unlike programs, no remote entries are filtered out. If two remote streams share a network
     * id, the later one wins.
     */
    public StreamCompareResult compareLists(List<Stream> local, List<Stream> remote) {

        // Result list
        StreamCompareResult result = new StreamCompareResult();

        // Remote makes the array of elements to insert.
        SparseArray<Stream> insert_array = new SparseArray<>();
        for (Stream remoteChannel: remote) {
            insert_array.put(remoteChannel.getOriginalNetworkId(), remoteChannel);
        }

        for (int i = 0; i < local.size(); i++) {

            Stream localStream = local.get(i);
            Stream remoteChannel = insert_array.get(localStream.getOriginalNetworkId());

            if (remoteChannel != null) {

                // Remove the entry from the insert array to not interfere in insert cycle.
                insert_array.remove(localStream.getOriginalNetworkId());

                if (!remoteChannel.equals(localStream)) {
                    Log.i(TAG, "Update action: " + localStream.getId());
                    // Copies the local row id onto the remote stream so commitToDb can address
                    // the existing row's URI.
                    remoteChannel.setId(localStream.getId());
                    result.update.put(i, remoteChannel);
                } else {
                    Log.i(TAG, "No action: " + localStream.getId());
                }

            } else {
                Log.i(TAG, "Delete action: " + localStream.getId());
                result.delete.put(i, localStream);
            }

        }

        for (int i = 0; i < insert_array.size(); i++) {
            Stream stream = insert_array.valueAt(i);
            Log.i(TAG, "Insert action: " + stream.getId());
            // Insert keys are positions in the remote list. indexOf uses equals, so an earlier
            // equal element supplies the key.
            int index = remote.indexOf(stream);
            result.insert.put(index, stream);
        }

        return result;

    }

    /**
     * This is an inner class: commitToDb reads the outer provider's context, so init() must have
     * been called on that provider.
     */
    public class StreamCompareResult {

        public SparseArray<Stream> insert = new SparseArray<>();
        public SparseArray<Stream> delete = new SparseArray<>();
        public SparseArray<Stream> update = new SparseArray<>();

        public void commitToDb() throws JSONException, RemoteException, OperationApplicationException {

            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            final String packageName = context.getApplicationContext().getPackageName();
            // One input id, derived from the package and TAG, is applied to every updated and
            // inserted row in this batch.
            final String inputId = TvContract.buildInputId(
                    new ComponentName(packageName, TAG));

            // Operations are queued as updates, then deletes, then inserts, and are sent in that
            // order.
            for (int i = 0; i < update.size(); i++) {

                Stream stream = update.get(update.keyAt(i));
                Uri entryUri = TvContract.Channels.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(stream.getId()))
                        .build();

                Log.i(TAG, "Scheduling update: " + entryUri);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(entryUri);
                builder = StreamDbParser.streamToBuilder(builder, stream, inputId);
                operations.add(builder.build());

            }

            for (int i = 0; i < delete.size(); i++) {

                Stream channel = delete.get(delete.keyAt(i));
                Uri entryUri = TvContract.Channels.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(channel.getId()))
                        .build();

                Log.i(TAG, "Scheduling delete: " + entryUri);
                operations.add(ContentProviderOperation.newDelete(entryUri).build());

            }

            for (int i = 0; i < insert.size(); i++) {

                Stream stream = insert.get(insert.keyAt(i));
                Log.i(TAG, "Scheduling insert: channel_key=" + stream.getId());
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(TvContract.Channels.CONTENT_URI);
                builder = StreamDbParser.streamToBuilder(builder, stream, inputId);
                operations.add(builder.build());

            }

            // Unlike the single-row methods, batch errors are not caught here and reach the
            // caller. With zero changes, an empty batch is still sent.
            context.getContentResolver().applyBatch("android.media.tv", operations);

        }

        /**
         * Get the changes count.
         *
         * @return Will return the sum of lengths of insert, delete and update arrays.
         */
        public int getChangesCount() {

            // Zero means compareLists found nothing to change.
            return insert.size() + delete.size() + update.size();

        }

    }

}
