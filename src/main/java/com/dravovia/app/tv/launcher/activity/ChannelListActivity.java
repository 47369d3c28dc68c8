/*
 * Shows the channel list layout, clears the shared background, and mutes TV sound unless
 * picture-in-picture is running.
 */
package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.pip.PIP;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.lib.androidtv.support.tvview.TvSurfaceViewHelper;

public class ChannelListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		
		// Initialize background
		BackgroundManager.getInstance().init(this);
		// Passing null asks BackgroundManager for no backdrop, so nothing left from an earlier
		// screen remains.
		BackgroundManager.getInstance().updateBackground(null);
		
		if (!PIP.isRunning) {
            TvSurfaceViewHelper.getInstance(getApplicationContext()).muteSound();
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The TV input key is consumed here and in onKeyUp, so its default action never runs;
        // other keys fall through to super.
        switch (keyCode) {
        case KeyEvent.KEYCODE_TV_INPUT:
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_TV_INPUT:
            handled = true;
            break;
        default:
            handled = super.onKeyUp(keyCode, ev);
            break;
        }

        return handled;
    }
}
