/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumFirstServiceInputType {
    E_FIRST_SERVICE_DTV
}
