/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tv;

import com.mstar.android.tvapi.common.vo.EnumFirstServiceInputType;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

/** The tuner: the ATV channel it is on (zero-based). */
public class TvChannelManager {
    private static final TvChannelManager instance = new TvChannelManager();
    private int currentChannel = 0;

    public static TvChannelManager getInstance() {
        return instance;
    }

    public int getCurrentChannelNumber() {
        return currentChannel;
    }

    public void setAtvChannel(int channel) {
        currentChannel = channel;
    }

    public void changeToFirstService(EnumFirstServiceInputType inputType, EnumFirstServiceType type) {
        TvCommonManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_DTV);
    }
}
