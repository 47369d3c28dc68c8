/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common.vo;

public enum Enum3dType {
    EN_3D_NONE,
    EN_3D_DUALVIEW,
    EN_3D_TYPE_NUM
}
