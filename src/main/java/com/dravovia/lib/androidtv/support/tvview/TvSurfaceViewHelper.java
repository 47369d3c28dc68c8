/*
 * A layout view that inflates the tv_view_helper layout and places one TV surface child inside it,
 * chosen by platform: the MS818 surface on mstar_818 devices, a stub view elsewhere. The
 * TvViewHelperImpl calls for attaching, releasing, tuning, scaling and muting are passed to the
 * static MS818 methods on that platform. On other platforms only attach and tuning can reach the
 * stub, and the rest do nothing or return defaults. Instances share one static context, and the
 * XML-built helper becomes the shared instance.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dravovia.lib.androidtv.support.Platform;
import com.dravovia.lib.androidtv.support.R;

public class TvSurfaceViewHelper extends LinearLayout implements TvViewHelperImpl {
	public static String TAG = "TvViewHelper";
	/**
	 * Set only by the XML constructor; the Context-only constructor leaves it untouched.
	 */
	private static TvSurfaceViewHelper instance;
	/**
	 * Static, so each constructor call overwrites it for every instance, and the no-argument
	 * constructor depends on one having run first.
	 */
	private static Context context;
	private static boolean isTvViewStub = false;
	private LinearLayout layout_tv_helper = null;

	// Uses the context stored by an earlier constructor call
	public TvSurfaceViewHelper() {
		super(context);

	}

	public TvSurfaceViewHelper(Context context) {
		super(context);
		this.context = context;
		// set view layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, which lets findViewById below
		// locate tv_view_helper among its children.
		inflater.inflate(R.layout.tv_view_helper, this, true);
		Log.d(TAG, "TvViewHelper( Context context, AttributeSet attrs)");
		layout_tv_helper = (LinearLayout) findViewById(R.id.tv_view_helper);
		// The child view type is fixed at construction; the later calls check the platform again
		// instead of keeping a reference to the child.
		if (Platform.is("mstar_818")) {
			layout_tv_helper.addView(new TvSurfaceViewMS818(context));
		} else {
			layout_tv_helper.addView(new TvViewStub(context));
		}
	}

	public TvSurfaceViewHelper(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The helper built from XML is the shared instance.
		instance = this;
		this.context = context;
		// set view layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tv_view_helper, this, true);
		Log.d(TAG, "TvViewHelper( Context context, AttributeSet attrs)");
		layout_tv_helper = (LinearLayout) findViewById(R.id.tv_view_helper);
		if (Platform.is("mstar_818")) {
			layout_tv_helper.addView(new TvSurfaceViewMS818(context, attrs));
		} else {
			layout_tv_helper.addView(new TvViewStub(context, attrs));
		}
	}

	/**
	 * Until an XML-inflated helper exists, each call builds a new, unstored helper, so two calls
	 * return different objects.
	 */
	public static TvSurfaceViewHelper getInstance(Context context) {
		if (instance == null) {
			return new TvSurfaceViewHelper(context);
		} else {
			return instance;
		}
	}

	@Override
	public void attach(Context context) {
		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			TvSurfaceViewMS818.attach(context);
		} else {
			if (isTvViewStub) {
				TvViewStub.getInstance(context).attach(context);
			}

		}

	}

	/**
	 * Release acts only on mstar_818; other platforms do nothing here.
	 */
	@Override
	public void release(Context context) {
		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			TvSurfaceViewMS818.release();
		}

	}

	@Override
	public void tuneToNextATVChannel() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			TvSurfaceViewMS818.tuneToNextATVChannel();
		} else {
			if (isTvViewStub) {
				TvViewStub.getInstance(context).tuneToNextATVChannel();
			}

		}

	}

	@Override
	public void tuneToPresviousATVChannel() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			TvSurfaceViewMS818.tuneToPreviousATVChannel();
		} else {
			if (isTvViewStub) {
				TvViewStub.getInstance(context).tuneToPresviousATVChannel();
			}

		}
	}

	@Override
	public void tune(int channelNumber) {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			// MS818 channel numbers are zero-based
			TvSurfaceViewMS818.tune(channelNumber - 1);
		} else {
			if (isTvViewStub) {
				TvViewStub.getInstance(context).tune(channelNumber);
			}

		}
	}

	@Override
	public void setFullScale() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			TvSurfaceViewMS818.setFullscale();
		}

	}

	/**
	 * Converts the zero-based MS818 channel back to one-based, so internal channel 0 is reported
	 * as 1; other platforms get 0.
	 */
	@Override
	public int getCurrentChannelNumber() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.getInstance();
			return TvSurfaceViewMS818.getCurrentChannel() + 1;
		}
		return 0;
	}

	@Override
	public void muteSound() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.muteSound();
		}

	}

	@Override
	public void unMuteSound() {

		if (Platform.is("mstar_818")) {
			TvSurfaceViewMS818.unMuteSound();
		}
	}

	/**
	 * Off mstar_818 this always reports not muted, matching the mute calls that do nothing there.
	 */
	@Override
	public boolean isUserMuted() {

		if (Platform.is("mstar_818")) {
			return TvSurfaceViewMS818.isUserMuted();
		}
		return false;
	}

}
