/*
 * Embeds live TV video from the MStar TV service in a layout. init inflates the view, hands the
 * SurfaceView's holder to the player and starts a polling thread, while the static attach and
 * release show or hide the view and start or stop that work. Nearly all state is static, so each
 * inflated instance overwrites the shared views, managers and context, and the static methods act
 * on the latest one. setPipscale pushes the layout's bounds to the picture manager as the video
 * window, either directly or through scaleWinHandler, which passes a scale request to
 * InputSourceThread in fields guarded by bSync. setSource reads the active input, updates the
 * source label and enables ATV channel stepping; mute helpers wrap the ATV audio manager.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.server.tv.DataBaseDeskImpl;
import com.mstar.android.tv.TvAtscChannelManager;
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
import com.mstar.android.tvapi.common.vo.MuteType.EnumMuteType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;
import com.dravovia.lib.androidtv.support.R;

/**
 * Only the two-argument constructor runs init, so an instance made through getInstance or the
 * one-argument constructor sets up none of the child views or listeners itself.
 */
public class TvViewMS818 extends LinearLayout {

	private static final boolean DEBUG = false;  
	
	private static final String TAG = "TvView";

	/**
	 * These codes serve both as Message.what for scaleWinHandler and as the pending value in
	 * fullScale, where SCALE_NONE means no request.
	 */
	private static final int SCALE_NONE = 0;
	private static final int SCALE_FULL = 1;
	private static final int SCALE_SMALL = 2;
	/**
	 * attach compares this with the mstar.str.suspending system property. A value of "0", or an
	 * unset property, counts as not suspending.
	 */
	private static final String STR_STATUS_NONE = "0";
	private static final String STR_STATUS_SUSPENDING = "1";

	/** Instance variable */
	private static TvViewMS818 instance;
	// The default context of the application.
	static  Context context;
	// The surface view
	private static SurfaceView surfaceView = null;
	// If the surface view is created
	private static boolean createsurface = false;
	private static TextView TV_Channel_Number;
	public static   LinearLayout parentLayout;
	public static LinearLayout surfaceViewLayout;
	public static Button tv_Button;
	public static TextView TV_Source;

	private static TvCommonManager commonService = null;
	private static TvChannelManager tvChannelManager = null;
	private static TvAtscChannelManager tvAtscChannelManager = null;

	/**
	 * InputSourceThread reads this pending source request and resets it to E_INPUT_SOURCE_NONE
	 * under bSync. It starts as ATV, so the first thread pass after class load handles an ATV
	 * request, and later passes see NONE unless something assigns it again.
	 */
	private static EnumInputSource toChangeInputSource = EnumInputSource.E_INPUT_SOURCE_ATV;
	private static InputSourceThread inputSourceThread = new InputSourceThread();
	/**
	 * Lock for toChangeInputSource and fullScale, which both the handler and the polling thread
	 * touch.
	 */
	private static Boolean bSync = true;
	/**
	 * Pending scale request, one of the SCALE_ constants. The thread consumes it and resets it to
	 * SCALE_NONE, so each request is acted on once.
	 */
	private static int fullScale = 0;
	private static DataBaseDeskImpl minidatabase = null;

	// for Third Party DTV
	private static final String ThirdPartyDtvEnv = "thirdpartydtv";
	/**
	 * Private and never changed in this class, so the thread restart in init and attach always
	 * runs.
	 */
	private static int ThirdPartyDtvValue = 0;
	private static int onResume_Initial_Run = 0;
	/**
	 * Holder of the current surface. surfaceCreated passes this field, not its own argument, to
	 * the player, and release removes the callback from it.
	 */
	public static SurfaceHolder mSurfaceHolder;
	static Callback callback;
	public static boolean isHardRefreshPressed = false;
	/**
	 * Nothing in this class sets this flag, so the polling loop ends only when an interrupt
	 * reaches its sleep.
	 */
	private static Boolean bExitThread = false; 

	/**
	 * Created at class initialization and bound to that thread's looper; it runs pip_thread.
	 */
	static Handler handlertv = new Handler();
	/**
	 * Zero-based ATV channel last tuned; tune displays it plus one.
	 */
	static int currentChannelNumber = 0;// default tv channel 0
	/**
	 * setSource sets this when the active source is ATV. It gates channel stepping and the re-tune
	 * in attach.
	 */
	public static boolean Source_ATV =false;
	public static boolean tvStub = false;
	/**
	 * Lazily creates an instance with the static context, which only init assigns. If init never
	 * ran, that context is null, and the instance made here skips init anyway, so it holds no
	 * views of its own.
	 */
	public static TvViewMS818 getInstance() {
		if (null == instance) {
			instance = new TvViewMS818(context);
		}
		return instance;
	}
	  
