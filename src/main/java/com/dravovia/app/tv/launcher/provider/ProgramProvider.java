/*
 * Reads TV program rows from the TvContract programs table and reconciles them with a list of
 * remote programs. A single shared instance holds a Context set by init, which must run first:
 * without it the query methods log an error and return null. Each query builds a selection, runs
 * it through the ContentResolver with the fixed PROJECTION and hands the cursor to
 * ProgramDbParser. compareLists pairs local and remote programs by schedule item id into a
 * ProgramCompareResult. That result's commitToDb then maps remote channel ids to local ones
 * through ChannelProvider and writes every change in one batch.
 */
package com.dravovia.app.tv.launcher.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.parser.ProgramDbParser;
import com.dravovia.lib.androidtv.support.TvContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Provide methods to use program data from the local database or from the remote api.
 * Find local data and merge data from remote into local.
 */
public class ProgramProvider {

    public static final String TAG = "ProgramProvider";
    public static final boolean DEBUG = true;

    /**
     * These indices follow the order of PROJECTION, so a cursor from these queries can be read by
     * position; changing one list means changing the other.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_PACKAGE_NAME = 1;
    public static final int COLUMN_CHANNEL_ID = 2;
    public static final int COLUMN_TITLE = 3;
    public static final int COLUMN_SEASON_NUMBER = 4;
    public static final int COLUMN_EPISODE_NUMBER = 5;
    public static final int COLUMN_EPISODE_TITLE = 6;
    public static final int COLUMN_START_TIME_UTC_MILLIS = 7;
    public static final int COLUMN_END_TIME_UTC_MILLIS = 8;
    public static final int COLUMN_POSTER_ART_URI = 9;
    public static final int COLUMN_THUMBNAIL_URI = 10;
    public static final int COLUMN_INTERNAL_PROVIDER_DATA = 11;

    //All columns for projection to be used in query method.
    private static final String[] PROJECTION = {
            TvContract.Programs._ID,
            TvContract.Programs.COLUMN_PACKAGE_NAME,
            TvContract.Programs.COLUMN_CHANNEL_ID,
            TvContract.Programs.COLUMN_TITLE,
            TvContract.Programs.COLUMN_SEASON_NUMBER,
            TvContract.Programs.COLUMN_EPISODE_NUMBER,
            TvContract.Programs.COLUMN_EPISODE_TITLE,
            TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS,
            TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS,
            TvContract.Programs.COLUMN_POSTER_ART_URI,
            TvContract.Programs.COLUMN_THUMBNAIL_URI,
            TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA
    };

    //Implement Singleton design pattern.
    public static ProgramProvider instance;

    /**
     * Creates the shared instance on the first call, and later calls return the same object, so a
     * context set through init stays for every caller.
     */
    public static ProgramProvider getInstance() {
        if (ProgramProvider.instance == null) {
            ProgramProvider.instance = new ProgramProvider();
        }
        return ProgramProvider.instance;
    }

    /**
     * Replaces the context on the shared instance each time, overriding whatever an earlier caller
     * set.
     */
    public static ProgramProvider getInstance(Context ct) {
        return getInstance().init(ct);
    }

    /**
     * Null until init runs; the query methods check it, and ProgramCompareResult reads it from its
     * enclosing instance.
     */
    private Context context;

    public ProgramProvider init(Context ct) {
        this.context = ct;
        return this;
    }

    /**
     * Returns programs whose start is at or before now and whose end is at or after now. Both
     * bounds are inclusive, so at now=1000 a program running from 900 to 1000 still matches.
     * Returns null if there is no context or the cursor is null.
     */
    public ArrayList<Program> getNowPlayingPrograms() {

        ArrayList<Program> programs = null;

        if (this.context == null) {

            Log.e(TAG, "FAILED. Use init() method to initialize.");

        } else {

            ContentResolver resolver = this.context.getContentResolver();

            Log.i(TAG, "Fetching local program entries.");

            Uri uri = TvContract.Programs.CONTENT_URI;

            final String selection = TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS + "<=?" +
                    " AND " + TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS + ">=?";

            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            // Epoch milliseconds do not depend on the calendar's zone; the UTC zone leaves this
            // value unchanged.
            long time = calendar.getTimeInMillis();

            // The same instant fills both placeholders, one for the start bound and one for the
            // end bound.
            final String[] selectionArgs = {Long.toString(time), Long.toString(time)};

            Cursor data = resolver.query(uri, PROJECTION, selection, selectionArgs, null);
            if (data == null) {
                Log.e(TAG, "Nothing found.");
            } else {
                Log.i(TAG, new StringBuilder(String.valueOf(data.getCount())).append(" entries found.").toString());
                // The cast needs the parser's list to be an ArrayList at runtime.
                programs = (ArrayList<Program>) ProgramDbParser.parse(data);
                // The cursor is closed only after parsing, so the parser must read every row it
                // needs before returning.
                data.close();
            }

        }

        return programs;

    }

