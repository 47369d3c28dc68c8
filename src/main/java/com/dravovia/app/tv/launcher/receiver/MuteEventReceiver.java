package com.dravovia.app.tv.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravovia.app.tv.launcher.pip.PIP;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;
import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;

/**
 * Listens to mute button presses and toggles the sound of the TV view
 * when live TV is currently shown.
 */

public class MuteEventReceiver extends BroadcastReceiver {

    /**
     * Static, so one flag is shared by every delivery in the process. It flips only when a TV view
     * was muted or unmuted, so it follows the sound state.
     */
    public static boolean muteButtonPressed = false;

    /**
     * @param context The context from where intent has been sent
     * @param intent  The intent that contain requested data from sender
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // While the launcher runs, an activity that already holds a TV view also counts as showing
        // live TV. Otherwise only the TV app or a running PIP does.
        if (LauncherRunningStateManager.getInstance(context).isLauncherRunning()) {
            if (muteButtonPressed) {
                // A press that finds no TV view leaves the flag as it is.
                if (LauncherRunningStateManager.getInstance(context).isCurrentAppIsTV() || PIP.isRunning ||
                        LauncherRunningStateManager.getInstance(context).isRunningActivityAlreadyHaveTvView()) {
                    TvViewHelper.getInstance(context).unMuteSound();
                    muteButtonPressed = false;
                }
            } else {
                if (LauncherRunningStateManager.getInstance(context).isCurrentAppIsTV() || PIP.isRunning
                        || LauncherRunningStateManager.getInstance(context).isRunningActivityAlreadyHaveTvView()) {
                    TvViewHelper.getInstance(context).muteSound();
                    muteButtonPressed = true;
                }
            }

        } else {
            if (muteButtonPressed) {
                if (PIP.isRunning || LauncherRunningStateManager.getInstance(context).isCurrentAppIsTV()) {
                    TvViewHelper.getInstance(context).unMuteSound();
                    muteButtonPressed = false;
                }
            } else {
                if (PIP.isRunning || LauncherRunningStateManager.getInstance(context).isCurrentAppIsTV()) {
                    TvViewHelper.getInstance(context).muteSound();
                    muteButtonPressed = true;
                }
            }
        }
    }

}
