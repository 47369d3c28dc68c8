/*
 * Hosts a platform-specific TV view and forwards channel, scaling and sound calls to it. The XML
 * constructor inflates tv_view_helper, records itself as the shared instance and adds either a
 * TvViewMS818 or a TvViewStub to the inner layout, based on Platform.is("mstar_818"). Each
 * interface method repeats that same platform check and then calls the matching class's shared
 * instance or static method. On other platforms, many of these calls do nothing or return a
 * default.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dravovia.lib.androidtv.support.Platform;
import com.dravovia.lib.androidtv.support.R;

public class TvViewHelper extends LinearLayout implements TvViewHelperImpl {
    public static String TAG = "TvViewHelper";
    /**
     * Set only by the XML constructor, so getInstance returns a new, unstored helper until this
     * view has been inflated from a layout.
     */
    private static TvViewHelper instance;
    private LinearLayout layout_tv_helper = null;

    /**
     * Inflates nothing and leaves the shared instance unchanged, so a helper built here has no
     * child TV view.
     */
    public TvViewHelper(Context context) {
        super(context);
    }

    public TvViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before inflation so that later getInstance calls return this view-hierarchy
        // object.
        instance = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tv_view_helper, this, true);
        Log.d(TAG, "TvViewHelper( Context context, AttributeSet attrs)");
        layout_tv_helper = (LinearLayout) findViewById(R.id.tv_view_helper);

        // The child added here is built with the XML constructor, which also makes it the shared
        // instance used by TvViewStub.getInstance.
        if(Platform.is("mstar_818"))
            layout_tv_helper.addView(new TvViewMS818(context, attrs));
        else layout_tv_helper.addView(new TvViewStub(context, attrs));
    }

    /**
     * Returns the helper built from XML once there is one. Before that, each call makes a new
     * helper that is not stored.
     */
    public static TvViewHelper getInstance(Context context) {
        return instance != null ? instance : new TvViewHelper(context);
    }

    @Override
    public void attach(Context context){
        // The stub path passes the context so that, if no stub was inflated, a fresh stub is
        // created; its attach then finds no label and changes nothing.
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().attach(context);
        else TvViewStub.getInstance(context).attach(context);
    }

    @Override
    public void release(Context context){
        // On other platforms release is a no-op, matching the stub's empty release.
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().release();
    }

    @Override
    public void tuneToNextATVChannel() {
        // On the stub path, this moves its static counter up by one, to at most 256.
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().tuneToNextATVChannel();
        else TvViewStub.getInstance(getContext()).tuneToNextATVChannel();
    }

    @Override
    public void tuneToPresviousATVChannel() {
        // Only MS818 handles previous-channel, tune and full-scale; the stub's own versions of
        // these are never reached through the helper.
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().tuneToPreviousATVChannel();
    }

    @Override
    public void tune(int channelNumber) {
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().tune(channelNumber);
    }

    @Override
    public void setFullScale() {
        if(Platform.is("mstar_818"))
            TvViewMS818.getInstance().setFullscale();
    }

    @Override
    public int getCurrentChannelNumber(){
        // Defaults to 0, which is also the value the stub reports.
        int currentChannelNumber = 0;
        if(Platform.is("mstar_818"))
            currentChannelNumber = TvViewMS818.getInstance().getCurrentChannel();
        return currentChannelNumber;
    }

    @Override
    public void muteSound(){
        // Mute state goes through static TvViewMS818 methods rather than its shared instance.
        if(Platform.is("mstar_818"))
            TvViewMS818.muteSound();
    }

    @Override
    public void unMuteSound(){
        if(Platform.is("mstar_818"))
            TvViewMS818.unMuteSound();
    }

    @Override
    public boolean isUserMuted(){
        if(Platform.is("mstar_818"))
            return TvViewMS818.isUserMuted();
        // Non-MS818 platforms always report not muted.
        return  false;
    }
}
