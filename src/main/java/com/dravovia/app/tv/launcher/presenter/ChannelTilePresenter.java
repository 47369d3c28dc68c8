/*
 * Renders Channel items, and ChannelStream items unwrapped to their channel, as TileViews titled
 * with the channel name. Universal Image Loader loads the banner asynchronously. The tile shows
 * title-only while loading or after a failure, and becomes image-only once the bitmap arrives. Key
 * presses on any tile go to a channel-level listener, paired with the static selectedChannel
 * rather than the tile's own channel. That selection, the context and the ViewHolder's loader and
 * options are static, so they are shared by every presenter and holder.
 */
package com.dravovia.app.tv.launcher.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterExtended;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.widget.TileView;

public class ChannelTilePresenter extends PresenterExtended {

    private static Context mContext;
    private Channel channel;
    /**
     * This is shared across all instances. It is set from outside through setSelectedChannel and
     * read only by the key listener.
     */
    private static Channel selectedChannel;

    public static void setSelectedChannel(Channel selectedChannel) {
        ChannelTilePresenter.selectedChannel = selectedChannel;
    }


    /**
     * One listener serves every tile of this presenter. It returns false, leaving the key
     * unconsumed, when no channel listener is registered.
     */
    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return (ChannelTilePresenter.getOnKeyListenerForChannel() != null &&
                    ChannelTilePresenter.getOnKeyListenerForChannel().onKey(selectedChannel, view, keyCode, event));
        }
    };


    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        mContext = parent.getContext();

        TileView cardView = new TileView(mContext);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setBackground(parent.getContext().getResources().getDrawable(android.R.drawable.dialog_holo_dark_frame));

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        if (item instanceof Channel) {
            // This holds only the most recently bound channel and is overwritten on each bind.
            channel = (Channel) item;
        } else if (item instanceof ChannelStream) {
            ChannelStream channelStream = (ChannelStream) item;
            channel = channelStream.channel;

        } else {
            // Items of any other type leave the tile's content and key listener unchanged.
            return;
        }
        ((ViewHolder) viewHolder).update(channel);
        ((ViewHolder) viewHolder).mTileView.setOnKeyListener(onKeyListener);
    }

    static class ViewHolder extends Presenter.ViewHolder {
        /**
         * These statics are reassigned in every ViewHolder constructor, so all holders share the
         * values built by the last one.
         */
        static ImageLoader imageLoader;
        private TileView mTileView;
        static ColorDrawable transparentDrawable;
        static DisplayImageOptions options;


        public ViewHolder(View view) {
            super(view);
            mTileView = (TileView) view;
            // This allows channel names to wrap instead of being cut to one line.
            mTileView.setTitleSingleLine(false);
            transparentDrawable = new ColorDrawable(0);

            // The transparent placeholders keep the tile blank while loading, on failure and for
            // an empty URI. Images are cached on disk only, not in memory.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageOnFail(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();

            imageLoader = ImageLoader.getInstance();

        }

        public TileView getCardView() {
            return mTileView;
        }

        protected void update(Channel channel) {
            if (channel != null) {
                mTileView.setTitleText(channel.getName());
                // This clears any icon left on a recycled tile from an earlier bind.
                mTileView.setIconImage(null);
                // getBannerUrl() must not return null. An empty URL skips loading and makes the
                // tile title-only.
                if (!channel.getBannerUrl().equals("")) {
                    updateCardViewImage(channel.getBannerUrl(), mTileView);
                } else {
                    // With no banner URL the tile stays title-only, and any banner from a previous
                    // channel is cleared.
                    mTileView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
                    mTileView.setBannerImage(null);
                }
            }
        }

        protected void updateCardViewImage(String uri, final TileView mImageTileView) {

            imageLoader.displayImage(uri, mImageTileView.getBannerImageView(), options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The title stays visible while the banner is loading.
                            mImageTileView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
                            mImageTileView.setIconImage(null);


                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // A failed load leaves the tile in the title-only layout.
                            mImageTileView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
                            mImageTileView.setIconImage(null);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The bitmap is wrapped with the view's resources so the drawable is
                            // scaled for the screen density.
                            Drawable drawable = new BitmapDrawable(mImageTileView.getContext().getResources(), bitmap);
                            // The tile switches to image-only only when a bitmap has actually
                            // arrived.
                            mImageTileView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);

                            mImageTileView.setBannerImage(drawable);
                            mImageTileView.autoColors();
                        }

                        // On cancellation the tile keeps the layout that onLoadingStarted set.
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }


    }


}
