/*
 * Builds the details-page image card: three stacked, rotated poster ImageViews filled by Universal
 * Image Loader, plus a click area that opens ProgramGalleryActivity with the gallery URL list. All
 * content is set up once in onCreateViewHolder from the lists passed to the constructor, and
 * onBindViewHolder ignores its item. The poster list, the three ImageViews, the display options
 * and the loader are static, so every instance shares them and the latest constructor call or view
 * creation replaces them. updatePosterImage relies on onCreateViewHolder having set options and
 * imageLoader first.
 */
package com.dravovia.app.tv.launcher.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.activity.ProgramGalleryActivity;

import java.util.ArrayList;

// 详情页面图片模块Presenter
public class ProgramDetailsImagesCardPresenter extends Presenter {

	/**
	 * The three-argument constructor sets this to a presenter built with the context-only
	 * constructor; getInstance returns it when set and otherwise returns a new presenter without
	 * storing it.
	 */
	private static ProgramDetailsImagesCardPresenter instance=null;
	private View view;
	private Context mContext;
	/**
	 * Static, so every presenter renders the poster list from the most recent constructor call.
	 */
	private static ArrayList<String> posterImagesUrlList;
	private ArrayList<String> galleryImagesUrlList;
	
	public ProgramDetailsImagesCardPresenter(ArrayList<String> posterImagesUrlList,ArrayList<String> galleryImagesUrlList,Context context){
		this.posterImagesUrlList=posterImagesUrlList;
		this.galleryImagesUrlList=galleryImagesUrlList;
		this.instance=new ProgramDetailsImagesCardPresenter(context);
		this.mContext=context;
	}
	public static ProgramDetailsImagesCardPresenter getInstance(Context context){
		return instance==null?new ProgramDetailsImagesCardPresenter(context):instance;
	}
	public ProgramDetailsImagesCardPresenter(Context context){
		
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent) {
		// Placeholder drawables cover the loading, failed and empty-URL cases; images are cached
		// on disk only, not in memory.
		ProgramDetailsImagesCardPresenter.options = new DisplayImageOptions.Builder()
																	.showImageOnLoading(
																			R.drawable.gallery_loading_image)
																	.showImageOnFail(
																			R.drawable.gallery_error_image)
																	.showImageForEmptyUri(
																			R.drawable.gallery_noimage_image)
																	.cacheInMemory(false).cacheOnDisk(true)
																	.build();

		ProgramDetailsImagesCardPresenter.imageLoader = ImageLoader .getInstance();
		ProgramDetailsImagesCardPresenter.imageLoader.handleSlowNetwork(true);

		LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//设置模块布局
		view = inflater.inflate(R.layout.detail_activity_images_card, null);
		ProgramDetailsImagesCardPresenter.lastImageView = (ImageView)view.findViewById(R.id.pictureCardImage1);
		ProgramDetailsImagesCardPresenter.centerImageView = (ImageView)view.findViewById(R.id.pictureCardImage2);
		ProgramDetailsImagesCardPresenter.frontImageView =  (ImageView)view.findViewById(R.id.pictureCardImage3);
		//设置模块点击事件，当用户点击图片时，跳转到相册展示页面
		FrameLayout fm = (FrameLayout)view.findViewById(R.id.imagesParent);
		fm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The intent is built from the parent's context but started with the constructor's
				// context; the gallery receives the URL list under the extra key "images".
				Intent intent = new Intent(parent.getContext(),ProgramGalleryActivity.class);
				intent.putExtra("images", galleryImagesUrlList);
				mContext.startActivity(intent);
			}
		});
		
		//不同图片设置不同的角度
		ProgramDetailsImagesCardPresenter.lastImageView.setRotation(10.0f);
		ProgramDetailsImagesCardPresenter.centerImageView.setRotation(-5.0f);
		
		//从更新,顺序为front,center,last
		if(posterImagesUrlList.size()>=3){
			// With three or more URLs, the first three go to the views in reverse (index 2 to
			// front, 1 to center, 0 to last), and any further URLs are not shown.
			updatePosterImage(posterImagesUrlList.get(2), frontImageView);
			updatePosterImage(posterImagesUrlList.get(1), centerImageView);
			updatePosterImage(posterImagesUrlList.get(0), lastImageView);
		}else if(posterImagesUrlList.size()==1||posterImagesUrlList.size()==2){
			// With one or two URLs, the first URL fills all three views, so a second URL is never
			// shown; with an empty list no load is started.
			updatePosterImage(posterImagesUrlList.get(0), lastImageView);
			updatePosterImage(posterImagesUrlList.get(0), centerImageView);
			updatePosterImage(posterImagesUrlList.get(0), frontImageView);
		}
		//设置模块大小
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				parent.getResources().getInteger(R.integer.detail_activity_card_width),
				parent.getResources().getInteger(R.integer.detail_activity_card_height));

		view.setLayoutParams(layoutParams);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		return new ViewHolder(view);
	}

	/**
	 * 更新图片内容
	 * @param url
	 * @param view
	 */
	protected void updatePosterImage(String url, ImageView view) {
		
		// Loading is asynchronous and every listener callback is empty, so a failure only shows
		// the fail drawable set in options.
		imageLoader.displayImage(url, view, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String uri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String uri, View view,FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
	}
	/**
	 * The item is ignored; each view holder shows the data captured at construction.
	 */
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		
	}
	
	static ImageView lastImageView;
	static ImageView centerImageView;
	static ImageView frontImageView;
	
	static DisplayImageOptions options ;
	static ImageLoader imageLoader;
}
