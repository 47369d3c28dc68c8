/*
 * Shows live TV in a small framed tile inside a screen-sized overlay window that the app
 * underneath keeps input focus behind. onCreate builds a 1920x1080 container holding the inflated
 * pip_layout tile, attaches the TV surface helper, tunes it to its current channel and adds the
 * container to the window manager. onDestroy sets the sound state from the launcher's running
 * state and then removes the overlay. TogglePipReceiver starts and stops this service and is the
 * only code shown that writes isRunning.
 */
package com.dravovia.app.tv.launcher.pip;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;
import com.dravovia.lib.androidtv.support.tvview.TvSurfaceViewHelper;

public class PIP extends Service {
    int screenW;
    int screenH;

    public static WindowManager windowManager;
    RelativeLayout tvLayout;
    public static RelativeLayout relMain;
    private static final String TAG = "Floating TV";

    public static WindowManager.LayoutParams params;
    public static WindowManager.LayoutParams paramsF;
    /**
     * Tile size in pixels; the tile's layout params use these together with the margins set in
     * onCreate.
     */
    int btnWidth = 580;
    int btnHeight = 293;

    boolean isClick;
    public static boolean isRunning = false;

    private static final String STR_STATUS_SUSPENDING = "1";


    public static int x = 1290;
    public static int y = 736;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        // The container uses fixed pixel sizes rather than the display size, so the tile's
        // position assumes a 1920x1080 coordinate space.
        relMain = new RelativeLayout(this);
        RelativeLayout.LayoutParams relLayoutParam =
                new RelativeLayout.LayoutParams(
                        1920, 1080);
        relMain.setLayoutParams(relLayoutParam);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.pip_layout, null);


        tvLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams RelLayoutParam =
                new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        // With the 580x293 tile, margins of 1300 and 750 put its right edge at 1880 and its bottom
        // at 1043, about 40 px from the right and 37 px from the bottom of the container.
        RelLayoutParam.setMargins(1300, 750, 0, 0);
        tvLayout.setLayoutParams(RelLayoutParam);
        tvLayout.addView(view);
        Drawable d = getResources().getDrawable(R.drawable.tv);
        tvLayout.setBackground(d);

        // The padding insets the inflated view inside the tv drawable so the frame stays visible
        // around the picture.
        tvLayout.setPadding(8, 8, 8, 7);
        relMain.addView(tvLayout);

        // The helper must be attached before tune, and tuning to getCurrentChannelNumber keeps the
        // channel the user was already watching.
        TvSurfaceViewHelper.getInstance(getApplicationContext()).attach(getApplicationContext());
        TvSurfaceViewHelper.getInstance(getApplicationContext()).tune(TvSurfaceViewHelper.getInstance(getApplicationContext()).getCurrentChannelNumber());

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenW = size.x;
        screenH = size.y;

        // FLAG_NOT_FOCUSABLE passes key input to the window below, and TRANSLUCENT lets that
        // window show through outside the tile.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,

                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.x = 0;
        params.y = 0;
        windowManager.addView(relMain, params);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy called of PIP service");

        // If the foreground activity already shows TV, the user's own mute choice is restored.
        // Otherwise sound is unmuted only when the launcher is running, and muted in every other
        // case.
        if (LauncherRunningStateManager.getInstance(getApplicationContext()).isRunningActivityAlreadyHaveTvView()) {
            if (!TvSurfaceViewHelper.getInstance(getApplicationContext()).isUserMuted()) {
                TvSurfaceViewHelper.getInstance(getBaseContext()).unMuteSound();
            } else {
                TvSurfaceViewHelper.getInstance(getBaseContext()).muteSound();
            }
        } else if (LauncherRunningStateManager.getInstance(getApplicationContext()).isLauncherRunning()) {
            TvSurfaceViewHelper.getInstance(getBaseContext()).unMuteSound();
        } else {
            TvSurfaceViewHelper.getInstance(getBaseContext()).muteSound();
        }


        // The sound state is set before the overlay is removed. The null check covers onDestroy
        // running without onCreate having added the view.
        if (relMain != null) windowManager.removeView(relMain);
    }


}
