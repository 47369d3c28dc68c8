/*
 * Shows an image URL in a full-screen, untitled dialog and saves that URL as the stored default
 * background when the image is clicked. The choice goes through
 * BackgroundManager.setDefaultBackgroundUrl, which needs BackgroundManager.init to have set its
 * activity first.
 */
package com.dravovia.app.tv.launcher.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravovia.app.tv.PlayHub.R;

public class GalleryFullScreenImageManager {
	private static ImageLoader imageLoader;

	private static void initializeImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// Turns on the loader's slow-network handling each time before it is used for display.
		imageLoader.handleSlowNetwork(true);
	}

	public static void fullScreenImageDialog(
			final Context context, final String imageUrl) {
		final Dialog dialog	= new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.gallery_full_screen_image_manager);
		final ImageView dialogImage = (ImageView) dialog.findViewById(R.id.imageView1);
		dialogImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only saves the URL; the visible background changes on the next
				// default-background load.
				BackgroundManager.setDefaultBackgroundUrl(imageUrl);
				Toast.makeText(context, "Wallpaper is updated.", Toast.LENGTH_SHORT).show();
			}
		});
		// FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
		dialogImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Must come after setContentView so the window fills the screen instead of wrapping its
		// content.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initializeImageLoader();
		imageLoader.displayImage(imageUrl, dialogImage);
		dialog.show();
		Toast.makeText(context, "Click this image to set as Wallpaper.", Toast.LENGTH_SHORT).show();
	}
}
