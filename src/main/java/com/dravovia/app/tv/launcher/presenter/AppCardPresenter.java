/*
 * Renders App items as focusable TileView cards for Leanback rows. An app that has a banner gets
 * an image-only card. Any other app gets a card showing its label and icon with an info area
 * underneath.
 */
package com.dravovia.app.tv.launcher.presenter;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;

import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.widget.TileView;

/** A CardPresenter is used to generate Views and bind Objects to them on demand. 
 * It contains a TileView*/

public class AppCardPresenter extends Presenter {
	
	/**
	 * This is static, so each onCreateViewHolder overwrites it with the latest parent's context.
	 */
	private static Context mContext;
	 
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {}
 
    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder viewHolder) {}
    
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
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item)
    {
		// Every item must be an App; any other type fails this cast with a ClassCastException.
		App app = (App) item;
		
		((ViewHolder) viewHolder).update(app);
	}
    
    static class ViewHolder extends Presenter.ViewHolder
    {
    	private TileView mCardView;
    	
        public ViewHolder(View view) {
            super(view);
            mCardView = (TileView) view;
        }

        public TileView getCardView() {
            return mCardView;
        }

      
		/**
		 * The card type is set on every bind because a recycled TileView may still hold the layout
		 * of the app it showed before.
		 */
		protected void update(App app) {
			
			//app.hasBanner() check if the app has the banner icon property
			if (app.hasBanner()) {
				mCardView.setCardType(ImageCardView.CARD_TYPE_MAIN_ONLY);
				mCardView.setBannerImage(app.getBanner());
			} else {
				// autoColors runs only for the icon layout, after the title and icon have been
				// set.
				mCardView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
			
				mCardView.setTitleText(app.getLabel());
				mCardView.setIconImage(app.getIcon());
				mCardView.autoColors();
			}
		}
	}
}
