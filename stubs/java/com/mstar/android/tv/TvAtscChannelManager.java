/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tv;

public class TvAtscChannelManager {
    private static final TvAtscChannelManager instance = new TvAtscChannelManager();

    public static TvAtscChannelManager getInstance() {
        return instance;
    }
}
