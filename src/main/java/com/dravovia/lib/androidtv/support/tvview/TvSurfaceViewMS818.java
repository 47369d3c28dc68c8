/*
 * Shows live TV video inside a layout by placing a SurfaceView there, pointing the TV player's
 * display at its surface and sizing the scaler main window to the layout's rectangle. Nearly all
 * state is static, so every instance shares one surface, one worker thread and one set of
 * managers. A context constructor, through init, must run before the static methods, since they
 * use context, commonService and tvChannelManager set there. attach restores sound, restarts the
 * worker, settles the input source, turns off PIP or POP, and after 500 ms posts SCALE_SMALL to
 * scaleWinHandler. The worker then rescales on its next 100 ms poll, and pip_thread shows the
 * surface; release cancels these steps and hides it.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.server.tv.DataBaseDeskImpl;
import com.mstar.android.tv.TvChannelManager;
import com.mstar.android.tv.TvCommonManager;
import com.mstar.android.tv.TvPipPopManager;
import com.mstar.android.tvapi.atv.AtvManager;
import com.mstar.android.tvapi.common.AudioManager;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.Enum3dType;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceInputType;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceType;
import com.mstar.android.tvapi.common.vo.EnumMuteStatusType;
import com.mstar.android.tvapi.common.vo.EnumPipModes;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.MuteType;
import com.mstar.android.tvapi.common.vo.TvOsType;
import com.mstar.android.tvapi.common.vo.VideoWindowType;
import com.dravovia.lib.androidtv.support.R;

public class TvSurfaceViewMS818 extends LinearLayout {

	/**
	 * Scale request codes, used both as Message.what for scaleWinHandler and as the value of
	 * fullScale that the worker reads; SCALE_NONE means no request is pending.
	 */
	private static final int SCALE_NONE = 0;
	private static final int SCALE_FULL = 1;
	private static final int SCALE_SMALL = 2;



	/**
	 * Replaced by each init; surfaceCreated hands this static holder to the player, not the holder
	 * it is called with.
	 */
	public static SurfaceHolder mSurfaceHolder;
	private static final boolean DEBUG = false;
	private static final String TAG = "TvSsurfaceView";
	static Runnable handlerRuntv;


	/**
	 * One-slot mailbox that the worker reads and resets to NONE under bSync. It starts as ATV, so
	 * the first pass of the first worker handles one ATV request.
	 */
	private static TvOsType.EnumInputSource toChangeInputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV;
	private static InputSourceThread inputSourceThread = new InputSourceThread();
	/**
	 * Monitor guarding the handoff of toChangeInputSource and fullScale between scaleWinHandler
	 * and the worker thread.
	 */
	private static Boolean bSync = true;
	/**
	 * Pending scale request; the worker takes it and resets it to SCALE_NONE, so each request is
	 * acted on at most once.
	 */
	private static int fullScale = SCALE_NONE;

	private static int ThirdPartyDtvValue = 0; 

	public static boolean isHardRefreshPressed = false;

	private static Boolean bExitThread = false;

	static SurfaceHolder.Callback callback;
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * needs a Looper; pip_thread runs there.
	 */
	static Handler handlertv = new Handler();
	/**
	 * Local channel counter; the next and previous tuning methods change it and do not read the
	 * channel back from the manager first.
	 */
	static int currentChannelNumber = 0;
	/**
	 * Set by the two context constructors; the no-argument constructor and getInstance rely on an
	 * earlier construction having set it.
	 */
	static Context context;
	private static TvCommonManager commonService;
	private static DataBaseDeskImpl minidatabase;
	private static TvChannelManager tvChannelManager;

	public static LinearLayout surfaceViewLayout;
	public static SurfaceView surfaceView = null;
	private static TvSurfaceViewMS818 instance;

	public static boolean Source_ATV = false;


	private static final String STR_STATUS_NONE = "0";
	private static final String STR_STATUS_SUSPENDING = "1";

	/**
	 * Passes the shared context to the superclass but runs no init and does not update instance,
	 * so the view built here has no surface of its own.
	 */
	public TvSurfaceViewMS818() {
		super(TvSurfaceViewMS818.context);
	}

	public TvSurfaceViewMS818( Context context ) {
		super(context);
		TvSurfaceViewMS818.context = context;
		// The view being built here is the one getInstance, attach and release return.
		TvSurfaceViewMS818.instance = this;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init(context, inflater);

	}

	/**
	 * Same set-up as the single-argument constructor, for inflation from XML.
	 */
	public TvSurfaceViewMS818(Context context, AttributeSet attrs) {
		super(context, attrs);
		TvSurfaceViewMS818.context = context;
		TvSurfaceViewMS818.instance = this;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init(context, inflater);
	}

	/**
	 * Creates the shared view lazily, which requires context to have been set by an earlier
	 * construction.
	 */
	public static TvSurfaceViewMS818 getInstance() {
		if (instance == null) {
			instance = new TvSurfaceViewMS818(context);
		}
		return instance;
	}

	/**
	 * Order matters: managers are fetched first because the worker started below and the tuning
	 * methods use them; the new surface and its callback come last, and the callback later
	 * connects the player to that surface.
	 */
	private void init(Context context, LayoutInflater inflater) {
		inflater.inflate(R.layout.tv_surface_view, this, true);

		commonService = TvCommonManager.getInstance();
		tvChannelManager = TvChannelManager.getInstance();
		currentChannelNumber = tvChannelManager.getCurrentChannelNumber();

		// Every construction switches the input to ATV before the worker starts.
		commonService.setInputSource(TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV);

		minidatabase = DataBaseDeskImpl.getDataBaseMgrInstance(context);
		// ThirdPartyDtvValue is only ever 0, so this branch always runs. An interrupt ends the
		// worker at its next sleep.
		if (ThirdPartyDtvValue == 0) {
			if (inputSourceThread.isAlive()) {
				inputSourceThread.interrupt();
				inputSourceThread = new InputSourceThread();
				inputSourceThread.start();
			} else {
				inputSourceThread = new InputSourceThread();
				inputSourceThread.start();
			}
		}

		surfaceViewLayout = (LinearLayout) findViewById(R.id.tv_surfaceview_layout);
		// Clearing first keeps repeated init calls from stacking several surfaces in the layout.
		surfaceViewLayout.removeAllViews();
		surfaceView = new SurfaceView(context);

		surfaceView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		surfaceViewLayout.addView(surfaceView);

		if (null != surfaceView) {
			mSurfaceHolder = surfaceView.getHolder();
			mSurfaceHolder.addCallback(mSurfaceHolderCallback);
			// Push buffers declare that the surface contents come from an outside producer, here
			// the TV player, rather than from app drawing.
			mSurfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Brings the TV settings launcher activity to the front, then sets all four main-window fields
	 * to 65535 and applies them with scaleWindow. NEW_TASK is required when starting an activity
	 * from a context that is not an Activity.
	 */
	public static void setFullscale() {
		ComponentName componentName = new ComponentName("mstar.tvsetting.ui",
				"mstar.tvsetting.ui.RootActivity");
		Intent intent1 = new Intent(Intent.ACTION_MAIN);
		intent1.addCategory(Intent.CATEGORY_LAUNCHER);
		intent1.setComponent(componentName);
		intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent1);

		try {
			VideoWindowType videoWindowType = new VideoWindowType();

			videoWindowType.height = 65535;
			videoWindowType.width = 65535;
			videoWindowType.x = 65535;
			videoWindowType.y = 65535;
			// A failure in the picture manager is only printed; the activity launch above has
			// already happened.
			if (TvManager.getInstance() != null) {
				TvManager.getInstance().getPictureManager()
						.selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
				TvManager.getInstance().getPictureManager()
						.setDisplayWindow(videoWindowType);
				TvManager.getInstance().getPictureManager().scaleWindow();
			}

		} catch (TvCommonException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "setFullscale");

	}

	/**
	 * Hides the surface but does not destroy it or release the managers, and returns the shared
	 * instance, which can be null.
	 */
	public static TvSurfaceViewMS818 release() {

		// Removing the pending scale message and pip_thread keeps a delayed call from making the
		// surface visible again after it is hidden here.
		scaleWinHandler.removeMessages(SCALE_SMALL);
		handlertv.removeCallbacks(pip_thread);
		inputSourceThread.interrupt();

		if (surfaceView != null) {
			surfaceView.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "---- removeCallbacks(handlerRuntv) ----");
			handlertv.removeCallbacks(handlerRuntv);
		}
		return instance;
	}

	/**
	 * Steps run in order: unmute according to the user mute flag, show the surface, restart the
	 * worker, size the window, settle the source, retune ATV, leave PIP or POP, then queue the
	 * delayed rescale.
	 */
	public static TvSurfaceViewMS818 attach(Context context) {

		unMuteSound();
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		// The old worker is interrupted and a fresh one started; the old one exits at its next
		// sleep, so both may run for up to one pass.
		if (ThirdPartyDtvValue == 0) {
			if (inputSourceThread.isAlive()) {
				inputSourceThread.interrupt();
				inputSourceThread = new InputSourceThread();
				inputSourceThread.start();
			} else {
				inputSourceThread = new InputSourceThread();
				inputSourceThread.start();
			}
		}

		// This reads the layout's current bounds; if the layout has not been laid out yet, width
		// and height are 0, and the delayed SCALE_SMALL applies the bounds again later through the
		// worker.
		setPipscale();
		setSource();
		// Source_ATV comes from setSource just above; getCurrentChannel reads the manager, so the
		// local counter is brought back in line before tuning.
		if (Source_ATV) {
			currentChannelNumber = getCurrentChannel();
			tune(currentChannelNumber);
		}

		try {
			if (TvManager.getInstance() != null) {
				Log.i(TAG, "<<<<<<----------TvManager.getInstance() != null ---------->>>>>");

				EnumPipModes mode = TvManager
						.getInstance().getPipManager().getPipMode();

				// PIP mode is turned off and its flag cleared. POP mode checks the 3D format,
				// which keeps EN_3D_TYPE_NUM if the query throws, so a failed query falls through
				// to disablePop.
				if (mode == EnumPipModes.E_PIP_MODE_PIP) {
					Log.i(TAG, "<<<<<<----------mode == EnumPipModes.E_PIP_MODE_PIP ---------->>>>>");
					TvPipPopManager.getInstance().disablePip();
					TvPipPopManager.getInstance().setPipOnFlag(false);
				} else if (mode == EnumPipModes.E_PIP_MODE_POP) {
					Log.i(TAG, "<<<<<<----------mode == EnumPipModes.E_PIP_MODE_POP ---------->>>>>");
					Enum3dType formatType = Enum3dType.EN_3D_TYPE_NUM;
					try {
						formatType = TvManager.getInstance()
								.getThreeDimensionManager().getCurrent3dFormat();
						Log.i(TAG, "<<<<<<----------formatType ---------->>>>>");
					} catch (TvCommonException e) {
						e.printStackTrace();
					}
					if (formatType == Enum3dType.EN_3D_DUALVIEW) {
						Log.i(TAG, "<<<<<<----------formatType == Enum3dType.EN_3D_DUALVIEW ---------->>>>>");
						TvPipPopManager.getInstance().disable3dDualView();
					} else {
						Log.i(TAG, "<<<<<<----------formatType != Enum3dType.EN_3D_DUALVIEW ---------->>>>>");
						TvPipPopManager.getInstance().disablePop();
					}

				}
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
		// The delayed rescale is queued only when the property reads STR_STATUS_NONE, which is
		// also the value used when the property is unset.
		if (STR_STATUS_NONE.equals(SystemProperties.get(
				"mstar.str.suspending", STR_STATUS_NONE))) {
			Message tmpMsg = new Message();
			tmpMsg.what = SCALE_SMALL;
			scaleWinHandler.sendMessageDelayed(tmpMsg, 500);
		}
		// Falls back to the no-argument view, which has no surface, when no instance exists.
		return instance != null ? instance : new TvSurfaceViewMS818();
	}

	/**
	 * No range check here, unlike the worker, which clamps ATV channels to 0..255 before setting
	 * them.
	 */
	public static void tune(int channelNumber) {
		currentChannelNumber = channelNumber;
		tvChannelManager.setAtvChannel(channelNumber);
	}

	/**
	 * Works only on ATV and has no upper bound: a counter of 255 becomes 256 and is passed to the
	 * manager as is.
	 */
	public static void tuneToNextATVChannel() {
		if (Source_ATV) {
			currentChannelNumber = currentChannelNumber + 1;
			tune(currentChannelNumber);
		}
	}

	/**
	 * The guard reads the manager's channel but decrements the local counter; when the manager
	 * reports 0, the same counter value is tuned again.
	 */
	public static void tuneToPreviousATVChannel() {
		if (Source_ATV) {
			if (getCurrentChannel() > 0) {
				currentChannelNumber = currentChannelNumber - 1;
				tune(currentChannelNumber);
			} else {
				tune(currentChannelNumber);
			}
		}
	}

	public static int getCurrentChannel() {
		int currentChannel = tvChannelManager.getCurrentChannelNumber();
		return currentChannel;
	}

	/**
	 * Recomputes Source_ATV only when TvManager reports one of the eight listed sources, and sets
	 * false for NONE. Any other source leaves the flag as it was. When commonService reports
	 * STORAGE, the saved source from the database is restored instead, and ATV is retuned.
	 */
	public static void setSource() {
		int curSource = 0;

		if (TvManager.getInstance() != null) {

			try {
				TvOsType.EnumInputSource tmpInputSource = TvManager
						.getInstance().getCurrentInputSource();
				if (tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE) {
					Source_ATV = false;
				} else {
					Log.v(TAG, "\n  change source=====" + tmpInputSource);
					// Two managers are asked: TvManager decides whether to act, and commonService
					// decides which branch runs.
					if (tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI2
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI3
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_VGA
							|| tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_YPBPR) {
						TvOsType.EnumInputSource currentSource = commonService
								.getCurrentInputSource();
						Log.v(TAG, "currentSource=====" + currentSource);
						if (currentSource
								.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE)) {
							if (minidatabase == null) {
								curSource = 0;
							} else {
								curSource = minidatabase.queryCurInputSrc();
							}
							Log.v(TAG, "minidatabase=====" + curSource);
							// values()[curSource] is indexed only after this check. NONE's ordinal
							// is the inclusive upper bound, so a saved value equal to it sets NONE
							// and leaves Source_ATV false; with no database, index 0 is used.
							if ((curSource < 0)
									|| (curSource > TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE
											.ordinal())) {
								// out of range: leave the source unchanged
							} else {
								Log.v(TAG, "setInputSource=====" + TvOsType.EnumInputSource.values()[curSource]);

								commonService
										.setInputSource(TvOsType.EnumInputSource.values()[curSource]);

								if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV) {

									Source_ATV = true;
									// Retunes to the manager's current channel, which also syncs
									// currentChannelNumber.
									tune(getCurrentChannel());

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV) {

									Source_ATV = false;

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI3) {

									Source_ATV = false;

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI) {

									Source_ATV = false;

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI2) {

									Source_ATV = false;

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_VGA) {

									Source_ATV = false;

								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_YPBPR) {

									Source_ATV = false;
								} else {

									Source_ATV = false;
								}
							}

						} else if (currentSource
								.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV)) {

							Source_ATV = true;

						} else if (currentSource.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV)) {

							Source_ATV = false;

						} else if (currentSource.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI3)) {

							Source_ATV = false;

						} else if (currentSource.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI)) {

							Source_ATV = false;

						} else if (currentSource.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_HDMI2)) {

							Source_ATV = false;

						} else if (currentSource.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_VGA)) {

							Source_ATV = false;

						} else if (currentSource
								.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_YPBPR)) {

							Source_ATV = false;
						}

					}
				}
			} catch (TvCommonException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Skipped while the property mstar.lvds-off reads "1", which is also the value used when it is
	 * unset. Otherwise it copies the layout's position and size into the main scaler window. Every
	 * exception is caught and printed, and the final log line runs either way.
	 */
	public static void setPipscale() {
		try {
			if ("1".equals(SystemProperties.get("mstar.lvds-off", "1"))) {
				Log.i(TAG, "power off!!!");

			} else {
		VideoWindowType videoWindowType = new VideoWindowType();
		int[] coordinates = new int[2];

		if (surfaceViewLayout != null) {
			// Window coordinates, not screen coordinates. A layout at 100,50 sized 640x360 gives
			// x=100, y=50, width=640, height=360.
			surfaceViewLayout.getLocationInWindow(coordinates);
			videoWindowType.x = coordinates[0];
			videoWindowType.y = coordinates[1];
			videoWindowType.width = surfaceViewLayout.getWidth();
			videoWindowType.height = surfaceViewLayout.getHeight();
		}
		if (TvManager.getInstance() != null
				&& TvManager.getInstance().getPictureManager() != null) {
			TvManager.getInstance().getPictureManager()
					.selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
		}
		if (TvManager.getInstance() != null
				&& TvManager.getInstance().getPictureManager() != null) {
			Log.i(TAG, " ??????????????? x : " + videoWindowType.x + "   y : " + videoWindowType.y  
					+ "       w : " + videoWindowType.width
					+ "       h : " + videoWindowType.height);
					TvManager.getInstance().getPictureManager()
					.setDisplayWindow(videoWindowType);
		}
		if (TvManager.getInstance() != null
				&& TvManager.getInstance().getPictureManager() != null) {
			TvManager.getInstance().getPictureManager().scaleWindow();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "***************>>>>>>>>>>>>>setPipscale");
	}

	// ///////Mute//////////////
	private static void checkSoundStatus() {
		// Mirrors the user mute flag onto mute-all, the same rule unMuteSound applies.
		AudioManager am = AtvManager.getInstance().getAudioManager();

		try {
			if (isUserMuted()) {
				am.enableMute(MuteType.EnumMuteType.E_MUTE_ALL);
			} else {
				am.disableMute(MuteType.EnumMuteType.E_MUTE_ALL);
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns on mute-all only when the user mute flag is not already set.
	 */
	public static void muteSound() {
		AudioManager am = AtvManager.getInstance().getAudioManager();

		try {
			if (!isUserMuted()) {
				am.enableMute(MuteType.EnumMuteType.E_MUTE_ALL);
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not always unmute: while the user mute flag is set it keeps mute-all on, so attach
	 * respects a user's mute.
	 */
	public static void unMuteSound() {
		AudioManager am = AtvManager.getInstance().getAudioManager();

		try {
			if (isUserMuted()) {
				am.enableMute(MuteType.EnumMuteType.E_MUTE_ALL);
			} else {
				am.disableMute(MuteType.EnumMuteType.E_MUTE_ALL);
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports false when the query throws, so callers then treat sound as not muted by the user.
	 */
	public static boolean isUserMuted() {
		AudioManager am = AtvManager.getInstance().getAudioManager();
		try {
			if (am.isMuteEnabled(EnumMuteStatusType.MUTE_STATUS_BBYUSERAUDIOMUTE)) {
				return true;
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
		return false;
	}

	// //////Private Class/////////////

	static class InputSourceThread extends Thread implements Runnable {
		@Override
		public void run() {

			// Each pass takes both mailboxes, acts on them, then sleeps 100 ms.
			while (!bExitThread) {
				TvOsType.EnumInputSource tmpInputSource;
				int tmpScale;
				// Taking and resetting both values under bSync means a request written by the
				// handler is seen by exactly one pass; if two writes land before a pass, only the
				// latest is acted on.
				synchronized (bSync) {
					tmpInputSource = toChangeInputSource;
					toChangeInputSource = TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE;

					tmpScale = fullScale;
					fullScale = SCALE_NONE;
				}
				if (tmpInputSource != TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE) {
					Log.v(TAG, "\n  change source=====" + tmpInputSource);

					// For ATV or DTV requests the requested value is not applied directly. Only
					// when the current source is STORAGE is the saved source restored from the
					// database; otherwise nothing changes. Any other request is set as given.
					if ((tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV)
							|| (tmpInputSource == TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV)) {
						TvOsType.EnumInputSource currentSource = commonService
								.getCurrentInputSource();
						Log.v(TAG, "currentSource=====" + currentSource);
						if (currentSource
								.equals(TvOsType.EnumInputSource.E_INPUT_SOURCE_STORAGE)) {
							int curSource;
							if (minidatabase == null) {
								curSource = 0;
							} else {
								curSource = minidatabase.queryCurInputSrc();
							}
							Log.v(TAG, "minidatabase=====" + curSource);
							if ((curSource < 0)
									|| (curSource > TvOsType.EnumInputSource.E_INPUT_SOURCE_NONE
											.ordinal())) {
								// out of range: leave the source unchanged
							} else {
								Log.v(TAG, "setInputSource=====" + TvOsType.EnumInputSource.values()[curSource]);

								commonService
										.setInputSource(TvOsType.EnumInputSource.values()[curSource]);
								if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_ATV) {
									int channel = tvChannelManager
											.getCurrentChannelNumber();
									// Out-of-range channels fall back to 0: for example, -1 or 300
									// both tune channel 0.
									if ((channel < 0)
											|| (channel > 255)) {
										channel = 0;
									}
									tvChannelManager.setAtvChannel(channel);
								} else if (TvOsType.EnumInputSource.values()[curSource] == TvOsType.EnumInputSource.E_INPUT_SOURCE_DTV) {
									// A restored DTV source starts at the first DTV service of the
									// default type.
									tvChannelManager
											.changeToFirstService(
													EnumFirstServiceInputType.E_FIRST_SERVICE_DTV,
													EnumFirstServiceType.E_DEFAULT);
								}
							}
						}
					} else {
						commonService.setInputSource(tmpInputSource);
					}
				}
				// Only SCALE_SMALL acts here, running setPipscale on this worker thread; a
				// SCALE_FULL request is taken and dropped.
				if (tmpScale == SCALE_SMALL) {
					setPipscale();
				}
				// Wait when do nothing
				try {
					// Polls every 100 ms. An interrupt that arrives during the work above keeps the
					// thread's interrupted status, so the next sleep throws at once.
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted by release() or by a replacing thread
					return;
				}
			}
		}
	}

	// ////Private Handler//////////////////

	static Runnable pip_thread = new Runnable() {

		// Runs on handlertv 100 ms after a SCALE_SMALL message and makes the surface visible if it
		// is not; release removes it while it is still pending.
		@Override
		public void run() {
			try {
				if (surfaceView != null) {
					if (surfaceView.getVisibility() != View.VISIBLE) {
						surfaceView.setVisibility(View.VISIBLE);
					}
				}
				Log.i(TAG, "..PipThread..");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Runs on the Looper of the thread that loads the class. It records the request for the
	 * worker, and for SCALE_SMALL also queues pip_thread.
	 */
	private static Handler scaleWinHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SCALE_FULL:
				synchronized (bSync) {
					fullScale = SCALE_FULL;
				}

				break;

			case SCALE_SMALL:
				synchronized (bSync) {
					fullScale = SCALE_SMALL;
				}
				handlertv.postDelayed(pip_thread, 100);

				if (surfaceView != null) {
					// Color 0 is fully transparent ARGB, so no opaque background covers the video
					// area.
					surfaceView.setBackgroundColor(0);
				}

				break;

			default:
				break;
			}

		}
	};

	/**
	 * An instance field, though it is registered on the static holder that each init replaces.
	 */
	private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.v(TAG, "===surfaceChanged===");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {

				// Returns without connecting the player while the surface is missing or not yet
				// valid.
				if (holder == null || null == holder.getSurface()
						|| !holder.getSurface().isValid()) {

					return;
				}
				Log.v(TAG, "===surfaceCreated===");
				if (TvManager.getInstance() != null) {
					// Hands the player the static holder from the latest init, which is the one
					// this callback was added to unless another view has been built since.
					TvManager.getInstance().getPlayerManager()
							.setDisplay(mSurfaceHolder);
				}

			} catch (TvCommonException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only logs; the player's display is not cleared when the surface goes away.
			Log.v(TAG, "===surfaceDestroyed===");
		}
	};

}
