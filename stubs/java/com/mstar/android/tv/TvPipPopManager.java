/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tv;

import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumPipModes;

/** Turns the picture-in-picture and picture-on-picture modes of TvManager off. */
public class TvPipPopManager {
    private static final TvPipPopManager instance = new TvPipPopManager();
    private boolean pipOn = false;

    public static TvPipPopManager getInstance() {
        return instance;
    }

    public void disablePip() {
        setMode(EnumPipModes.E_PIP_MODE_PIP);
    }

    public void disablePop() {
        setMode(EnumPipModes.E_PIP_MODE_POP);
    }

    public void disable3dDualView() {
        setMode(EnumPipModes.E_PIP_MODE_POP);
    }

    public void setPipOnFlag(boolean on) {
        pipOn = on;
    }

    private void setMode(EnumPipModes from) {
        try {
            if (TvManager.getInstance().getPipManager().getPipMode() == from) {
                TvManager.getInstance().getPipManager().mode = EnumPipModes.E_PIP_MODE_OFF;
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }
}
