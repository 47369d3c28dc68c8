/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common.vo;

public class TvOsType {
    public enum EnumInputSource {
        E_INPUT_SOURCE_VGA,
        E_INPUT_SOURCE_ATV,
        E_INPUT_SOURCE_CVBS,
        E_INPUT_SOURCE_YPBPR,
        E_INPUT_SOURCE_HDMI,
        E_INPUT_SOURCE_HDMI2,
        E_INPUT_SOURCE_HDMI3,
        E_INPUT_SOURCE_DTV,
        E_INPUT_SOURCE_STORAGE,
        E_INPUT_SOURCE_NONE
    }
}
