/*
 * Shows one program passed in the intent under "program": its backdrop, title and poster, plus a
 * ProgramDetailFragment. onCreate mutes TV sound unless picture-in-picture is running, then
 * cancels if the program is missing or calls initUI. initUI copies the program's title, type,
 * backdrop and poster URL, and a details URL built from the type and remote id, into public static
 * fields. Only then does it add the fragment, which is created without arguments. onDestroy tells
 * the shared BackgroundManager to tear down.
 */
package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.fragment.ProgramDetailFragment;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.pip.PIP;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.lib.androidtv.support.tvview.TvSurfaceViewHelper;

public class ProgramDetailActivity extends Activity {
	
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	Program program;

	TextView programName;
	
	ImageView programPosterView;
	
	
	LinearLayout fragmentContainer = null;
	/**
	 * Shared by all instances and overwritten by each initUI; this class assigns the poster URL,
	 * backdrop URL, title, type and DetailsUrl, and leaves the tag line and release year unset.
	 */
	public static String Main_Poster_Thumb_Url = null;
	public static String Main_Backdrop_Image_URL =null;
	public static String Program_TagLine =null;
	public static String Program_Type =null;
	public static String Program_Title =null;
	public static String Program_Release_Year =null;
	public static String DetailsUrl=null;
	private static final String PROGRAM_FRAGMENT_TAG = "programs_list";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_detail);
		
		// Sound is muted only while PIP.isRunning is false.
		if (!PIP.isRunning) {
            TvSurfaceViewHelper.getInstance(getApplicationContext()).muteSound();
        }
		program = (Program) getIntent().getSerializableExtra("program");
		
		// A missing program gives the caller RESULT_CANCELED, and the return keeps initUI from
		// dereferencing null.
		if(program == null) { 
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		initUI();
	}

	private void initUI() {
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.gallery_loading_image)
		.showImageOnFail(R.drawable.gallery_error_image)
		.showImageForEmptyUri(R.drawable.gallery_noimage_image)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();
		
		imageLoader = ImageLoader.getInstance();
		
		// Setting background
	    BackgroundManager.getInstance().init(this);
	    BackgroundManager.getInstance();
	    // Any background display still in progress is stopped before the new backdrop is
	    // requested.
	    BackgroundManager.stopCurrentDisplayTask();
        BackgroundManager.getInstance().updateBackground(program.getBackdropUrl());		
        Main_Backdrop_Image_URL= program.getBackdropUrl();
         
     
        programName = (TextView) findViewById(R.id.programName);
		// Stores the title in Program_Title and shows it in the same expression.
		programName.setText(Program_Title=program.getTitle());
		
		fragmentContainer = (LinearLayout) findViewById(R.id.programFragmentContainer);
		
		
		
		// getType must be non-null here; lowercasing makes the URL path below independent of the
		// type's case.
		Program_Type = program.getType().toLowerCase();
		
		// A program of type "Movie" with remote id 42 gives the path movie/42 on the listings
		// host, followed by the api_key query.
		DetailsUrl = "http://api.listings.example/"+Program_Type+"/"+program.getRemoteId()+"?api_key=API_KEY_PLACEHOLDER";
		
		Main_Poster_Thumb_Url = program.getPosterThumbUrl();
		programPosterView = (ImageView) findViewById(R.id.programImage);
		updatePosterImage(program.getPosterThumbUrl(), programPosterView);
		
		// Added after every static field above is set, so the fragment finds them filled in.
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.programFragmentContainer,
				new ProgramDetailFragment(), PROGRAM_FRAGMENT_TAG).commit();
	}
	

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Shuts down the shared background manager when this screen is destroyed.
		BackgroundManager.getInstance().onDestroy();
	}
	

	/**
	 * All listener callbacks are empty, so the result depends only on options; initUI must set
	 * imageLoader and options first.
	 */
	protected void updatePosterImage(String uri, ImageView imageView) {
		imageLoader.displayImage(uri, imageView, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The TV input key is consumed here and in onKeyUp, so its default action never runs;
		// other keys fall through to super.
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

}
