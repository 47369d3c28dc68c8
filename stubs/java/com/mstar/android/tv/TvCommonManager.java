/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tv;

import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

public class TvCommonManager {
    private static final TvCommonManager instance = new TvCommonManager();
    private EnumInputSource inputSource = EnumInputSource.E_INPUT_SOURCE_ATV;
    private EnumInputSource lastTvSource = EnumInputSource.E_INPUT_SOURCE_ATV;

    public static TvCommonManager getInstance() {
        return instance;
    }

    public void setInputSource(EnumInputSource source) {
        inputSource = source;
        if (source != EnumInputSource.E_INPUT_SOURCE_STORAGE) {
            lastTvSource = source;
        }
    }

    /** The last source other than STORAGE (the media player), which the TV database keeps. */
    public EnumInputSource getLastTvSource() {
        return lastTvSource;
    }

    public EnumInputSource getCurrentInputSource() {
        return inputSource;
    }
}
