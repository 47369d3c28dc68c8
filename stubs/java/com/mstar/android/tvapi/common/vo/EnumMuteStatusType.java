/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumMuteStatusType {
    MUTE_STATUS_BBYUSERAUDIOMUTE
}
