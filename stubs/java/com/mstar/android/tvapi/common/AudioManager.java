/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumMuteStatusType;
import com.mstar.android.tvapi.common.vo.MuteType.EnumMuteType;

/** The set's sound: one mute flag, which the mute status query reports. */
public class AudioManager {
    private boolean muted = false;

    public void enableMute(EnumMuteType type) throws TvCommonException {
        muted = true;
    }

    public void disableMute(EnumMuteType type) throws TvCommonException {
        muted = false;
    }

    public boolean isMuteEnabled(EnumMuteStatusType status) throws TvCommonException {
        return muted;
    }
}
