/*
 * Shows one channel passed in the launching intent under "channel": its name, its type as a tag
 * line, its banner image, its backdrop and a hosted ChannelDetailFragment. onCreate mutes TV sound
 * unless picture-in-picture is running, then reads the channel and either cancels or calls initUI.
 * initUI first stores the image options and loader that updateChannelImage needs. It then queries
 * ProgramProvider for the channel's programs, only to decide whether the "no detail" text is
 * shown. Both key handlers consume the TV input key.
 */
package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.leanback.app.RowsExtendedFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.fragment.ChannelDetailFragment;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.pip.PIP;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.lib.androidtv.support.tvview.TvSurfaceViewHelper;

import java.util.ArrayList;

public class ChannelDetailActivity extends Activity {

	/**
	 * Set from the intent in onCreate; initUI runs only after the null check, so every use there
	 * sees a non-null channel.
	 */
	private Channel channel;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RowsExtendedFragment rowsExtendedFragment;
	private TextView channelName;
	private TextView channelTagLine;
	private TextView channelTextviewNoDetail;
	private ImageView channelImage;
	/**
	 * Tag under which the fragment is registered in the container.
	 */
	private static final String PROGRAM_FRAGMENT_TAG = "programs_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_detail);

		// While PIP.isRunning is set the sound is left as it is; otherwise it is muted through the
		// shared helper.
		if (!PIP.isRunning) {
			TvSurfaceViewHelper.getInstance(getApplicationContext())
					.muteSound();
		}
		channel = (Channel) getIntent().getSerializableExtra("channel");

		// Without a channel nothing can be shown: the caller gets RESULT_CANCELED, and the return
		// keeps initUI from dereferencing null.
		if (channel == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		initUI();
	}

	private void initUI() {
		// Shows placeholder drawables while loading, on failure and for a null or empty URI, and
		// caches on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gallery_loading_image)
				.showImageOnFail(R.drawable.gallery_error_image)
				.showImageForEmptyUri(R.drawable.gallery_noimage_image)
				.cacheInMemory(false).cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();

		channelName = (TextView) findViewById(R.id.channelName);
		channelName.setText(channel.getName());

		channelTagLine = (TextView) findViewById(R.id.channelTagLine);
		channelTagLine.setText(channel.getType());

		channelImage = (ImageView) findViewById(R.id.channelImage);
		updateChannelImage(channel.getBannerUrl(), channelImage);

		// Setting background
	    BackgroundManager.getInstance().init(this);
        if (channel.getBackdropUrl() != null) {
        	BackgroundManager.getInstance().updateBackground(channel.getBackdropUrl());
        }
		// Programs are looked up by the channel's local id as text, so local id 7 becomes "7".
		String id = Integer.toString(channel.getLocalId());
		ArrayList<Program> programs = ProgramProvider.getInstance(this)
				.findAllByChannelId(id);
		// An empty list only reveals the "no detail" view; the fragment below is still added.
		if (programs.size() < 1) {

			channelTextviewNoDetail = (TextView) findViewById(R.id.channel_textview_no_detail);
			channelTextviewNoDetail.setVisibility(View.VISIBLE);

		}
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.channelFragmentContainer,
						new ChannelDetailFragment(channel), PROGRAM_FRAGMENT_TAG).commit();
		

	}

	/**
	 * All listener callbacks are empty, so the result depends only on options; initUI must set
	 * imageLoader and options before this is called.
	 */
	protected void updateChannelImage(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// KEYCODE_TV_INPUT is reported as handled and never reaches super, so its default action
		// is suppressed; every other key gets the default handling.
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
		// The key-up event is consumed as well, so neither half of a TV input press reaches the
		// default handling.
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
