/*
 * Shows a program's overview text on the details page in a fixed-size, scrollable, focusable
 * TextView; the text is fixed when the presenter is constructed, and onBindViewHolder ignores its
 * item.
 */
package com.dravovia.app.tv.launcher.presenter;

import androidx.leanback.widget.Presenter;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravovia.app.tv.PlayHub.R;

// 详情页面简介模块Presenter
public class ProgramDetailsOverviewCardPresenter extends Presenter {
	
	private String overviewString="";
	private TextView view;
	private TextView overviewTextView;
	//初始化详情介绍内容
	public ProgramDetailsOverviewCardPresenter(String overviewString){
		this.overviewString=overviewString;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent) {
		//初始化模块布局
		view = new TextView(parent.getContext());
		// Height is the shared card height minus 200 pixels, so this card is shorter than the
		// image card, which uses the full value.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				parent.getResources().getInteger(R.integer.detail_activity_card_width),
				parent.getResources().getInteger(R.integer.detail_activity_card_height)-200);

		view.setLayoutParams(layoutParams);
		view.setBackground(parent.getContext().getResources().getDrawable(R.drawable.detail_activity_overview_card));
		view.setPadding(50, 120, 60, 60);
		// ScrollingMovementMethod lets text longer than the box scroll once the view has focus.
		view.setMovementMethod(new ScrollingMovementMethod());		
		view.setFocusable(true); 
		view.setFocusableInTouchMode(true);
		view.setText(overviewString);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, Object item) {
		
	}

	@Override
	public void onUnbindViewHolder(ViewHolder viewHolder) {
		
	}

}
