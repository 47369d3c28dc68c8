/*
 * Binds a list of cast members to rows showing each person's name, title and photo. Photos load
 * through the shared ImageLoader from a fixed base URL with the item's image path appended. A
 * single person placeholder drawable covers the loading, failure and empty-URI cases. The display
 * options and the loader are static, so every new adapter rebuilds the options that all instances
 * share.
 */
package com.dravovia.app.tv.launcher.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.ProgramCastDetail;

import java.util.ArrayList;

public class ProgramDetailsCastCardAdapter extends ArrayAdapter<ProgramCastDetail> {

	/**
	 * The constructor replaces this initial list with the same list it hands to the superclass, so
	 * getView indexes the adapter's own data.
	 */
	ArrayList<ProgramCastDetail> castList =new ArrayList<ProgramCastDetail>();
	Context context;
	/**
	 * Static: every construction overwrites these options for all adapters of this class.
	 */
	static DisplayImageOptions options;
	static ImageLoader imageLoader;
	
	public ProgramDetailsCastCardAdapter(Context context, int textViewResourceId, ArrayList<ProgramCastDetail> castList) {
		super(context, textViewResourceId, castList);

		this.context = context;
		this.castList = castList;

		// init image loader option
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.person_dummy)
		.showImageOnFail(R.drawable.person_dummy)
		.showImageForEmptyUri(R.drawable.person_dummy)
		.cacheInMemory(false).cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();
	}

	protected void updatePersonImage(String uri,final ImageView imageView){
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh Holder is made on each call and never stored on the view, so the three
		// findViewById lookups run on every bind.
		Holder holder = new Holder();

		// get item from list
		ProgramCastDetail castCardModel = castList.get(position);

		// A recycled row is reused as is; a new row is inflated only when none is supplied.
		if(convertView == null){
			// get layout inflater
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// inflate row
			convertView = vi.inflate(R.layout.detail_activity_castcard_listitem,null);
		}

		// setting data to the holder
		if(castCardModel != null){
			// for detail activity cast text view.
			holder.personImage = (ImageView) convertView.findViewById(R.id.castPersonImage);
			holder.personName = (TextView) convertView.findViewById(R.id.castPersonName);
			holder.personTitle = (TextView) convertView.findViewById(R.id.castPersonTitle);

			holder.personName.setText(castCardModel.getCastPersonName());
			holder.personTitle.setText(castCardModel.getCastPersonTitle());
			
			// updating person image link
			updatePersonImage("http://api.tvguide.example/" + castCardModel.getCastPersonImageUrl(),holder.personImage );
		}

		return convertView;
	}

	/**
	 * Groups the three views of one row for the duration of a single bind.
	 */
	private static class Holder {
		// cast view
		ImageView personImage;
		TextView personName;
		TextView personTitle;
	}
}
