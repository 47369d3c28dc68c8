/*
 * Mutes or unmutes TV sound according to which activity is on top of the most recent running task.
 * manageSound leaves sound alone when the user has muted it; otherwise it unmutes when the top
 * package is the TV settings app or a launcher screen that holds a TvView, and mutes in every
 * other case. A static flag set through attach, release or setLauncherRunningState lets any
 * activity in the launcher package count as having the TvView. getInstance returns the stored
 * instance when one is set, else a new object bound to the given context.
 */
package com.dravovia.app.tv.launcher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;

import java.util.List;

public class LauncherRunningStateManager {

	private static final String TV_APP_PACKAGE_NAME       = "mstar.tvsetting.ui";
	private static final String LAUNCHER_PACKGE_NAME = "com.dravovia.app.tv.PlayHub";
	private static final String LAUNCHER_PACKGE_NAME_MAIN_ACTIVITY	= "com.dravovia.app.tv.launcher.activity.MainActivity";
	private static final String LAUNCHER_PACKGE_NAME_ATV_MANAGER_MAIN_ACTIVITY = "com.dravovia.app.tv.launcher.activity.AtvChannelManagerActivity";

	Context mContext;

	private static LauncherRunningStateManager instance;
	/**
	 * Shared by every instance because it is static, so a flag set on one object affects the
	 * checks made through any other.
	 */
	private static boolean isLauncherRunning = false;

	private LauncherRunningStateManager(Context context) {
		mContext = context;
	}

	public static LauncherRunningStateManager getInstance(Context context) {
		if (instance != null) {
			return instance;
		} else return new LauncherRunningStateManager(context);
	}

	public boolean isRunningActivityAlreadyHaveTvView() {
		ActivityManager am;
		am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Relies on at least one entry being returned, since index 0 is read without a check.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		Log.d("topActivity", "CURRENT Activity ::"
				+ taskInfo.get(0).topActivity.getClassName());

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		componentInfo.getClassName();
		String className      =componentInfo.getClassName().toString();
		String packageName =	componentInfo.getPackageName().toString();

		if(className!=null) {

			// Only activities in the launcher package qualify; the flag below is consulted just
			// for that package.
			if (packageName.equals(LAUNCHER_PACKGE_NAME) ) {

				if(className.equals(LAUNCHER_PACKGE_NAME_MAIN_ACTIVITY) || className.equals(LAUNCHER_PACKGE_NAME_ATV_MANAGER_MAIN_ACTIVITY) ){
					// this is the launcher and is the launcher the top activity
					return true;

				}else if(isLauncherRunning()) {
					// launcher activity is opened
					return true;

				}
			}
		}
		return false;
	}

	public boolean isCurrentAppIsTV() {
		ActivityManager am;
		am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		Log.d("topActivity", "CURRENT Activity ::"
				+ taskInfo.get(0).topActivity.getClassName());

		ComponentName componentInfo = taskInfo.get(0).topActivity;
		componentInfo.getClassName();
		String className      =componentInfo.getClassName().toString();
		String packageName =	componentInfo.getPackageName().toString();

		if(className!=null) {
			// Only the package is compared, so any activity of the TV settings app counts.
			if(packageName.equals(TV_APP_PACKAGE_NAME)){
				return true;
			}else {
				return false;
			}
		}
		return false;

	}

	/**
	 * Does the same work as attach; both store the flag and immediately re-evaluate the sound
	 * state.
	 */
	public void release(Context context, boolean value) {
		isLauncherRunning = value;
		manageSound(context);
	}

	public void attach(Context context, boolean value) {
		isLauncherRunning = value;
		manageSound(context);
	}

	public void setLauncherRunningState(boolean state) {
		isLauncherRunning = state;
	}

	public boolean isLauncherRunning() {
		return isLauncherRunning;
	}

	public void manageSound(Context context) {

		if(!TvViewHelper.getInstance(context).isUserMuted()) {
			// Example: with the launcher's MainActivity on top, the TV check is false and the
			// TvView check true, so sound is unmuted; with another package on top both are false
			// and sound is muted.
			if (!isCurrentAppIsTV() && !isRunningActivityAlreadyHaveTvView()) {
				//if current app isn't  TV app nor launcher app is the top activity , mute voice
				TvViewHelper.getInstance(context).muteSound();
			}else{
				TvViewHelper.getInstance(context).unMuteSound();
			}
		}
	}

}
