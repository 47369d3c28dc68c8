/*
 * Leanback browse screen with headers turned off that shows one unlabeled row of program cards for
 * the channel passed to the constructor. The programs come from ProgramProvider, queried by the
 * channel's local id. Selecting a Program marks it in ProgramCardPresenter, changes the background
 * to its backdrop and stores that URL in a static field. onResume uses that field to restore the
 * backdrop when the screen comes back.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.RowsExtendedFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.widget.TextView;

import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.presenter.ProgramCardPresenter;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.util.BackgroundManager;

import java.util.ArrayList;

public class ChannelDetailFragment extends BrowseFragment {
	
	private static final String PROGRAM_FRAGMENT_TAG = "programs_list";
	private RowsExtendedFragment rowsExtendedFragment;
	/**
	 * Static, so it is shared by all instances and persists across fragment instances in the same
	 * process. It stays null until a program with a non-empty backdrop URL is selected.
	 */
	public static String LAST_SELECTED_BACK_DROP_IMAGE = null;
	private Channel channel;
	private ArrayObjectAdapter mRowsAdapter;
	private TextView channelName;
	
	
	public ChannelDetailFragment(Channel channel) {
		this.channel = channel;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs in onActivityCreated because loadCards needs getActivity() for the provider lookup.
		setupUIElements();
		setupEventListeners();
		loadCards(channel);
	}
	

	@Override
	public void onResume(){
		super.onResume();
		// The manager is bound to the current activity again before the update, since it may last
		// have been bound elsewhere.
		if(LAST_SELECTED_BACK_DROP_IMAGE != null){
			BackgroundManager.getInstance().init(getActivity());
			BackgroundManager.getInstance().updateBackground(LAST_SELECTED_BACK_DROP_IMAGE);
		}
	}

	

	/**
	 * Setup the user interface elements.
	 */
	private void setupUIElements() {
		setHeadersState(HEADERS_DISABLED);
		setHeadersTransitionOnBackEnabled(false);
	}

	private void setupEventListeners() {
		setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	

	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(
				Presenter.ViewHolder itemViewHolder,
				Object item,
				RowPresenter.ViewHolder rowViewHolder,
				Row row) {
			// Items other than Program leave uri null, so neither the background nor the stored
			// URL changes.
			String uri = null;
			if (item instanceof Program) {
				Program program = (Program) item;
				
				uri = program.getBackdropUrl();
				ProgramCardPresenter.setSelectedProgram(program);
			} 
			// A null or empty backdrop keeps the current background and the previously stored URL.
			if (uri != null && !uri.isEmpty()) {
				BackgroundManager backgroundManager = BackgroundManager.getInstance();
				backgroundManager.changeBackground(uri);
				LAST_SELECTED_BACK_DROP_IMAGE = uri; 
			}

		}
	}

	
	public void loadCards(Channel channel) {
		mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		ArrayObjectAdapter rowAdapter = null;
		ProgramCardPresenter cardPresenter = new ProgramCardPresenter();
		// field shown as the card sub heading
		cardPresenter.setSubHeadingField(2);
		rowAdapter = new ArrayObjectAdapter(cardPresenter);
		// The provider is queried by the string form of the id: local id 7 becomes "7".
		String channelId = Integer.toString(channel.getLocalId());
		ArrayList<Program> programs = ProgramProvider.getInstance(getActivity()).findAllByChannelId(channelId);
		rowAdapter.addAll(0,programs);
		// A null header gives the row no title, which matches the disabled headers.
		ListRow listRow = new ListRow(null, rowAdapter);
		mRowsAdapter.add(listRow);
		setAdapter(mRowsAdapter);
		// leanback 1.0 builds the rows fragment of an adapter set after onCreateView only on a
		// selection
		setSelectedPosition(0);
	}
	

}
