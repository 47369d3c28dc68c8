/*
 * Stands in for a real tuner by showing a "Channel No. N" label backed by a static channel
 * counter. The XML constructor inflates tv_view_stub, stores itself as the shared instance and
 * caches the label in a static field. The one-argument constructor does neither, so each method
 * that updates the label first checks it for null. Release, scaling and sound do nothing here.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovia.lib.androidtv.support.R;

public class TvViewStub extends RelativeLayout implements TvViewHelperImpl {

    /**
     * Static, so every stub shares one counter; next and previous keep it within 1 to 256.
     */
    public static int currentChannelNumber = 1;
    public static TextView tvViewText;

    private static TvViewStub instance;

    Context context;
    /**
     * Falls back to a stub that has no label and is not stored, so each such call builds another
     * one.
     */
    public static TvViewStub getInstance(Context context) {
        return instance != null ? instance : new TvViewStub(context);
    }

    public TvViewStub(Context context) {
        super(context);
    }

    public TvViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tv_view_stub, this, true);
        tvViewText = (TextView) findViewById(R.id.tvViewText);
    }

    @Override
    public void attach(Context context){
        if (tvViewText != null) {
            tvViewText.setText("Channel No. " + currentChannelNumber);
        }
    }

    @Override
    public void release(Context context){

    }

    @Override
    public void tuneToNextATVChannel() {
        // Stops at 256: at 256, a further call leaves both the counter and the label unchanged.
        if (currentChannelNumber < 256) {
            currentChannelNumber ++;
            if (tvViewText != null) {
                tvViewText.setText("Channel No. " + currentChannelNumber);
            }
        }
    }

    @Override
    public void tune(int channelNumber) {
        // Shows one above the argument: tune(5) sets the counter and the label to 6. The value is
        // not clamped to the 1 to 256 range.
        currentChannelNumber = channelNumber + 1;
        if (tvViewText != null) {
            tvViewText.setText("Channel No. " + currentChannelNumber);
        }
    }

    @Override
    public void tuneToPresviousATVChannel(){
        // Stops at 1, so calling this at channel 1 changes nothing.
        if (currentChannelNumber > 1) {
            currentChannelNumber --;
            if (tvViewText != null) {
                tvViewText.setText("Channel No. " + currentChannelNumber);
            }
        }
    }

    @Override
    public void setFullScale() {

    }

    @Override
    public int getCurrentChannelNumber(){
        // Returns 0 whatever the counter holds.
        return 0;
    }

    @Override
    public void muteSound(){ }

    @Override
    public void unMuteSound(){ }

    @Override
    public boolean isUserMuted(){
        return false;
    }
}