    /**
     * Finds the programs which have the provided key and value on their data.
     * @param key           The SQLite column representing the item.
     * @param value         The value of that column
     * @return              ArrayList of programs.
     */
    public ArrayList<Program> find(String key, String value) {

        ArrayList<Program> programs = null;

        if (this.context == null) {

            Log.e(TAG, "FAILED. Use init() method to initialize.");

        } else {

            ContentResolver resolver = this.context.getContentResolver();

            Log.i(TAG, "Fetching local program entries.");

            Uri uri = TvContract.Programs.CONTENT_URI;

            String selection = null;
            String[] selectionArgs = null;
            // A null key means no selection, so all rows come back and the value is ignored. The
            // key goes into the SQL text as is, and only the value is bound. For example, key
            // channel_id and value 7 give "channel_id=?" with argument "7".
            if (key != null) {
                selection = String.format("%s=?", key);
                selectionArgs = new String[] {value};
            }
            Cursor data = resolver.query(uri, PROJECTION, selection, selectionArgs, null);
            if (data == null) {
                Log.e(TAG, "Nothing found.");
            } else {
                Log.i(TAG, new StringBuilder(String.valueOf(data.getCount())).append(" entries found.").toString());
                programs = (ArrayList<Program>) ProgramDbParser.parse(data);
                data.close();
            }

        }

        return programs;

    }

    /**
     * Finds the programs of the channel with the provided id.
     *
     * @param id            The channel_id.
     * @return              ArrayList of programs.
     */
    public ArrayList<Program> findAllByChannelId(String id) {
        // The channel id is matched as a bound string argument against the channel_id column.
        return find(TvContract.Programs.COLUMN_CHANNEL_ID, id);
    }

    /**
     * Get the local programs.
     * @return The data from database.
     */
    public ArrayList<Program> getPrograms() {

        ArrayList<Program> programs = null;

        if (this.context == null) {

            Log.e(TAG, "FAILED. Use init() method to initialize.");

        } else {

            ContentResolver resolver = this.context.getContentResolver();

            Log.i(TAG, "Fetching local program entries.");

            Uri uri = TvContract.Programs.CONTENT_URI;
            // No selection and no sort order, so every row comes back in whatever order the
            // provider gives.
            Cursor data = resolver.query(uri, PROJECTION, null, null, null);
            if (data == null) {
                Log.e(TAG, "Nothing found.");
            } else {
                Log.i(TAG, new StringBuilder(String.valueOf(data.getCount())).append(" entries found.").toString());
                programs = (ArrayList<Program>) ProgramDbParser.parse(data);
                data.close();
            }

        }

        return programs;

    }

    /**
     * Remote programs are keyed by schedule item id, so a later duplicate replaces an earlier one.
     * Each local program that has a remote match becomes an update (when the two differ) or no
     * action. A local program without a match becomes a delete. Remote programs left unmatched
     * become inserts. Update and delete keys are indices into the local list; insert keys are
     * indices into the remote list.
     */
    public ProgramCompareResult compareLists(List<Program> local, List<Program> remote) {

        // Result list
        ProgramCompareResult result = new ProgramCompareResult();

        // Remote makes the array of elements to insert.
        SparseArray<Program> insert_array = new SparseArray<>();
        for (Program remoteProgram: remote) {

            // A remote program with a null slug is dropped. Its local counterpart then finds no
            // match and is scheduled for deletion.
            if (remoteProgram.getSlug() != null) {
                insert_array.put(remoteProgram.getScheduleItemId(), remoteProgram);
            }

        }

        for (int i = 0; i < local.size(); i++) {

            Program localProgram = local.get(i);
            // If two local programs share a schedule id, the first one removes the remote entry
            // below, so the second one finds nothing and is deleted.
            Program remoteProgram = insert_array.get(localProgram.getScheduleItemId());

            if (remoteProgram != null) {

                // Remove the entry from the insert array to not interfere in insert cycle.
                insert_array.remove(localProgram.getScheduleItemId());

                // Program.equals decides whether the stored row needs rewriting.
                if (!remoteProgram.equals(localProgram)) {
                    Log.i(TAG, "Update action: " + localProgram.getScheduleItemId() + " - " + localProgram.getSlug());
                    // Copies the local row id onto the remote program so commitToDb can build the
                    // update URI of the existing row.
                    remoteProgram.setLocalId(localProgram.getLocalId());
                    result.update.put(i, remoteProgram);
                } else {
                    Log.i(TAG, "No action: " + localProgram.getSlug());
                }

            } else {
                Log.i(TAG, "Delete action: " + localProgram.getScheduleItemId() + " - " + localProgram.getSlug());
                result.delete.put(i, localProgram);
            }

        }

        // Whatever is left had no local match. SparseArray iterates in ascending key order, that
        // is, by schedule item id.
        for (int i = 0; i < insert_array.size(); i++) {

            Program program = insert_array.valueAt(i);
            Log.i(TAG, "Insert action: " + program.getScheduleItemId() + " - " + program.getSlug());
            // indexOf finds the first remote element that equals this program and uses that
            // position as the key.
            int index = remote.indexOf(program);
            result.insert.put(index, program);

        }

        return result;

    }

