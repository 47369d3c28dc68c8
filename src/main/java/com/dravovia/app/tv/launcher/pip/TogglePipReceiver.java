/*
 * Turns each broadcast into a start or stop of the PIP service, based on the state reported by
 * LauncherRunningStateManager. When the launcher is running, or the current app is TV, the
 * receiver can only stop PIP. Otherwise it flips PIP on or off. PIP.isRunning records what was
 * last requested, and it is updated immediately after each startService or stopService call.
 */
package com.dravovia.app.tv.launcher.pip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;

public class TogglePipReceiver extends BroadcastReceiver {

    private static final String TAG = "TogglePipReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The floating tile is not wanted over the launcher, so this branch can only stop it,
        // never start it.
        if (LauncherRunningStateManager.getInstance(context).isLauncherRunning()) {
            Log.v(TAG, "Launcher MainActivity is running");

            if (PIP.isRunning) {
                Log.v(TAG, "Stopping PIP");
                Intent i = new Intent(context.getApplicationContext(), PIP.class);
                context.getApplicationContext().stopService(i);
                PIP.isRunning = false;
            }
        } else if (LauncherRunningStateManager.getInstance(context).isCurrentAppIsTV()) {

            if (PIP.isRunning) {
                Log.v(TAG, "Stopping PIP");
                Intent i = new Intent(context.getApplicationContext(), PIP.class);
                context.getApplicationContext().stopService(i);
                PIP.isRunning = false;
            }
        } else {

            // Here a second broadcast toggles: a running PIP is stopped, and a stopped one is
            // started.
            if (!LauncherRunningStateManager.getInstance(context).isLauncherRunning()) {
                Log.v(TAG, "Launcher is not running");

                if (PIP.isRunning) {
                    Log.v(TAG, "Stopping PIP, Launcher is not running");
                    Intent i = new Intent(context.getApplicationContext(), PIP.class);
                    context.getApplicationContext().stopService(i);
                    PIP.isRunning = false;
                } else {
                    Log.v(TAG, "Running PIP, Launcher is not running");
                    Intent i = new Intent(context.getApplicationContext(), PIP.class);
                    context.getApplicationContext().startService(i);
                    PIP.isRunning = true;
                }
            } else if (LauncherRunningStateManager.getInstance(context).isRunningActivityAlreadyHaveTvView()) {

                if (PIP.isRunning) {
                    Log.v(TAG, "Stopping PIP, Current Activity has TvView");
                    Intent i = new Intent(context.getApplicationContext(), PIP.class);
                    context.getApplicationContext().stopService(i);
                    PIP.isRunning = false;
                }
            } else {
                // With no TV view in the foreground, repeated broadcasts alternate PIP on and off.
                if (PIP.isRunning) {
                    Log.v(TAG, "Stopping PIP, Current Activity don't has TvView");
                    Intent i = new Intent(context.getApplicationContext(), PIP.class);
                    context.getApplicationContext().stopService(i);
                    PIP.isRunning = false;
                } else {
                    Log.v(TAG, "Running PIP, Current Activity don't has TvView");
                    Intent i = new Intent(context.getApplicationContext(), PIP.class);
                    context.getApplicationContext().startService(i);
                    PIP.isRunning = true;
                }
            }

        }
    }
}
