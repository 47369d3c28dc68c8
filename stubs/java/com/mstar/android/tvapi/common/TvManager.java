/*
 * Stand-in for the MStar TV device API (no TV hardware here): plain in-memory state, called members only.
 */
package com.mstar.android.tvapi.common;

import android.view.SurfaceHolder;

import com.mstar.android.tv.TvCommonManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.Enum3dType;
import com.mstar.android.tvapi.common.vo.EnumPipModes;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps TV state in memory behind one shared instance: getEnvironment answers only keys put in the
 * constructor and throws TvCommonException for any other, getCurrentInputSource reads
 * TvCommonManager's source, and the nested managers hold plain fields, where scaleWindow copies
 * the window from setDisplayWindow to the display only after selectWindow has been called.
 */
public class TvManager {
    private static final TvManager instance = new TvManager();

    private final Map<String, String> environment = new HashMap<String, String>();
    private final PictureManager pictureManager = new PictureManager();
    private final PipManager pipManager = new PipManager();
    private final ThreeDimensionManager threeDimensionManager = new ThreeDimensionManager();
    private final PlayerManager playerManager = new PlayerManager();

    private TvManager() {
        environment.put("ProductSerialNumber", "LE50L8082-0000000001");
    }

    public static TvManager getInstance() {
        return instance;
    }

    public Object getEnvironment(String name) throws TvCommonException {
        if (!environment.containsKey(name)) {
            throw new TvCommonException("No environment value " + name);
        }
        return environment.get(name);
    }

    public EnumInputSource getCurrentInputSource() throws TvCommonException {
        return TvCommonManager.getInstance().getCurrentInputSource();
    }

    public PictureManager getPictureManager() {
        return pictureManager;
    }

    public PipManager getPipManager() {
        return pipManager;
    }

    public ThreeDimensionManager getThreeDimensionManager() {
        return threeDimensionManager;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    /** The scaler: the window the video is shown in (0xFFFF in every field is full screen). */
    public static class PictureManager {
        private EnumScalerWindow selectedWindow;
        private VideoWindowType pendingWindow;
        private VideoWindowType displayWindow;

        public void selectWindow(EnumScalerWindow window) throws TvCommonException {
            selectedWindow = window;
        }

        public void setDisplayWindow(VideoWindowType window) throws TvCommonException {
            pendingWindow = window;
        }

        public void scaleWindow() throws TvCommonException {
            if (selectedWindow == null) {
                throw new TvCommonException("No window selected");
            }
            displayWindow = pendingWindow;
        }
    }

    public static class PipManager {
        public EnumPipModes mode = EnumPipModes.E_PIP_MODE_OFF;

        public EnumPipModes getPipMode() throws TvCommonException {
            return mode;
        }
    }

    public static class ThreeDimensionManager {
        Enum3dType format = Enum3dType.EN_3D_NONE;

        public Enum3dType getCurrent3dFormat() throws TvCommonException {
            return format;
        }
    }

    public static class PlayerManager {
        private SurfaceHolder display;

        public void setDisplay(SurfaceHolder holder) throws TvCommonException {
            display = holder;
        }
    }
}