	public TvViewMS818(Context context) {
		super(context);


	}

	/**
	 * Used for layout inflation. This is the only path that runs init, so it is what fills the
	 * static views and starts the thread.
	 */
	public TvViewMS818(Context context, AttributeSet attrs) {
		super(context, attrs);

		Log.d(TAG, "TvView( Context context, AttributeSet attrs)");

		LayoutInflater _inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init(context, _inflater);
	}

	private void init(Context _context, LayoutInflater _inflater) {
		// Every static field set here is overwritten by the next inflated instance, so the static
		// methods follow the most recent one.
		context = _context;
		// This inflated view is the instance that attach and release return.
		instance = this;

		_inflater.inflate(R.layout.tv_view, this, true);
		parentLayout = (LinearLayout) findViewById(R.id.TVLayout);
		TV_Channel_Number= (TextView) findViewById(R.id.tv_channel_number);
		TV_Source= (TextView) findViewById(R.id.TextSource);

		commonService = TvCommonManager.getInstance();
		tvChannelManager = TvChannelManager.getInstance();
		tvAtscChannelManager =TvAtscChannelManager.getInstance();
		currentChannelNumber =tvChannelManager.getCurrentChannelNumber();
		// Selects ATV as the input on each inflation; setSource later reads back whichever source
		// is actually active.
		commonService.setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
		minidatabase = DataBaseDeskImpl.getDataBaseMgrInstance(context);

		// start thread
		if (ThirdPartyDtvValue == 0) {
			// Both branches start a fresh thread, and an interrupted old thread leaves on its next
			// sleep. Two threads may briefly poll together, but each read-and-reset of the shared
			// fields happens under bSync, so only one of them takes a given request.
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
		// Clears any earlier surface so the layout holds exactly one SurfaceView.
		surfaceViewLayout.removeAllViews();
		surfaceView = new SurfaceView(context);
		surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		surfaceViewLayout.addView(surfaceView);
		tv_Button = (Button) findViewById(R.id.imagetv);
		tv_Button.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Opaque cyan frame while the button has focus, and the tv_bg drawable
					// otherwise.
					surfaceViewLayout.setBackgroundColor(0xff00ffff);
				} else {
					surfaceViewLayout.setBackgroundResource(R.drawable.tv_bg);
				}
			}
		});
		tv_Button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A click opens the settings activity and switches to full-window video through
				// setFullscale.
				setFullscale();
			}
		});
		// Register callback to Surface Holder.
		if (surfaceView != null) {
			// surfaceCreated binds the player to this holder, so the callback has to be registered
			// before the surface comes up.
			mSurfaceHolder = surfaceView.getHolder();

			mSurfaceHolder.addCallback(mSurfaceHolderCallback);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}
	/**
	 * Stops background work: cancels pending pip_thread runs, interrupts the polling thread, hides
	 * the video layout and detaches the surface callback. It leaves instance set and returns it,
	 * so a later attach reuses the same views.
	 */
	public static   TvViewMS818 release() {

		handlertv.removeCallbacks(pip_thread);
		// The thread exits when this interrupt reaches its 100 ms sleep, or at once if it is
		// already sleeping.
		inputSourceThread.interrupt();
		Log.d(TAG, "---- removeCallbacks(handlerRuntv) ----");
		handlertv.removeCallbacks(handlerRuntv);
		if (mSurfaceHolder != null) {
			surfaceViewLayout.setVisibility(View.GONE);
			Log.d(TAG, "---- removeHolderCallBack ----");
			mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
		}

		return instance;
	}
	/**
	 * Restores the view after release: reapplies the user's mute state, shows the layouts,
	 * restarts polling, refreshes the source label, sizes the video window, re-tunes ATV and turns
	 * off PIP/POP. It reads the static views without null checks, so init must have run first; the
	 * context argument is used only when instance is null.
	 */
	public static TvViewMS818 attach(Context context) {

		checkSoundStatus();
		if (surfaceView != null)
			surfaceView.setVisibility(View.VISIBLE);
		surfaceViewLayout.setVisibility(View.VISIBLE);
		parentLayout.setVisibility(View.VISIBLE);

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
		// setSource has to run before the ATV check below, because it is what sets Source_ATV.
		setSource();
		// Sizes the window from the layout's current bounds. The delayed SCALE_SMALL message below
		// has the thread do it again 500 ms later.
		setPipscale();

		if(Source_ATV)
		{
			// Reads the channel back from the manager rather than trusting the cached field.
			currentChannelNumber=getCurrentChannel();
			tune(currentChannelNumber);
		}
		try {
			if (TvManager.getInstance() != null) {
				Log.i(TAG, "<<<<<<----------TvManager.getInstance() != null ---------->>>>>");
				// Leaves single-window mode. PIP is disabled and its flag cleared; POP is closed
				// either as 3D dual view or as plain POP.
				EnumPipModes mode = TvManager.getInstance().getPipManager().getPipMode();
				if (mode == EnumPipModes.E_PIP_MODE_PIP) {
					Log.i(TAG, "<<<<<<----------mode == EnumPipModes.E_PIP_MODE_PIP ---------->>>>>");
					TvPipPopManager.getInstance().disablePip();
					TvPipPopManager.getInstance().setPipOnFlag(false);
				} else if (mode == EnumPipModes.E_PIP_MODE_POP) {
					Log.i(TAG, "<<<<<<----------mode == EnumPipModes.E_PIP_MODE_POP ---------->>>>>");
					// If reading the 3D format throws, this sentinel stays and the else branch
					// disables plain POP.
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
		// When the property is unset, the default "0" matches and the delayed rescale is
		// scheduled. Any other value, such as the suspending status, skips it.
		if (STR_STATUS_NONE.equals(SystemProperties.get("mstar.str.suspending", STR_STATUS_NONE))) {
			Message tmpMsg = new Message();
			tmpMsg.what = SCALE_SMALL;
			scaleWinHandler.sendMessageDelayed(tmpMsg, 500);
		}

		// Falls back to the one-argument constructor, which does not run init.
		if (instance != null)
			return instance;
		else
			return new TvViewMS818(context);
	}
	/**
	 * Binds the video to the view: on surfaceCreated with a valid surface, the static
	 * mSurfaceHolder becomes the player's display. The other two callbacks only log.
	 */
	private static final Callback mSurfaceHolderCallback = new Callback() {

		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG, "===surfaceDestroyed===");
		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if ((holder != null) && holder.getSurface() != null &&
						holder.getSurface().isValid()) {
					Log.v(TAG, "===surfaceCreated===");
					if (TvManager.getInstance() != null) {
						TvManager.getInstance().getPlayerManager()
						.setDisplay(mSurfaceHolder);
					}
				}
			} catch (TvCommonException e) {
				e.printStackTrace();
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.v(TAG, "===surfaceChanged===");
		}
	};

   /**
    * Tunes the ATV tuner, then updates the cache and the label. The label is one-based, so channel
    * 0 shows "Channel : 1" and channel 4 shows "Channel : 5".
    */
   public static void tune(int channelNumber) {
		tvChannelManager.setAtvChannel(channelNumber);
		currentChannelNumber = channelNumber;
		TV_Channel_Number.setText("Channel : "+(channelNumber+1));
	}
	/**
	 * Steps up from the cached channel only when Source_ATV is set. For example, a cached 7 tunes
	 * channel 8 and shows "Channel : 9".
	 */
	public static void tuneToNextATVChannel()
	{
		if(Source_ATV){
			currentChannelNumber++;
			tune(currentChannelNumber);

			
		}

	}
	/**
	 * Compares the manager's current channel, not the cache, with zero. Above zero it steps the
	 * cache down, e.g. from 3 to 2; at zero it re-tunes the cached value without stepping.
	 */
	public static void tuneToPreviousATVChannel()
	{
		if(Source_ATV){
			if(getCurrentChannel()>0)
			{
				currentChannelNumber--;

				tune(currentChannelNumber);

			}else{
				tune(currentChannelNumber);
			}
			
		}

	}
	public static int getCurrentChannel()
	{
		int currentChannel=  tvChannelManager.getCurrentChannelNumber();
		return currentChannel;
	}
   /**
    * Polls every 100 ms. Under bSync it takes and resets the pending source and scale, then
    * applies them outside the lock, so the handler never waits on TV calls. An ATV or DTV request
    * acts only when the active input is STORAGE, restoring the source saved in the database; any
    * other request is applied directly, and pending scales run setPipscale or setFullscale on this
    * thread.
    */
   static class InputSourceThread extends Thread implements Runnable {
		@Override
		public void run() {
			while (!bExitThread) {

				EnumInputSource tmpInputSource;
				int tmpScale;

				synchronized (bSync) {
					tmpInputSource = toChangeInputSource;
					toChangeInputSource = EnumInputSource.E_INPUT_SOURCE_NONE;
					tmpScale = fullScale;
					fullScale = SCALE_NONE;
				}

				if (tmpInputSource != EnumInputSource.E_INPUT_SOURCE_NONE) {
					// set source
					Log.v(TAG, "\n  change source=====" + tmpInputSource);

					if (tmpInputSource == EnumInputSource.E_INPUT_SOURCE_ATV
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_DTV) {

						EnumInputSource currentSource = commonService.getCurrentInputSource();

						Log.v(TAG, "currentSource=====" + currentSource);

						// check last input source
						if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_STORAGE)) {
							// A null database falls back to index 0, the first EnumInputSource
							// constant.
							int curSource = 0;
							if (minidatabase == null) {
								curSource = 0;
							} else {
								curSource = minidatabase.queryCurInputSrc();
							}
							Log.v(TAG, "minidatabase=====" + curSource);
							// Index guard: a stored value below 0 or past NONE's ordinal is
							// skipped, leaving the input and the label unchanged. NONE itself is
							// accepted and ends in the "AV" label branch.
							if ((curSource >= 0)
									&& (curSource <= EnumInputSource.E_INPUT_SOURCE_NONE.ordinal())) {
								Log.v(TAG, "setInputSource=====" + EnumInputSource.values()[curSource]);
								commonService.setInputSource(EnumInputSource.values()[curSource]);
	
								if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_ATV) {
									TV_Source.setText("ATV");
									int channel = tvChannelManager.getCurrentChannelNumber();
									// Out-of-range channel numbers, e.g. -1 or 300, are reset to 0
									// before tuning.
									if (channel < 0 || channel > 255) {
										channel = 0;
									}
									tvChannelManager.setAtvChannel(channel);
								} else if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_DTV) {
									TV_Source.setText("DTV");
									// DTV is restored through the first-service call rather than
									// by a channel number.
									tvChannelManager.changeToFirstService(EnumFirstServiceInputType.E_FIRST_SERVICE_DTV, EnumFirstServiceType.E_DEFAULT);
								} else if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_HDMI3) {
									TV_Source.setText("HDMI3");
	
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_HDMI) {
									TV_Source.setText("HDMI");
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_HDMI2) {
									TV_Source.setText("HDMI2");
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_VGA) {
									TV_Source.setText("VGA");
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_YPBPR) {
									TV_Source.setText("YPBPR");
								} else {
									TV_Source.setText("AV");
								}
							}
						}
					}else{
						commonService.setInputSource(tmpInputSource);
					}
				}

				// Scale requests come from scaleWinHandler; SCALE_NONE does nothing.
				if (tmpScale == SCALE_SMALL) {
					setPipscale();
				} else if (tmpScale == SCALE_FULL) {
					setFullscale();
				}

				try {
					// This sleep is where interrupts from release and from thread restarts are
					// caught.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// interrupted by release() or by a replacing thread
					return;
				}
			}
		}
	};
	static Runnable handlerRuntv;
	/**
	 * handlertv posts this 100 ms after a SCALE_SMALL message, and it re-shows the surface if it
	 * was hidden. It runs on the handler's looper, not as a separate thread.
	 */
	static Runnable pip_thread = new Runnable() {
		@Override
		public void run() {
			try {
				if ((surfaceView != null) && (surfaceView.getVisibility() != View.VISIBLE)) {
					surfaceView.setVisibility(View.VISIBLE);
				}
				Log.i(TAG, "..PipThread..");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

   /**
    * Chooses a path from TvManager's source. NONE shows "No Source". For the listed sources it
    * asks commonService: STORAGE restores the database source, the others set the label and
    * channel display, and a source missing from that chain changes nothing. Any other TvManager
    * source only hides the channel number, keeping the old label and Source_ATV.
    */
   public static void setSource() {
	   int curSource = 0;
	   if (TvManager.getInstance() != null) {
			try {
				EnumInputSource tmpInputSource = TvManager.getInstance().getCurrentInputSource();

				if (tmpInputSource != EnumInputSource.E_INPUT_SOURCE_NONE) {
					// set source
					Log.v(TAG, "\n  change source=====" + tmpInputSource);
					if (tmpInputSource == EnumInputSource.E_INPUT_SOURCE_ATV
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_STORAGE
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_DTV
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_HDMI
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_HDMI2
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_HDMI3
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_VGA
							|| tmpInputSource == EnumInputSource.E_INPUT_SOURCE_YPBPR) {


						EnumInputSource currentSource = commonService.getCurrentInputSource();
						Log.v(TAG, "currentSource=====" + currentSource);
						// check last input source
						if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_STORAGE)) {
							if (minidatabase == null) {
								curSource = 0;
							} else {
								curSource = minidatabase.queryCurInputSrc();
							}
							Log.v(TAG, "minidatabase=====" + curSource);
							// Same index guard as in the polling thread, but a restored ATV source
							// here also re-tunes and shows the channel number.
							if ((curSource >= 0)
									&& (curSource <= EnumInputSource.E_INPUT_SOURCE_NONE.ordinal())) {
								Log.v(TAG, "setInputSource=====" + EnumInputSource.values()[curSource]);
								commonService.setInputSource(EnumInputSource.values()[curSource]);
	
								if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_ATV) {
									TV_Source.setText("ATV");
									TV_Channel_Number.setVisibility(View.VISIBLE);
									tune(getCurrentChannel());
									Source_ATV=true;

								} else if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_DTV) {
									TV_Source.setText("DTV");
									Source_ATV=false;
									TV_Channel_Number.setVisibility(View.GONE);
								} else if (EnumInputSource.values()[curSource]== EnumInputSource.E_INPUT_SOURCE_HDMI3) {
									TV_Source.setText("HDMI3");
									Source_ATV=false;
									TV_Channel_Number.setVisibility(View.GONE);
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_HDMI) {
									TV_Source.setText("HDMI");
									Source_ATV=false;
									TV_Channel_Number.setVisibility(View.GONE);
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_HDMI2) {
									TV_Source.setText("HDMI2");
									Source_ATV=false;
									TV_Channel_Number.setVisibility(View.GONE);
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_VGA) {
									TV_Source.setText("VGA");
									TV_Channel_Number.setVisibility(View.GONE);
									Source_ATV=false;
								} else if (EnumInputSource.values()[curSource] == EnumInputSource.E_INPUT_SOURCE_YPBPR) {
									TV_Source.setText("YPBPR");
									TV_Channel_Number.setVisibility(View.GONE);
									Source_ATV=false;
								} else {
									TV_Source.setText("AV");
									TV_Channel_Number.setVisibility(View.GONE);
									Source_ATV=false;
								}
							}
						}else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_ATV)) {
							TV_Source.setText("ATV");
							TV_Channel_Number.setVisibility(View.VISIBLE);
							tune(getCurrentChannel());
							Source_ATV=true;
						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_DTV)) {
							TV_Channel_Number.setVisibility(View.GONE);
							Source_ATV=false;
							TV_Source.setText("DTV");
						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_HDMI3)) {
							TV_Source.setText("HDMI3");
							Source_ATV=false;
							TV_Channel_Number.setVisibility(View.GONE);

						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_HDMI)) {
							TV_Source.setText("HDMI");
							Source_ATV=false;
							TV_Channel_Number.setVisibility(View.GONE);
						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_HDMI2)) {
							TV_Source.setText("HDMI2");
							Source_ATV=false;
							// Only the HDMI2 branch sets the input again here; the other branches
							// just update the label and flags.
							commonService.setInputSource(currentSource);
							TV_Channel_Number.setVisibility(View.GONE);
						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_VGA)) {
							TV_Source.setText("VGA");
							Source_ATV=false;
							TV_Channel_Number.setVisibility(View.GONE);

						} else if (currentSource.equals(EnumInputSource.E_INPUT_SOURCE_YPBPR)) {
							TV_Source.setText("YPBPR");
							Source_ATV=false;
							TV_Channel_Number.setVisibility(View.GONE);
						}
					} else {
						// Sources outside the list, such as AV, keep their current label and
						// Source_ATV value.
						TV_Channel_Number.setVisibility(View.GONE);
					}
				}else{
						TV_Channel_Number.setVisibility(View.GONE);
						TV_Source.setText("No Source");
						Source_ATV=false;
				}

			} catch (TvCommonException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Maps the video to the on-screen bounds of surfaceViewLayout, taking x and y from
	 * getLocationInWindow and the size from the layout. A 640x360 layout at (100, 50) yields
	 * exactly that window; before layout the width and height are 0.
	 */
	public static void setPipscale() {
		try {
			// The property default is "1", so when it is unset the window is left untouched and
			// only a log line is written.
			if ("1".equals(SystemProperties.get("mstar.lvds-off", "1"))) {
				Log.i(TAG, "power off!!!");
			} else {
				VideoWindowType srcVideoWinType = null;
				int[] location = new int[2];

				srcVideoWinType = new VideoWindowType();
				surfaceViewLayout.getLocationInWindow(location);
				srcVideoWinType.x = location[0];
				srcVideoWinType.y = location[1];
				srcVideoWinType.width  = surfaceViewLayout.getWidth();
				srcVideoWinType.height = surfaceViewLayout.getHeight();

				// Uses the same order as setFullscale: select the main scaler window, give it its
				// bounds, then apply the scale.
				if (TvManager.getInstance() != null && TvManager.getInstance().getPictureManager() != null) {
					TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
				}
				if (TvManager.getInstance() != null && TvManager.getInstance().getPictureManager() != null) {
					Log.i(TAG, " ??????????????? x : " + srcVideoWinType.x + "   y : " + srcVideoWinType.y
							+ "       w : " + srcVideoWinType.width + "       h : " + srcVideoWinType.height);
					TvManager.getInstance().getPictureManager().setDisplayWindow(srcVideoWinType);
				}

				if (TvManager.getInstance() != null && TvManager.getInstance().getPictureManager() != null) {
					TvManager.getInstance().getPictureManager().scaleWindow();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "***************>>>>>>>>>>>>>setPipscale");
	}

	/**
	 * Opens the activity named by the component in a new task, then sets the main window with
	 * 0xFFFF in every field, using the same select, bounds, scale order as setPipscale. It is
	 * called from the button click and from the polling thread on a SCALE_FULL request.
	 */
	public static void setFullscale() {
		ComponentName componentName = new ComponentName("mstar.tvsetting.ui","mstar.tvsetting.ui.RootActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER); 
        intent.setComponent(componentName);  
        // FLAG_ACTIVITY_NEW_TASK is needed because the static context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        context.startActivity(intent);

		try {
			VideoWindowType srcVideoWinType = null;
			// set to fullscreen
			srcVideoWinType = new VideoWindowType();
			srcVideoWinType.height = 0xFFFF;
			srcVideoWinType.width = 0xFFFF;
			srcVideoWinType.x = 0xFFFF;
			srcVideoWinType.y = 0xFFFF;

			if (TvManager.getInstance() != null) {
				TvManager.getInstance().getPictureManager().selectWindow(EnumScalerWindow.E_MAIN_WINDOW);
				TvManager.getInstance().getPictureManager().setDisplayWindow(srcVideoWinType);
				TvManager.getInstance().getPictureManager().scaleWindow();
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "setFullscale");
	}

	/**
	 * Turns messages into requests for the polling thread: SCALE_FULL and SCALE_SMALL are stored
	 * in fullScale under bSync. SCALE_SMALL also schedules pip_thread in 100 ms and clears the
	 * surface background, and a later message arriving before the thread's next pass replaces an
	 * earlier one.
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
					surfaceView.setBackgroundColor(Color.TRANSPARENT);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * On attach, reapplies the user's mute choice to all audio: a user mute turns mute-all on,
	 * otherwise mute-all is turned off. If isUserMuted fails it reports false, so the sound ends
	 * up unmuted.
	 */
	private static void checkSoundStatus() {
		AudioManager am = AtvManager.getInstance().getAudioManager();
		try {
			if (isUserMuted()) {
				am.enableMute(EnumMuteType.E_MUTE_ALL);
			} else {
				am.disableMute(EnumMuteType.E_MUTE_ALL);
			}
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns mute-all on; a failure is only logged, as it is in unMuteSound.
	 */
	public static void muteSound() {
		AudioManager am = AtvManager.getInstance().getAudioManager();
		try {
			am.enableMute(EnumMuteType.E_MUTE_ALL);
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	public static void unMuteSound() {
		AudioManager am = AtvManager.getInstance().getAudioManager();
		try {
			am.disableMute(EnumMuteType.E_MUTE_ALL);
		} catch (TvCommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the query succeeds and reports the user audio mute status; an
	 * exception yields false.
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

}
