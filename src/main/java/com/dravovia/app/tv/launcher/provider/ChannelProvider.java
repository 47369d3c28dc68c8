/*
 * Reads and writes this app's stub channels in the system TV channel provider through a
 * ContentResolver. A lazily created singleton must get a Context through init or
 * getInstance(Context) before find, getChannels or a compare result's commitToDb can reach the
 * database; without it the queries log and return null. compareLists diffs a stored channel list
 * against a fresh one by channel key, and the ChannelCompareResult it returns turns the
 * differences into one batch of update, delete and insert operations applied together.
 */
package com.dravovia.app.tv.launcher.provider;

import android.content.ComponentName;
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
import com.dravovia.app.tv.launcher.parser.ChannelDbParser;
import com.dravovia.app.tv.launcher.parser.CursorParseException;
import com.dravovia.lib.androidtv.support.TvContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ChannelProvider
{
    /**
     * When true, every query and every planned insert, update and delete is written to the log.
     */
    public static final boolean DEBUG = true;
    public static final String TAG = "ChannelProvider";

    public static ChannelProvider instance;

    /**
     * getChannels returns only rows whose type column equals this value.
     */
    public static final String TYPE_STUB = "TYPE_STUB";

    public static ChannelProvider getInstance()
    {
        if (ChannelProvider.instance == null)
        {
            ChannelProvider.instance = new ChannelProvider();
        }
        return instance;
    }

    /**
     * Each call replaces the shared singleton's context, so all holders use the most recent
     * caller's context.
     */
    public static ChannelProvider getInstance(Context context)
    {
        return getInstance().init(context);
    }

    // Properties
    private Context context;

    // Methods

    public ChannelCompareResult compareLists(List<Channel> oldList, List<Channel> newList)
    {
        // New channels are indexed by key; any with a null key are dropped here and so are never
        // inserted, and when two share a key the later one wins.
        ChannelCompareResult result = new ChannelCompareResult();
        HashMap<String, Channel> newChannelMap = new HashMap<String, Channel>();
        for (Channel c : newList)
        {
            if (c.getKey() != null)
                newChannelMap.put(c.getKey(), c);
        }

        for (int i = 0; i < oldList.size(); i++)
        {
            Channel oldChannel = oldList.get(i);
            // An old channel with a null key never matches, because no null key was put in the
            // map, so it is scheduled for deletion.
            Channel newChannel = newChannelMap.get(oldChannel.getKey());

            if (newChannel != null)
            { // Matching channel found in the new list
                // Removing matched keys leaves only the new channels with no old counterpart, and
                // those become inserts below.
                newChannelMap.remove(oldChannel.getKey());
                if (!newChannel.equals(oldChannel))
                {
                    if (DEBUG)
                    {
                        Log.i(TAG, "Update action: " + oldChannel.getKey());
                    }
                    // The new channel takes the old row's local id so commitToDb can address the
                    // existing row by _id.
                    newChannel.setLocalId(oldChannel.getLocalId());
                    // Update and delete entries are keyed by position in the old list; for
                    // example, old [A, B] and new [B2, C], with B2 unequal to B, give update {1:
                    // B2}, delete {0: A} and insert {1: C}.
                    result.update.put(i, newChannel);
                }
                else
                {
                    if (DEBUG)
                    {
                        Log.i(TAG, "No action: " + oldChannel.getKey());
                    }
                }
            }
            else
            { // Old channel missing from the new list
                if (DEBUG)
                {
                    Log.i(TAG, "Delete action: " + oldChannel.getKey());
                }
                result.delete.put(i, oldChannel);
            }
        }

        for (Channel newChannel : newChannelMap.values())
        {
            if (DEBUG)
            {
                Log.i(TAG, "Insert action: " + newChannel.getKey());
            }
            // Insert entries are keyed by position in the new list; indexOf uses equals, so the
            // first equal element's index is used.
            int index = newList.indexOf(newChannel);
            result.insert.put(index, newChannel);
        }

        return result;
    }

    /**
     * Column order defines cursor indices 0 to 10 and matches the COLUMN_ constants below, so
     * reordering one without the other changes which column each index reads.
     */
    private static final String[] PROJECTION =
    { // Defining a constant String array for the PROJECTION.
            "_id", // 0
            "package_name", // 1
            "input_id", // 2
            "type", // 3
            "service_type", // 4
            "original_network_id", // 5
            "display_number", // 6
            "display_name", // 7
            "network_affiliation", // 8
            "searchable", // 9
            "internal_provider_data" // 10
    };

    // 0
    public static final int COLUMN_ID = 0;
    // 1
    public static final int COLUMN_PACKAGE_NAME = 1;
    // 2
    public static final int COLUMN_INPUT_ID = 2;
    // 3
    public static final int COLUMN_TYPE = 3;
    // 4
    public static final int COLUMN_SERVICE_TYPE = 4;
    // 5
    public static final int COLUMN_ORIGINAL_NETWORK_ID = 5;
    // 6
    public static final int COLUMN_DISPLAY_NUMBER = 6;
    // 7
    public static final int COLUMN_DISPLAY_NAME = 7;
    // 8
    public static final int COLUMN_NETWORK_AFFILIATION = 8;
    // 9
    public static final int COLUMN_SEARCHABLE = 9;
    // 10
    public static final int COLUMN_INTERNAL_PROVIDER_DATA = 10;

    public Channel find(String column, String value)
    {
        if (context == null)
        {
            if (DEBUG)
            {
                Log.e(TAG, "FAILED. Use init() method to initialize.");
            }
        }
        else
        {
            ContentResolver contentResolver = context.getContentResolver();

            if (DEBUG)
            {
                Log.i(TAG, "Fetching local channel entries.");
            }

            Uri uri = TvContract.Channels.CONTENT_URI;

            // Only the value is bound as a selection argument; the column name goes into the
            // clause text as given, so find("_id", "5") queries _id=? with argument 5.
            String selection = String.format("%s=?", column);
            String[] selectionArgs =
            { value };

            Cursor c = contentResolver.query(uri, PROJECTION, selection, selectionArgs, null);

            if (c == null)
            {
                if (DEBUG)
                {
                    Log.e(TAG, "Nothing found.");
                }
            }
            else
            {
                if (DEBUG)
                {
                    Log.i(TAG, c.getCount() + " entries found.");
                }
                if (c.getCount() > 0)
                {
                    // Only the first matching row is parsed; any later matches are ignored.
                    c.moveToFirst();
                    try
                    {
                        // The finally block closes the cursor even on this return; a parse failure
                        // is logged and the method falls through to return null.
                        return ChannelDbParser.parseSingle(c);
                    }
                    catch (CursorParseException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        c.close();
                    }
                }
                else
                {
                    c.close();
                }
            }
        }
        // Null means no context, no cursor, no matching row or a parse failure.
        return null;
    }

    public Channel findByKey(String key)
    {
        // A channel's key is stored in the network_affiliation column.
        return find("network_affiliation", key);
    }

    public Channel findByLocalId(int id)
    {
        return find("_id", Integer.toString(id));
    }

    public Channel findByRemoteId(int id)
    {
        // The remote id is stored in original_network_id.
        return find("original_network_id", Integer.toString(id));
    }

    public ArrayList<Channel> getChannels()
    {
        if (context == null)
        {
            if (DEBUG)
            {
                Log.e(TAG, "FAILED. Use init() method to initialize.");
            }
        }
        else
        {
            ContentResolver contentResolver = context.getContentResolver();

            if (DEBUG)
            {
                Log.i(TAG, "Fetching local channel entries.");
            }

            Uri uri = TvContract.Channels.CONTENT_URI;

            String selection = String.format("%s=?", "type");
            String[] selectionArgs =
            { TYPE_STUB };

            Cursor c = contentResolver.query(uri, PROJECTION, selection, selectionArgs, null);

            if (c == null)
            {
                if (DEBUG)
                {
                    Log.e(TAG, "Nothing found.");
                }
            }
            else
            {
                if (DEBUG)
                {
                    Log.i(TAG, c.getCount() + " entries found.");
                }

                ArrayList<Channel> channels = (ArrayList<Channel>) ChannelDbParser.parse(c);
                c.close();
                return channels;
            }
        }

        // Null is returned only when there is no context or the query gives no cursor; otherwise
        // the list comes from the parser.
        return null;
    }

    public ChannelProvider init(Context context)
    {
        // Stores the context for all later queries and commits, and returns this for chaining.
        this.context = context;
        return this;
    }

    // Inner classes

    public class ChannelCompareResult
    {
        /**
         * All three arrays are keyed by list position from compareLists, not by channel id;
         * commitToDb only reads their values.
         */
        public SparseArray<Channel> insert = new SparseArray<Channel>();
        public SparseArray<Channel> delete = new SparseArray<Channel>();
        public SparseArray<Channel> update = new SparseArray<Channel>();

        public void commitToDb() throws JSONException, RemoteException, OperationApplicationException
        {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            int i;
            Channel c;
            ContentProviderOperation.Builder dbOp;

            String packageName = ChannelProvider.this.context.getApplicationContext().getPackageName();
            // Every written row gets an input id built from this app's package and a component
            // named by TAG.
            String inputId = TvContract.buildInputId(new ComponentName(packageName, TAG));

            // Operations are queued as updates, then deletes, then inserts, each in ascending key
            // order, and are sent in one applyBatch.
            for (i = 0; i < update.size(); i++)
            {
                c = update.get(update.keyAt(i));
                // Updates and deletes target the row by local id appended to the channels URI, so
                // each such channel needs its stored local id.
                Uri existingUri = TvContract.Channels.CONTENT_URI.buildUpon().appendPath(Integer.toString(c.getLocalId()))
                        .build();
                if (DEBUG)
                {
                    Log.i(TAG, "Scheduling update: " + existingUri);
                }
                dbOp = ContentProviderOperation.newUpdate(existingUri);
                batch.add(ChannelDbParser.channelToBuilder(dbOp, c, inputId).build());
            }

            for (i = 0; i < delete.size(); i++)
            {
                c = delete.get(delete.keyAt(i));
                Uri deleteUri = TvContract.Channels.CONTENT_URI.buildUpon().appendPath(Integer.toString(c.getLocalId()))
                        .build();
                if (DEBUG)
                {
                    Log.i(TAG, "Scheduling delete: " + deleteUri);
                }
                batch.add(ContentProviderOperation.newDelete(deleteUri).build());
            }

            for (i = 0; i < insert.size(); i++)
            {
                c = insert.get(insert.keyAt(i));
                if (DEBUG)
                {
                    Log.i(TAG, "Scheduling insert: channel_key=" + c.getKey());
                }
                dbOp = ContentProviderOperation.newInsert(TvContract.Channels.CONTENT_URI);
                batch.add(ChannelDbParser.channelToBuilder(dbOp, c, inputId).build());
            }

            // The whole batch goes to the android.media.tv authority, and failures surface as the
            // declared RemoteException or OperationApplicationException.
            ChannelProvider.this.context.getContentResolver().applyBatch("android.media.tv", batch);
        }

        public int getChangesCount()
        {
            // Zero means the lists matched, and committing would send an empty batch.
            return insert.size() + delete.size() + update.size();
        }
    }
}
