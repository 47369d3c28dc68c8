/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common.exception;

public class TvCommonException extends Exception {
    public TvCommonException(String message) {
        super(message);
    }
}
