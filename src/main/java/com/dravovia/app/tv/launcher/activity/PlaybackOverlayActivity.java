/*
 * Plays a channel's live stream in a VideoView after fetching a signing hash. onCreate builds a
 * ChannelStream from the intent extras into a static field and sets up the video view and dialog.
 * It then loads an interstitial ad that a 15-second countdown keeps trying to show, starts the
 * hash fetch on a background thread and shows a loading dialog for 15 seconds. When the fetch
 * succeeds, the hash is appended to the stream URL kept in CurrentStreamURL. Playback then starts
 * either through overScan or through onRelatedChannelItemClick, chosen by a static flag. The
 * fragment callbacks afterwards drive the view through mPlaybackState, while the video view,
 * activity, stream and URL are held in static fields shared by all instances.
 */
package com.dravovia.app.tv.launcher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.fragment.PlaybackOverlayFragment;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Activity for video playback.
 */
public class PlaybackOverlayActivity extends Activity implements
        PlaybackOverlayFragment.OnPlayPauseClickedListener {
    private static final String TAG = "PlaybackOverlayActivity";
    /**
     * Static so that the task and other classes can read it; each onCreate replaces it.
     */
    public static ChannelStream channelStream;
    /**
     * Starts at IDLE, so the first onFragmentPlayPause call takes the setup path.
     */
    private PlaybackState mPlaybackState = PlaybackState.IDLE;
    /**
     * Static and assigned in loadViews; overScan, onRelatedChannelItemClick and the fragment
     * callbacks all act on it.
     */
    public static VideoView mVideoView;

    private PublisherInterstitialAd mInterstitialAd;
    /**
     * Latest instance whose onCreate ran; the task uses it as the Context for its toast, and
     * onRelatedChannelItemClick uses it for BackgroundManager.
     */
    private static Activity playbackActivity;

    /**
     * Created in initAd, so startTimer and onDestroy need initAd to have run first.
     */
    private CountDownTimer mCountDownTimer;

    // Used for Dynmaic API calls
    private static LoadStreamingURL apiCall = null;
    /**
     * Read and then cleared in onPostExecute; it must be set before a fetch completes to change
     * how that fetch starts playback.
     */
    private static boolean relatedChannelItemClick;
    
    // To dismiss Live Streaming Loading dialog after few seconds
    private Dialog loadingdialog;

    /**
     * Credentials and host for the hash request; AuthScope and HttpHost both use host on port 443,
     * so hashUrl is posted to that same host.
     */
    String username = "USERNAME_PLACEHOLDER";
    String host = "hash.example";
    String password = "PASSWORD_PLACEHOLDER";
    String hashUrl = "https://hash.example/hash/hash_app.php";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_controls);
        
        // Stored before the task starts, so onPostExecute has a Context for its toast.
        playbackActivity = this;

        Channel channel = (Channel) getIntent().getSerializableExtra("channel");
        Stream stream = (Stream) getIntent().getSerializableExtra("stream");
        // Defaults to 0 when the extra is missing.
        int id = getIntent().getIntExtra("channelStreamId", 0);
        channelStream = new ChannelStream(id, stream, channel);

        // Must run before showLoadingDialog, which uses loadingdialog, and before the task
        // completes, since playback uses mVideoView.
        loadViews();

        // Initialize ad
        initAd();

        // Start timer to display ad
        startTimer();
        
        // Call Rest API
        makeApiCallToGetURL();
        
        // Wait and dismiss dialog
        showLoadingDialog();
    }
    
    public static void makeApiCallToGetURL()
    {
    	// LoadStreamingURL is an inner class and needs an enclosing instance, so a new one is
    	// built on each call. The state it uses is static, so its result still reaches the shown
    	// screen. Each call starts a new task and replaces the reference in apiCall.
    	apiCall  = new PlaybackOverlayActivity().new LoadStreamingURL();
        apiCall.execute();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling stops further ad attempts after the screen is gone, and suspend releases the
        // video view's player.
        mCountDownTimer.cancel();
        loadingdialog.dismiss();

        mVideoView.suspend();
    }

    public ChannelStream getChannelStream() {

        return channelStream;
    }

    /**
     * Null until the first successful hash fetch, so getVideoUrl returns null before then;
     * onFragmentPlayPause checks for that.
     */
    private static String CurrentStreamURL = null;

    public static String getVideoUrl() {
        return CurrentStreamURL;
    }

    /* VideoView and loading dialog are set up here */
    private void loadViews() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
        
        loadingdialog = new Dialog(this);
    }
    
    /**
     * doInBackground runs the network request off the main thread, and onPostExecute runs on the
     * main thread, where it may touch views.
     */
    private class LoadStreamingURL extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return updateStreamingURL();
        }

       @Override
        protected void onPostExecute(String result) {
           // Without a hash the server refuses the stream, so none is started
           if (result == null) {
               Toast.makeText(playbackActivity, "Live stream is not available.", Toast.LENGTH_SHORT).show();
               return;
           }
           CurrentStreamURL = "http://cdn.example:1935/tv/"
                    + channelStream.channel.getSlug()
                    + "/playlist.m3u8?wmsAuthSign=" + result;

            Log.v(TAG, "Stream URL updated");
            // The related-channel path also refreshes the background; clearing the flag makes
            // later fetches use overScan.
            if(relatedChannelItemClick) {
	    		onRelatedChannelItemClick();
	    		relatedChannelItemClick = false;
	    	} else {
	    		overScan();
	    	}
            
            super.onPostExecute(result);
        }
        
        /**
         * Returns the body of a 200 response, or null when any exception is thrown, including the
         * one raised for a non-200 status, because hash is still null when the catch runs.
         */
        private String updateStreamingURL() {

            String hash = null;
            try {

                HttpClient client = new DefaultHttpClient();
                AuthScope as = new AuthScope(host, 443);
                UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
                        username, password);
                ((AbstractHttpClient) client).getCredentialsProvider()
                        .setCredentials(as, upc);

                BasicHttpContext localContext = new BasicHttpContext();
                BasicScheme basicAuth = new BasicScheme();
                localContext.setAttribute("preemptive-auth", basicAuth);

                HttpHost targetHost = new HttpHost(host, 443, "https");

                HttpPost httppost = new HttpPost(hashUrl);
                // Sent over https to host on port 443, with the context that holds the
                // BasicScheme.
                HttpResponse response = client.execute(targetHost, httppost, localContext);
                // An error answer carries no hash, whatever its body says
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException(response.getStatusLine().toString());
                }
                hash = EntityUtils.toString(response.getEntity());

                Log.d("PlaybackOverlayActivity", "HASH received");

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("PlaybackOverlayActivity",
                        "Error while getting HASH: " + e.getMessage());
            }
            
            return hash;

        }
    }

    public enum PlaybackState {
        /**
         * PLAYING makes onPrepared start the video; IDLE makes the next play-pause call reopen the
         * stream.
         */
        PLAYING, PAUSED, BUFFERING, IDLE
    }
    
    private static final String TOGGLE_PIP_STOP = "com.dravovia.tv.TOGGLE_PIP";
    
    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // Paired with the release call in onPause, with true on attach and false on release.
        LauncherRunningStateManager.getInstance(getApplicationContext()).attach(getApplicationContext(), true);
        // Sent on every resume to any receiver registered for this action.
        sendBroadcast(new Intent(TOGGLE_PIP_STOP));
        
        // Setup main background image
        BackgroundManager.getInstance().init(this);
        // Uses the current channel's backdrop, or clears the background when no stream has been
        // built yet.
        if (channelStream != null) {
            BackgroundManager.getInstance().init(this);
            BackgroundManager.getInstance().updateBackground(channelStream.channel.getBackdropUrl());
        } else {
            BackgroundManager.getInstance().init(this);
            BackgroundManager.getInstance().updateBackground(null);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        LauncherRunningStateManager.getInstance(getApplicationContext()).release(getApplicationContext(), false);
        
        // Pausing here stops the shared view while the screen is not in the foreground.
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returning true reports the search request as handled without starting a search.
        return true;
    }

    /**
     * Opens CurrentStreamURL and starts it, calls resume at once, and schedules a pause on the
     * view 5000 ms later.
     */
    private void overScan() {

        mVideoView.setVideoPath(getVideoUrl());
        mVideoView.start();

        mVideoView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mVideoView.pause();

            }
        }, 5000L);
        mVideoView.resume();

    }

    /**
     * The error handler stops playback, sets IDLE and returns false, so VideoView goes on with its
     * own error handling. onPrepared starts only when the state is PLAYING. Completion sets IDLE,
     * so the next play-pause call reopens the path.
     */
    private void setupCallbacks() {

        mVideoView
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                        mVideoView.stopPlayback();
                        mPlaybackState = PlaybackState.IDLE;
                        return false;
                    }
                });

        mVideoView
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        if (mPlaybackState == PlaybackState.PLAYING) {
                            mVideoView.start();
                        }
                    }
                });

        mVideoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mPlaybackState = PlaybackState.IDLE;
                    }
                });

    }

    private void initAd() {
        // Create an interstitial ad
        mInterstitialAd = new PublisherInterstitialAd(this);
        mInterstitialAd
                .setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(publisherAdRequest);

        // Runs 15 s and ticks every 1 s, calling displayAd on each tick and at the end, so the ad
        // shows on the first tick after it has loaded; until then each attempt only logs an error.
        mCountDownTimer = new CountDownTimer(15000L, 1000L) {

            @Override
            public void onTick(long millisUnitFinished) {
                // Callback every second until finished
                displayAd();

            }

            @Override
            public void onFinish() {
                displayAd();
            }
        };

    }

    private void displayAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
        	 Log.e(TAG, "Ad did not loaded");
        }
    }
    
    /**
     * Full-screen and untitled; it is not cancelable, so Back does not close it. The Handler
     * dismisses it on the main thread after 15 s, whether or not the stream has started.
     */
    private void showLoadingDialog() {
    	
    	loadingdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	loadingdialog.setContentView(R.layout.live_streaming_loading_dialog);
    	loadingdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    	loadingdialog.setCancelable(false);
    	loadingdialog.show();

    	// Dismiss after 15 seconds
    	new Handler().postDelayed(new Runnable() {

    	@Override
	    	    public void run() {
		    		loadingdialog.dismiss();
	    	    }
    	}, 15000L); 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The TV input key is consumed on both key down and key up, so its default action never
        // runs.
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
    
    /**
     * Lets other classes choose the related-channel path for the next fetch that completes.
     */
    public static void setRelatedChannelItemClick(boolean value) {
    	relatedChannelItemClick = value;
    }
    
    /**
     * Switches the background to the new channel's backdrop and restarts the video with the fresh
     * URL; unlike overScan, it schedules no pause.
     */
    private void onRelatedChannelItemClick() {
    	if (channelStream != null) {
    		BackgroundManager.getInstance().init(playbackActivity);
    		BackgroundManager.getInstance().updateBackground(channelStream.channel.getBackdropUrl());
    	} else {
    		BackgroundManager.getInstance().init(playbackActivity);
    		BackgroundManager.getInstance().updateBackground(null);
    	}
    	mVideoView.setVideoPath(getVideoUrl());
        mVideoView.start();
    }

    /**
     * Interval ticker
     */
    private void startTimer() {
        // Needs the timer that initAd created.
        mCountDownTimer.start();

    }

    @Override
    public void onFragmentPlayPause(ChannelStream channel, int position, Boolean playPause) {

        // The stream is opened only to start it, so pause and resume keep its position
        if (mVideoView != null && getVideoUrl() != null
                && (position == 0 || mPlaybackState == PlaybackState.IDLE)) {
            mVideoView.setVideoPath(getVideoUrl());

        }

        // The first call (position 0, or state IDLE) only installs listeners and marks PLAYING;
        // onPrepared then starts the video. Later, with playPause true and state PAUSED at
        // position 12000, the view seeks to 12000 and starts. Any other combination, including
        // playPause true while already PLAYING, pauses.
        if (position == 0 || mPlaybackState == PlaybackState.IDLE) {
            setupCallbacks();
            mPlaybackState = PlaybackState.PLAYING;
            return;
        }
        if (playPause && mPlaybackState != PlaybackState.PLAYING) {
            mPlaybackState = PlaybackState.PLAYING;
            if (position > 0) {
                mVideoView.seekTo(position);
                mVideoView.start();
            }
        } else {
            mPlaybackState = PlaybackState.PAUSED;
            mVideoView.pause();
        }

    }

    @Override
    public void onFragmentFfwRwd(ChannelStream channel, int position) {

        // The path is reset on every seek. The view seeks and starts only while PLAYING with a
        // positive position; at position 0 while PLAYING, the prepared listener starts it from the
        // beginning.
        mVideoView.setVideoPath(getVideoUrl());
        Log.d(TAG, "seek current time: " + position);
        if (mPlaybackState == PlaybackState.PLAYING && position > 0) {
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }

}
