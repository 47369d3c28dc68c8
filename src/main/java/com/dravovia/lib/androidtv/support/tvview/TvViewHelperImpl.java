/*
 * Declares the attach, release, tuning, scaling and mute operations shared by TvViewHelper and
 * TvViewStub, so a caller can drive either one through this type.
 */
package com.dravovia.lib.androidtv.support.tvview;

import android.content.Context;

public abstract interface TvViewHelperImpl {

    public abstract void attach(Context context);

    public abstract void release(Context context);

    public abstract void tuneToNextATVChannel();

    public abstract void tuneToPresviousATVChannel();

    public abstract void tune(int channelNumber);

    public abstract void setFullScale();

    public abstract int getCurrentChannelNumber();

    public abstract void muteSound();

    public abstract void unMuteSound();

    public abstract boolean isUserMuted();
}
