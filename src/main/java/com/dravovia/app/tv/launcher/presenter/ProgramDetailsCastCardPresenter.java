/*
 * Shows a fixed cast list as a single scrolling ListView card. The list is handed to the adapter
 * in onCreateViewHolder, and onBindViewHolder ignores its item.
 */
package com.dravovia.app.tv.launcher.presenter;

import androidx.leanback.widget.Presenter;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.adapter.ProgramDetailsCastCardAdapter;
import com.dravovia.app.tv.launcher.model.ProgramCastDetail;

import java.util.ArrayList;

public class ProgramDetailsCastCardPresenter extends Presenter {

	/**
	 * The constructor replaces this empty list, and the field then refers to the caller's list
	 * object.
	 */
	private ArrayList<ProgramCastDetail> castList = new ArrayList<ProgramCastDetail>();

	/**
	 * These refer only to the most recently created list and adapter.
	 */
	ListView listView;
	ProgramDetailsCastCardAdapter adapter;
	
	public ProgramDetailsCastCardPresenter(ArrayList<ProgramCastDetail> castList) {
		this.castList = castList;
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		listView = new ListView(parent.getContext());
		listView.setPadding(50, 120, 60, 60);
		adapter = new ProgramDetailsCastCardAdapter(
				parent.getContext(),
				R.layout.detail_activity_castcard_listitem, castList);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackground(parent.getResources().getDrawable(
				R.drawable.detail_activity_cast_card));

		int cardWidth = parent.getResources().getInteger(
				R.integer.detail_activity_card_width);
		int cardHeight = parent.getResources().getInteger(
				R.integer.detail_activity_card_height);
		// The card takes its width and height from integer resources, and is 200 px shorter than
		// the configured card height.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				cardWidth, cardHeight - 200);
		listView.setLayoutParams(layoutParams);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		return new Presenter.ViewHolder(listView);
	}

	/**
	 * Binding does nothing; the content always comes from castList, whatever item is passed.
	 */
	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
		
	}
}
