/*
 * Leanback browse screen that lists channels grouped by type, with one grid row and header per
 * distinct type. Channels come from the ChannelProvider singleton, which is initialized with the
 * activity first. Selecting a channel marks it in ChannelTilePresenter. Clicking one returns it to
 * the caller as the "channel" extra with RESULT_OK and finishes the activity.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends BrowseFragment {
	
	/**
	 * Returns each distinct type once, first letter upper-cased, in first-seen order: "news",
	 * "sports", "news" gives ["News", "Sports"]. An empty type string makes charAt(0) throw.
	 */
	private List<String> getCategories(ArrayList<Channel> channelList) {
		if (channelList == null) {
			return null;
		}
		List<String> categories = new ArrayList<String>();
		for (Channel channel : channelList) {
			String Type = channel.getType();
			Type = Character.toUpperCase(Type.charAt(0))
					+ Type.substring(1);
			// The check is case-sensitive, so "NEWS" and "news" become two categories. loadRows
			// matches case-insensitively, so both of those rows would list the same channels.
			if (!categories.contains(Type)) {
				categories.add(Type);
			}
		}
		return categories;
	}

	private void initEvents() {
		// The activity is captured now and used later by the click handler to set the result.
		final Activity activity = getActivity();
		setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
			@Override
			public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
									   RowPresenter.ViewHolder rowViewHolder, Row row) {
				if (item instanceof Channel) {
					Channel channel = (Channel) item;
					ChannelTilePresenter.setSelectedChannel(channel);
				}
			}
		});
		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
									  RowPresenter.ViewHolder rowViewHolder, Row row) {
				if (item instanceof Channel) {
					Channel channel = (Channel) item;

					Intent returnIntent = new Intent();
					returnIntent.putExtra("channel",channel);
					// The result is set before finish so that it reaches the caller.
					activity.setResult(Activity.RESULT_OK,returnIntent);
					activity.finish();
				}
			}
		});
	}
	
	private void initUI() {
		setTitle("Channels");
		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);
	}

	private void loadData() {
		ChannelProvider cp  = ChannelProvider.getInstance();
		cp.init(getActivity());

		loadRows(cp.getChannels());
	}

	private void loadRows(ArrayList<Channel> channelList) {
		ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new GridRowPresenter());
		ChannelTilePresenter cardPresenter = new ChannelTilePresenter();
		List<String> categories = getCategories(channelList);
		// A null or empty list returns before setAdapter, leaving the fragment with no adapter.
		if (categories == null || categories.isEmpty()) {
			return;
		}
		for (String category : categories) {
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
			for (Channel channel : channelList) {
				if (category.equalsIgnoreCase(channel.getType())) {
					listRowAdapter.add(channel);
				}
			}
			if (listRowAdapter.size() > 0) {
				// The header id is taken before the add, so the first row gets -1, the second 0,
				// and so on.
				HeaderItem header = new HeaderItem(rowsAdapter.size() - 1, category);
				rowsAdapter.add(new GridRow(header, listRowAdapter));
			}
		}
		setAdapter(rowsAdapter);
		// leanback 1.0 builds the rows fragment of an adapter set after onCreateView only on a
		// selection
		setSelectedPosition(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		

		super.onActivityCreated(savedInstanceState);

		// The data loads before the title, headers and listeners are set.
		loadData();
		initUI();
		initEvents();
	}
}
