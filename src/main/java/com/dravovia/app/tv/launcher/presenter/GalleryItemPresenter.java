/*
 * Renders image URL strings as large 1200x600 ImageCardViews that are filled asynchronously by
 * Universal Image Loader. The loading, error and empty-URI placeholders come from app drawables.
 * The loader and display options are static and are rebuilt on every onCreateViewHolder.
 * getInstance hands out one shared presenter.
 */
package com.dravovia.app.tv.launcher.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;

/** A CardPresenter is used to generate Views and bind Objects to them on demand. 
 * It contains an ImageCardView*/

public class GalleryItemPresenter extends Presenter {

    private static Context mContext;
    /**
     * These hold only the last created card and the last bound URL, and they change with every
     * create and bind.
     */
    private ImageCardView galleryItem;
    private String imageUrl;
    private static GalleryItemPresenter instance = null;


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        transparentDrawable = new ColorDrawable(0);

        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1200x600 image takes 1.44 MB instead
        // of 2.88 MB. IN_SAMPLE_INT decodes at a reduced integer sample size, and only the disk
        // cache is used.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(parent.getContext().getResources().getDrawable(R.drawable.gallery_loading_image))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(parent.getResources().getDrawable(R.drawable.gallery_error_image))
                .showImageForEmptyUri(parent.getResources().getDrawable(R.drawable.gallery_noimage_image))
                .cacheInMemory(false)
                .build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader.getInstance returns the library singleton, so this setting also applies to
        // every other user of the loader.
        imageLoader.handleSlowNetwork(true);
        galleryItem = new ImageCardView(parent.getContext());
        galleryItem.setMainImage(parent.getResources().getDrawable(R.drawable.gallery_loading_image));
        galleryItem.setMainImageDimensions(1200, 600);
        galleryItem.setFocusable(true);
        galleryItem.setFocusableInTouchMode(true);
        // The info area shows only on the selected card, and transparent backgrounds leave the
        // framed image as the only visible part.
        galleryItem.setInfoVisibility(ImageCardView.CARD_REGION_VISIBLE_SELECTED);
        galleryItem.setInfoAreaBackgroundColor(0x00000000);
        galleryItem.setBackgroundColor(0x00000000);
        galleryItem.getMainImageView().
                setBackground(parent.getContext().getResources().getDrawable(android.R.drawable.dialog_holo_dark_frame));
        return new Presenter.ViewHolder(galleryItem);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Every item must be a String. A null item skips loading, and the card keeps whatever
        // image it already showed.
        imageUrl = (String) item;

        if (imageUrl != null) {
            updateCardViewImage(imageUrl, (ImageCardView) viewHolder.view);
        }

    }

    static ImageLoader imageLoader;
    static ColorDrawable transparentDrawable;
    static DisplayImageOptions options;

    protected void updateCardViewImage(String uri, final ImageCardView mCardView) {

        imageLoader.displayImage(uri, mCardView.getMainImageView(), options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    // On failure the loader itself shows the error drawable from options, so this
                    // listener adds nothing.
                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Drawable drawable = new BitmapDrawable(null, bitmap);
                        // The loaded bitmap replaces the loading placeholder set in
                        // onCreateViewHolder.
                        mCardView.setMainImage(drawable);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * The presenter is created on the first call, and every later call returns that same object.
     */
    public static GalleryItemPresenter getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new GalleryItemPresenter();
        return instance;
    }

}