    /**
     * As an inner class, it uses the context of the ProgramProvider that created it.
     */
    public class ProgramCompareResult {

        /**
         * Insert is keyed by remote list index; delete and update are keyed by local list index.
         */
        public SparseArray<Program> insert = new SparseArray<>();
        public SparseArray<Program> delete = new SparseArray<>();
        public SparseArray<Program> update = new SparseArray<>();

        /**
         * Queues updates, then deletes, then inserts, and applies them in a single batch.
         * Exceptions from the batch reach the caller.
         */
        public void commitToDb() throws JSONException, RemoteException, OperationApplicationException {

            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            String packageName = context.getApplicationContext().getPackageName();

            //Helper sparse array to get channels easily.
            SparseArray<Channel> channel_map = new SparseArray<>();
            ArrayList<Channel> channels;

            // Channels are loaded once so that each program's remote channel id can be mapped to a
            // local channel row.
            channels = ChannelProvider
                    .getInstance()
                    .init(context)
                    .getChannels();

            for (Channel ch: channels) {
                // Channels with a negative remote id are left out of the lookup.
                if (ch.getRemoteId() >= 0) {
                    channel_map.put(ch.getRemoteId(), ch);
                }
            }

            for (int i = 0; i < update.size(); i++) {

                Program program = update.get(update.keyAt(i));
                Uri entryUri = TvContract.Programs.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(program.getLocalId()))
                        .build();

                // A positive local channel id wins. Otherwise the remote id is looked up in the
                // map: with local 0, remote 12, and channel 12 stored locally as 5, channelId
                // becomes 5. With no match, it stays -1.
                int channelId = -1;
                if (program.getChannelLocalId() > 0) {
                    channelId = program.getChannelLocalId();
                } else if (program.getChannelRemoteId() > 0) {
                    int r_id = program.getChannelRemoteId();
                    Channel ch = channel_map.get(r_id);
                    if (ch != null) {
                        channelId = ch.getLocalId();
                    }
                }

                Log.i(TAG, "Scheduling update: " + entryUri);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(entryUri);
                builder = ProgramDbParser.programToBuilder(builder, program, packageName);
                // Only a positive id overrides the channel column; otherwise the value set by
                // programToBuilder stays.
                if (channelId > 0) {
                    builder.withValue(
                            TvContract.Programs.COLUMN_CHANNEL_ID,
                            channelId);
                }
                operations.add(builder.build());

            }

            // Deletes address each row by the local id kept from the local list.
            for (int i = 0; i < delete.size(); i++) {

                Program program = delete.get(delete.keyAt(i));
                Uri entryUri = TvContract.Programs.CONTENT_URI
                        .buildUpon()
                        .appendPath(Integer.toString(program.getLocalId()))
                        .build();

                Log.i(TAG, "Scheduling delete: " + entryUri);
                operations.add(ContentProviderOperation.newDelete(entryUri).build());

            }

            for (int i = 0; i < insert.size(); i++) {

                Program program = insert.get(insert.keyAt(i));

                Log.i(TAG, "Scheduling insert: program_slug=" + program.getSlug());
                int channelId = -1;
                // Same channel resolution as for updates, because inserted rows need a local
                // channel id too.
                if (program.getChannelLocalId() > 0) {
                    channelId = program.getChannelLocalId();
                } else if (program.getChannelRemoteId() > 0) {
                    int r_id = program.getChannelRemoteId();
                    Channel ch = channel_map.get(r_id);
                    if (ch != null) {
                        channelId = ch.getLocalId();
                    }
                }

                // Inserts go to the table URI without an id, and the provider assigns the row id.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(TvContract.Programs.CONTENT_URI);
                builder = ProgramDbParser.programToBuilder(builder, program, packageName);
                if (channelId > 0) {
                    builder.withValue(
                            TvContract.Programs.COLUMN_CHANNEL_ID,
                            channelId);
                }
                operations.add(builder.build());

            }

            // The batch results are not read, so inserted Program objects keep their previous
            // local id.
            context.getContentResolver().applyBatch("android.media.tv", operations);

        }

        /**
         * Get the changes count.
         *
         * @return Will return the sum of lengths of insert, delete and update arrays.
         */
        public int getChangesCount() {

            // Zero means commitToDb has nothing to write; for example, 2 inserts, 1 delete and 0
            // updates give 3.
            return insert.size() + delete.size() + update.size();

        }

    }

}
