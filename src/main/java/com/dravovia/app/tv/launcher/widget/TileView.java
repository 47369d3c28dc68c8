/*
 * Renders a Leanback card that shows either a single banner image or an icon with a title, chosen
 * by the card type, over a background that starts as a random color. setCardType switches which
 * part is visible. autoColors can later recolor the background and title from the palette of the
 * visible image. Images set through setIconImage or setBannerImage fade in, while a null drawable
 * hides the image instead.
 */
package com.dravovia.app.tv.launcher.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.BaseCardView;
import androidx.palette.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.util.Utils;

public class TileView extends BaseCardView {
	public static final int	CARD_TYPE_BANNER	= 0;	// 仅有海报图片
	public static final int	CARD_TYPE_ICON		= 1;	// 除海报图片外还有图标等信息
	/**
	 * Exclusive upper bound, so setCardType accepts types 0 through 3.
	 */
	private static final int	CARD_TYPE_INVALID	= 4;

	private static final String	TAG	= "TileView";

	private LinearLayout	mLayout;

	private LinearLayout	mIconLayout;
	private ImageView		mIconImage;
	private TextView		mTitleText;

	private ImageView		mBannerImage;

	private int				mCardType	= CARD_TYPE_ICON;

	@SuppressLint("NewApi")
	public TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View v = LayoutInflater.from(context).inflate(R.layout.tile, this);
		mLayout = (LinearLayout) v.findViewById(R.id.tile_layout);
		mIconLayout = (LinearLayout) v.findViewById(R.id.tile_icon_layout);
		mIconImage = (ImageView) v.findViewById(R.id.tile_icon_image);
		mBannerImage = (ImageView) v.findViewById(R.id.tile_banner_image);
		mTitleText = (TextView) v.findViewById(R.id.tile_title);

		// The random color stays until autoColors finds a dark vibrant swatch.
		int color = Utils.randomColor(context);
		mLayout.setBackgroundColor(color);
	}

	public TileView(Context context) {
		this(context, null);
	}

	public TileView(Context context, AttributeSet attrs) {
		// Uses R.attr.imageCardViewStyle as defStyle, so the card takes its defaults from that
		// theme attribute.
		this(context, attrs, R.attr.imageCardViewStyle);
	}

	public LinearLayout getLayout() {
		return mLayout;
	}

	final public ImageView getIconImageView() {
		return mIconImage;
	}

	final public ImageView getBannerImageView() {
		return mBannerImage;
	}

	public void autoColors() {
		// Samples whichever image the current type shows; with no drawable on it, nothing changes.
		ImageView v = (mCardType == CARD_TYPE_BANNER ? mBannerImage : mIconImage);
		if (v.getDrawable() != null) {
			Bitmap bitmap = Utils.drawableToBitmap(v.getDrawable());
			if (bitmap != null) {
				// The palette is generated asynchronously and applied in the callback. With no
				// dark vibrant swatch, the tile keeps its current colors.
				Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
					public void onGenerated(Palette palette) {
						Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
						if (vibrant != null) {
							mLayout.setBackgroundColor(vibrant.getRgb());
							mTitleText.setTextColor(vibrant.getTitleTextColor());
						}
					}
				});
			}
		}
	}

	public void setIconImage(Drawable drawable) {
		setImage(mIconImage, drawable, true);
	}

	public void setBannerImage(Drawable drawable) {
		setImage(mBannerImage, drawable, true);
	}

	public void setImage(ImageView image, Drawable drawable, boolean fade) {
		if (image != null) {
			image.setImageDrawable(drawable);
			// A null drawable hides the view and undoes any partial fade, so a later image starts
			// from full opacity.
			if (drawable == null) {
				image.animate().cancel();
				image.setAlpha(1f);
				image.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				if (fade) {
					fadeIn(image);
				} else {
					image.animate().cancel();
					image.setAlpha(1f);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see androidx.leanback.widget.BaseCardView#setCardType(int)
	 */
	@Override
	public void setCardType(int type) {
		// Passing the current type changes nothing and requests no layout.
		if (mCardType != type) {
			if (type >= 0 && type < CARD_TYPE_INVALID) {
				mCardType = type;

				// Banner shows only the poster image; every other accepted type shows the icon
				// layout instead.
				if (mCardType == CARD_TYPE_BANNER) {
					mBannerImage.setVisibility(View.VISIBLE);
					mIconLayout.setVisibility(View.GONE);
				} else {
					mBannerImage.setVisibility(View.GONE);
					mIconLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Out-of-range values are logged and stored as CARD_TYPE_BANNER.
				Log.e(TAG, "Invalid card type specified: " + type + ". Defaulting to type " + "CARD_TYPE_MAIN_ONLY.");
				mCardType = CARD_TYPE_BANNER;
			}

			requestLayout();
		}
	}

	@Override
	public int getCardType() {
		return mCardType;
	}

	public Drawable getIconImage() {
		return mIconImage == null ? null : mIconImage.getDrawable();
	}

	public Drawable getBannerImage() {
		return mBannerImage == null ? null : mBannerImage.getDrawable();
	}

	public void setTitleText(CharSequence text) {
		if (mTitleText != null)
			mTitleText.setText(text);
	}

	public CharSequence getTitleText() {
		return mTitleText == null ? null : mTitleText.getText();
	}

	private void fadeIn(View v) {
		// Fade in the image when it is bound.
		v.setAlpha(0f);
		// Animates from 0 to full opacity over the platform's short animation duration.
		v.animate().alpha(1f).setDuration(
				v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
	}

	@Override
	public boolean hasOverlappingRendering() {
		// Returning false lets the framework apply the fade's alpha without an offscreen layer.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops a pending icon fade so that a detached tile is not left semi-transparent when
		// reused.
		mIconImage.animate().cancel();
		mIconImage.setAlpha(1f);
		super.onDetachedFromWindow();
	}

	public void setTitleSingleLine(boolean singleLine) {
		mTitleText.setSingleLine(singleLine);
	}
}
