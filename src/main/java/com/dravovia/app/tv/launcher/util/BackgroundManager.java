/*
 * Keeps a single instance that drives the leanback window background of the current activity from
 * the selected browse item. A selected Program, Channel or ChannelStream yields a backdrop URL;
 * changeBackground stores it and starts a 300 ms timer, the timer task posts to a Handler, and
 * updateBackground(String) loads the image through ImageLoader. A loaded bitmap is shown only if
 * its URL still equals selectedUri and no app item is flagged. The default background comes from a
 * URL kept in SharedPreferences under "default_background", falling back to a bundled drawable.
 * init must run first, since the static activity field is read by the preference and resource
 * lookups.
 */
package com.dravovia.app.tv.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Program;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundManager {
    private static final String TAG = "BackgroundManager";
    public static Activity activity;
    /**
     * Created with the no-argument constructor when the static instance is built, so it posts to
     * the Looper of the thread that first loads this class.
     */
    private final Handler mHandler = new Handler();
    private DisplayMetrics mMetrics;
    private static Drawable mDefaultBackground;
    private static androidx.leanback.app.BackgroundManager backgroundManager;
    private static String defaultBackgroundUrl;
    private static Timer mBackgroundTimer;
    private String mBackgroundURI;
    /**
     * Latest URI passed to changeBackground; load callbacks compare against it to drop results for
     * earlier selections.
     */
    public static String selectedUri = null;

    private static Object selectedItem;
    /**
     * While true, completed image loads are not applied, so an app selection keeps the default
     * background.
     */
    private boolean appItemSelected = false;
    private static BackgroundManager instance = new BackgroundManager();
    /**
     * Debounce delay in milliseconds: selections at 0 ms and 200 ms cancel the first timer, and
     * only the second URL loads, at 500 ms.
     */
    private static int BACKGROUND_UPDATE_DELAY = 300;

    /**
     * private Constructor
     */
    private BackgroundManager(){

    }

    /**
     * Get Instance
    */
    public static BackgroundManager getInstance(){
        return instance;
    }

    /**
     * Initialization method, need call before use
     * @param activity
     */
    public void init(Activity activity){
        if(activity != null){
            this.activity = activity;
            // Leanback hands back one manager per activity; it is attached to the window only
            // once, because attaching again is not allowed.
            backgroundManager = androidx.leanback.app.BackgroundManager.getInstance(activity);
            if (!backgroundManager.isAttached()) backgroundManager.attach(activity.getWindow());
            //Check if preference has default background url
            if(this.getDefaultBackgroundUrl() != null) {
                setDefaultBackground(defaultBackgroundUrl);
            }
            else{
                mDefaultBackground = activity.getResources().getDrawable(R.drawable.default_background);
            }
            mMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            // Pushes the drawable that is current right now; with a stored URL the loaded image
            // replaces it later from the load callback.
            backgroundManager.setDrawable(mDefaultBackground);
        }
    }

    /**
     * set the selected item, want to display the background according to this object
     * @param Item
     */
    public void setSelectedItem(Object Item){
        selectedItem = Item;
    }

    /**
     * Get the currently selected object
     */
    public Object getSelectedItem(){
        return selectedItem;
    }

    /**
     * According to selected item update background
     */
    public void updateBackgroundOfSelectedItem(){
        Object item = getSelectedItem();
        String uri = null;
        // Items of other types leave uri null and change nothing; an App resets to the default
        // background instead.
        if(item instanceof Program){
            Program program = (Program) item;
            uri = program.getBackdropUrl();
        }
        else if(item instanceof Channel){
            Channel channel = (Channel) item;
            uri = channel.getBackdropUrl();
        }
        else if(item instanceof ChannelStream){
            ChannelStream channelStream= (ChannelStream) item;
            uri = channelStream.channel.getBackdropUrl();
        }
        else if(item instanceof App){
            clearBackground();
        }
        // Empty or null URIs skip the timer, so the current background stays.
        if(uri != null && !uri.isEmpty())
            changeBackground(uri);
    }

    /**
     * Set the default background
     * @param background
     */
    protected void setDefaultBackground(Drawable background) {
        mDefaultBackground = background;
    }

    /**
     * Set the default background, preferring the stored default background url
     * @param resourceId
     */
    protected void setDefaultBackground(int resourceId) {
        // A stored URL wins over resourceId; the resource is used only when the preference is
        // absent.
        if(this.getDefaultBackgroundUrl() != null) {
            setDefaultBackground(defaultBackgroundUrl);
        }
        else{
            mDefaultBackground = activity.getResources().getDrawable(resourceId);
        }

    }

    public boolean isAppItemSelected() {
        return appItemSelected;
    }

    public void setAppsItemSelected(boolean value) {
        appItemSelected = value;
    }

    /**
     * Update Background with URL of image
     * @param background
     */
    public void updateBackground(String background) {

        // The literal text "null" is handled like a null reference and restores the default
        // background.
        if(background != null && !background.equals("null")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(mDefaultBackground)
                    .showImageOnFail(mDefaultBackground).cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().loadImage(background, options,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // Example: select A, then B; if A finishes loading after B was selected, "A"
                    // differs from selectedUri "B" and the bitmap is ignored.
                    if(imageUri.equals(selectedUri) && !isAppItemSelected()) {
                        if (!backgroundManager.isAttached()) backgroundManager.attach(activity.getWindow());
                        backgroundManager.setBitmap(loadedImage);
                    }

                }
            });
            // The timer has already fired, if one ran; cancelling it ends its thread.
            stopCurrentDisplayTask();
        }
        else {
            clearBackground();
        }

    }

    /**
    * Cancel the current BackgroundTimer
    */
    public static void stopCurrentDisplayTask() {
                // Static, so it cancels whichever timer changeBackground created last.
                if(mBackgroundTimer != null)
                    mBackgroundTimer.cancel();
            }

    /**
     * Update backgroundManager with drawble
     * @param drawable
     */
    protected static void updateBackground(Drawable drawable) {
        // Requires init to have run, because backgroundManager is set only there.
        backgroundManager.setDrawable(drawable);
    }

    /**
     * Clear Background by set default background
     */
    protected static void clearBackground() {
        // Reloads the stored default URL from preferences instead of reusing a cached drawable.
        setDefaultBackground(getDefaultBackgroundUrl());
    }

    /**
     * Start Background Timer
     */
    private void startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        // A cancelled java.util.Timer cannot schedule again, so each selection gets a new Timer
        // and thread.
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
    }

    /**
     * changeBackground with URI, will check if current background already cancel and start a new timer to display the URI
     * @param uri
     */
    public void changeBackground(String uri) {
        if (null != mBackgroundTimer) {
            mBackgroundTimer.cancel();
        }
        selectedUri = uri;
        mBackgroundURI = uri;
        startBackgroundTimer();
    }

    /**
     * Update background with runnable
     */
    private class UpdateBackgroundTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread; posting hands the load and the later view
            // updates to the Handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the post runs, so it uses the newest URI set by
                    // changeBackground.
                    if (mBackgroundURI != null) {
                        updateBackground(mBackgroundURI);
                    }
                }
            });
        }
    }

    /**
     * Cancel the background timer and stop image loading
     */
    public void onDestroy() {
        // ImageLoader is stopped only when a timer was ever created.
        if(mBackgroundTimer != null){
            Log.d(TAG, "onDestroy: " + mBackgroundTimer.toString());
            mBackgroundTimer.cancel();
            ImageLoader.getInstance().stop();
        }
    }

    /**
     * Get the URL of Default Background
     */
    public static String getDefaultBackgroundUrl(){
        SharedPreferences sharedPref = activity.getSharedPreferences("com.dravovia.app.tv.PlayHub", Context.MODE_PRIVATE);
        // Returns null when no default was saved, which callers take as "use the bundled
        // drawable".
        defaultBackgroundUrl = sharedPref.getString("default_background",null);
        return defaultBackgroundUrl;
    }

    /**
     * change the url of Default background
     * @param url
     */
    public static void setDefaultBackgroundUrl(String url){
        SharedPreferences sharedPref = activity.getSharedPreferences("com.dravovia.app.tv.PlayHub", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("default_background",url);
        // commit writes synchronously; the shown background is not reloaded here, so the new URL
        // takes effect on the next init or clearBackground.
        editor.commit();
        defaultBackgroundUrl = url;
    }

    /**
     * Set Background according to the URL, if Download failed will display default background
     * @param url
     */
    private static void setDefaultBackground(String url){

        // Loads with default options and no view; the result reaches the window only through
        // updateBackground(Drawable) in the callbacks.
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap on completion falls back to the bundled drawable, the same as a
                // failure.
                if(loadedImage!= null) {
                    mDefaultBackground = new BitmapDrawable(activity.getResources(), loadedImage);
                    updateBackground(mDefaultBackground);
                }
                else{
                    mDefaultBackground = activity.getResources().getDrawable(R.drawable.default_background);
                    updateBackground(mDefaultBackground);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                mDefaultBackground = activity.getResources().getDrawable(R.drawable.default_background);
                updateBackground(mDefaultBackground);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // Sets the bundled drawable as the default while the download runs, so an image
                // shown during loading uses it.
                mDefaultBackground = activity.getResources().getDrawable(R.drawable.default_background);
            }
        });
    }

}
