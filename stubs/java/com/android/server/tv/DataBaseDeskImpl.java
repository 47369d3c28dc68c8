/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.android.server.tv;

import android.content.Context;

import com.mstar.android.tv.TvCommonManager;

/** The TV database: the input source the set was last on, as an EnumInputSource ordinal. */
public class DataBaseDeskImpl {
    private static DataBaseDeskImpl instance;

    public static DataBaseDeskImpl getDataBaseMgrInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseDeskImpl();
        }
        return instance;
    }

    public int queryCurInputSrc() {
        return TvCommonManager.getInstance().getLastTvSource().ordinal();
    }
}
