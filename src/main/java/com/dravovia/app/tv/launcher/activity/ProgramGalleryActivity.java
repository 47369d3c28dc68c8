/*
 * Shows an image gallery for a program whose image URLs arrive in the "images" string-list extra,
 * and closes with RESULT_CANCELED when that extra is absent. Otherwise initUI fills the header
 * from static fields of ProgramDetailActivity, asks the BackgroundManager singleton for the
 * backdrop, and loads the poster through the shared ImageLoader. It then shows either a "no image"
 * text or a ProgramGalleryFragment built from the list. The TV input key is consumed, and the
 * background manager is released in onDestroy.
 */
package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.dravovia.app.tv.launcher.fragment.ProgramGalleryFragment;
import com.dravovia.app.tv.launcher.util.BackgroundManager;

import java.util.ArrayList;

public class ProgramGalleryActivity extends Activity {

	/**
	 * Tag under which the gallery fragment is registered in the replace transaction, so it can be
	 * looked up by tag later.
	 */
	private static final String PROGRAM_GALLERY_FRAGMENT_TAG = "Program_Gallery_Fragment";	
	private static final String PROGRAM_GALLERY_ERROR_FRAGMENT_TAG = "Program_Gallery_Error_Fragment";	
	TextView programName;
	TextView programReleaseYearView;
	TextView programTagLineView;
	TextView programNoImageTextView;
	LinearLayout fragmentContainer = null;
	ImageLoader imageLoader; 
	DisplayImageOptions options;
	ImageView programPosterView;
	/**
	 * URL list from the intent; onCreate stops before initUI when it is null, so initUI can rely
	 * on it being non-null.
	 */
	ArrayList<String> imagesArray;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_program_gallery);

        // get intent object
		Intent intent = getIntent();

		// Receiving Data
		imagesArray = intent.getStringArrayListExtra("images");

		// validate array
		if(imagesArray == null){
			// Returning right after finish keeps initUI from running, since initUI would call
			// size() on the null list.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		initUI();

	}
	
	
	/**
	 * The options and the loader are set first because updatePosterImage, called further down,
	 * reads both fields.
	 */
	private void initUI(){
		// init image loader option
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.gallery_loading_image)
		.showImageOnFail(R.drawable.gallery_error_image)
		.showImageForEmptyUri(R.drawable.gallery_noimage_image)
		.cacheInMemory(false).cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();

		
		// The manager is bound to this activity before its current display task is stopped and the
		// backdrop is requested; the calls run in that order.
		BackgroundManager.getInstance().init(this);
		BackgroundManager.getInstance().stopCurrentDisplayTask();
		// updating background image.
		BackgroundManager.getInstance().updateBackground(ProgramDetailActivity.Main_Backdrop_Image_URL);
			
		// updating program name
		programName = (TextView) findViewById(R.id.programName);
		programName.setText(ProgramDetailActivity.Program_Title);

		
		// updating program release year
		programReleaseYearView = (TextView) findViewById(R.id.programReleaseYear);
		programReleaseYearView.setText(ProgramDetailActivity.Program_Release_Year);
	

		// updating program Tag line
		programTagLineView = (TextView) findViewById(R.id.programTagLine);
		programTagLineView.setText(ProgramDetailActivity.Program_TagLine);
		
	

		// get element handle
		fragmentContainer = (LinearLayout) findViewById(R.id.programFragmentContainer);


		programPosterView = (ImageView) findViewById(R.id.programImage);
		// The poster shows the loading drawable while loading, the error drawable on failure and
		// the no-image drawable for an empty URI. It is cached on disk but not in memory.
		updatePosterImage(ProgramDetailActivity.Main_Poster_Thumb_Url, programPosterView);
	
		
		 // Zero or one URL shows the message instead of the gallery: one URL shows the text, and
		 // two URLs build the fragment, which replace() puts in place of any fragment already in
		 // the container.
		 if(imagesArray.size() <= 1){
			 // show no image message
			 programNoImageTextView = (TextView) findViewById(R.id.gallery_textview_no_image);	 
			 programNoImageTextView.setVisibility(View.VISIBLE);

		 }
		 else{
		// instantiate program gallery fragment.
		getFragmentManager()
        .beginTransaction().replace(R.id.programGalleryFragmentContainer,
           new ProgramGalleryFragment(imagesArray),PROGRAM_GALLERY_FRAGMENT_TAG)
           .commit();

		 }

	}
	
	
	@Override
	public void onDestroy() {  
	    super.onDestroy();  
	    // release background manager
	    BackgroundManager.getInstance().onDestroy();
	}

	
	
	

	/**
	 * All four listener callbacks are empty, so placeholders and caching come only from the
	 * options built in initUI.
	 */
	protected void updatePosterImage(String uri,final ImageView imageView){
		imageLoader.displayImage(uri, imageView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
		
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for KEYCODE_TV_INPUT here and in onKeyUp consumes both halves of that key
		// press; every other key falls through to Activity's default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_TV_INPUT:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_TV_INPUT:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

}
