/*
 * Screen for assigning channel numbers to analog TV streams, in one of two modes chosen from the
 * launching intent. Channel manager mode shows a grid of ChannelStream tiles with Add, Save and
 * Delete. Single bind mode hides the grid and binds only the channel passed in, with Save and
 * Cancel. onResume rebuilds everything each time: it sets the layout, loads channels and streams,
 * sorts them into streamMap, builds the grid fragment, picks the mode and wires events, in that
 * order. The toolbar holds the number being edited; the stored display number is one less than
 * that number.
 */
package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;
import com.dravovia.app.tv.launcher.widget.TvToolbar;
import com.dravovia.lib.androidtv.support.TvContract;
import com.dravovia.lib.androidtv.support.tvview.TvSurfaceViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AtvChannelManagerActivity extends Activity {
	/**
	 * Static and shared across instances; both are set in initObjects, which has to run before
	 * updateBannerImage uses them.
	 */
	static ImageLoader imageLoader;
	static DisplayImageOptions options;
	private static final int CHANNEL_MANAGER_MODE = 0;
	private static final int SINGLE_BIND_MODE = 1;
	/**
	 * Set by Save; onResume resets it, so it covers one visit of the screen.
	 */
	private static boolean saveButtonPressed = false;
	private static final String TOGGLE_PIP_STOP = "com.dravovia.tv.TOGGLE_PIP";

	/**
	 * Either CHANNEL_MANAGER_MODE or SINGLE_BIND_MODE; only setMode changes it.
	 */
	int mode = CHANNEL_MANAGER_MODE;
	private ChannelStream currentStream;
	private AlertDialog deleteDialog;
	private static final String CHANNEL_LIST_FRAGMENT_TAG = "channel_list";
	private static final int CHANNEL_SELECT_REQUEST_ID = 12;
	private ArrayList<Channel> channels;
	/**
	 * The stream that was current when the selection moved away from an unsaved toolbar edit; the
	 * save dialog's Yes button saves it.
	 */
	private ChannelStream tempStream;
	private ArrayList<Stream> atv_streams;

	/**
	 * Keyed by channel local id, so each channel has at most one tile. Insertion order is the grid
	 * order, since refreshUI copies the values in order.
	 */
	private Map<Integer, ChannelStream> streamMap = new LinkedHashMap<Integer, ChannelStream>();
	private ArrayObjectAdapter gridAdapter;
	private Button addChannelBtn;
	private AlertDialog saveDialog;
	private TvToolbar toolbar;
	private BrowseFragment browseFragment;

	/**
	 * The toolbar number captured before a save. Stored display numbers are this minus one, so
	 * toolbar 5 is stored as 4.
	 */
	private int tempChannelNum;

	private ImageView singleBindModeChannelImage;
	private RelativeLayout singleBindModeContent;
	private TextView singleBindModeDesc;
	/**
	 * The %s is replaced with the bound channel's name in setMode.
	 */
	private String single_bind_desc = "Please set the channel number where %s is tuned, then press Save.";
	private Channel bindChannel;

	/***
	 * Method to set mode of the activity
	 * 
	 * @param mode
	 */
	private void setMode(int mode) {
		// Each call rebinds both toolbar buttons, so Save and the second button act according to
		// the mode just set.
		if (mode == CHANNEL_MANAGER_MODE) {
			this.mode = CHANNEL_MANAGER_MODE;
			addChannelBtn.setVisibility(View.VISIBLE);
			singleBindModeContent.setVisibility(View.GONE);
			// The fragment is shown only when hidden, so a transaction is committed only when the
			// visibility actually changes.
			if (browseFragment.isHidden())
				getFragmentManager().beginTransaction()
						.show(browseFragment)
						.commit();
			if (toolbar != null) {
				toolbar.setPositiveButton("Save",
						new TvToolbar.OnClickListener() {

							@Override
							public void onClick() {
								save();
								// This flag stops onPause from muting the sound after a save on
								// this visit.
								saveButtonPressed = true;
								// The grid is rebuilt so a stream that was just inserted or
								// renumbered shows in its new place.
								refreshUI();

							}
						});
				toolbar.setNegativeButton("Delete",
						new TvToolbar.OnClickListener() {

							@Override
							public void onClick() {
								getDeleteDialog().show();
							}
						});
			}
		} else if (mode == SINGLE_BIND_MODE) {
			this.mode = SINGLE_BIND_MODE;
			addChannelBtn.setVisibility(View.GONE);
			singleBindModeContent.setVisibility(View.VISIBLE);
			// bindChannel is set by onResume before this mode is chosen, so it is non-null here.
			singleBindModeDesc.setText(String.format(single_bind_desc,
					bindChannel.getName()));
			updateBannerImage(bindChannel.getBannerUrl(),
					singleBindModeChannelImage);
			if (!browseFragment.isHidden())
				getFragmentManager().beginTransaction()
						.hide(browseFragment)
						.commit();
			if (toolbar != null) {
				toolbar.setPositiveButton("Save",
						new TvToolbar.OnClickListener() {

							@Override
							public void onClick() {
								save();
								saveButtonPressed = true;
								// After saving in single bind mode the picture goes back to full
								// scale; the activity stays open.
								TvSurfaceViewHelper.getInstance(
										getApplicationContext())
										.setFullScale();
							}
						});
				toolbar.setNegativeButton("Cancel",
						new TvToolbar.OnClickListener() {

							@Override
							public void onClick() {
								// Cancel reports RESULT_CANCELED to the caller and closes without
								// saving.
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						});
			}
		}
	}

	protected void updateBannerImage(String uri, ImageView bannerImage) {
		// The listener callbacks do nothing; the options supply the loading, failure and empty-URI
		// placeholder images.
		imageLoader.displayImage(uri, bannerImage, options,
				new ImageLoadingListener() {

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

	private void save() {
		// saveStream and updateStream read tempChannelNum rather than the toolbar, so the number
		// has to be captured first.
		tempChannelNum = toolbar.getChannel();
		saveStream(currentStream);
		toolbar.setChannel(tempChannelNum, true);

	}

	private void addChannelToGrid(Channel channel) {
		int id = channel.getLocalId();
		// A channel already in the map is ignored, so adding it twice leaves the grid unchanged.
		if (streamMap.get(id) == null) {
			// The map is copied, cleared, given the new entry and refilled, so the new channel
			// comes first. For example, keys {7, 3} plus 9 become {9, 7, 3}.
			Map<Integer, ChannelStream> tempStreamMap = new LinkedHashMap<Integer, ChannelStream>();
			tempStreamMap.putAll(streamMap);
			streamMap.clear();
			streamMap.put(id, new ChannelStream(id, new Stream(), channel));
			streamMap.putAll(tempStreamMap);
			// The key joins the unsaved stream to its channel when the grid is rebuilt
			streamMap.get(id).stream.setNetworkAffiliation(channel.getKey());
			// The new stream joins the list but is not written to the provider until it is saved.
			atv_streams.add(streamMap.get(id).stream);
			refreshUI();
		}

	}

	/**
	 * Removes the current stream from the provider, the map and the list. Any exception, including
	 * one from a null currentStream, is printed and swallowed.
	 */
	private void deleteStream() {
		try {
			int id = currentStream.stream.getId();
			StreamProvider.getInstance(this).delete(id);
			streamMap.remove(currentStream.channel.getLocalId());
			atv_streams.remove(currentStream.stream);
			currentStream = null;
			refreshUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear search by key; it returns null when channels is null or no channel matches.
	 */
	private Channel getChannel(String key) {
		if (channels != null) {
			for (Channel channel : channels) {
				if (channel.getKey().equals(key)) {
					return channel;
				}
			}
		}
		return null;
	}

	private AlertDialog getDeleteDialog() {
		// The dialog is built once on first use and reused after that.
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.atv_channel_manager_delete_dialog_message)
					.setTitle(R.string.atv_channel_manager_delete_dialog_title)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteStream();
					gridAdapter.remove(currentStream);
				}
			}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteDialog.cancel();
						}
					});

			deleteDialog = builder.create();
		}
		return deleteDialog;
	}

	private AlertDialog getSaveDialog() {
		if (saveDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.atv_channel_manager_save_dialog_message)
					.setTitle(R.string.atv_channel_manager_save_dialog_title)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// tempStream was stashed by onChangeChannel; clearing it
									// afterward makes a later Yes do nothing.
									if (tempStream != null) {
										// if already existed update stream else
										// insert a new stream
										saveStream(tempStream);
										tempStream = null;
									}
								}
							})

					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									saveDialog.cancel();
								}
							});

			saveDialog = builder.create();
		}
		return saveDialog;
	}

	private void initEvents() {
		if (addChannelBtn != null) {
			final Activity activity = this;
			addChannelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen channel comes back through onActivityResult under
					// CHANNEL_SELECT_REQUEST_ID.
					Intent intent = new Intent(activity, ChannelListActivity.class);
					startActivityForResult(intent, CHANNEL_SELECT_REQUEST_ID);

				}
			});
		}

		if (browseFragment != null)
			browseFragment
					.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {

						@Override
						public void onItemSelected(Presenter.ViewHolder itemViewHolder,
								Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
							// Only ChannelStream tiles change the current stream and the tile
							// presenter's selected channel.
							if (item instanceof ChannelStream) {
								onChangeChannel((ChannelStream) item);
								ChannelTilePresenter
										.setSelectedChannel(((ChannelStream) item).channel);

							}
						}
					});
		final Activity activity = this;

		// add listener for the toolbar events
		toolbar.setOnChannelChangeListener(new TvToolbar.OnChannelChangeListener() {

			@Override
			public void OnChannelChange(int channelNum) {
				// Every toolbar number change tunes the surface to that number at once, before any
				// save.
				TvSurfaceViewHelper.getInstance(activity).tune(channelNum);

			}
		});
	}

	/**
	 * Method to initialize fragment object
	 */

	void initFragment() {
		// The adapter must exist before refreshUI fills it from streamMap, which initObjects has
		// already filled.
		gridAdapter = new ArrayObjectAdapter(new ChannelTilePresenter());
		refreshUI();
		final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(
				new GridRowPresenter());
		// All tiles go in a single GridRow with no header; headers are disabled as well.
		rowsAdapter.add(new GridRow(null, gridAdapter));
		browseFragment = new BrowseFragment();
		browseFragment.setHeadersState(BrowseFragment.HEADERS_DISABLED);
		browseFragment.setAdapter(rowsAdapter);
		// The fragment is replaced under its tag, so each resume swaps in a freshly built grid.
		getFragmentManager().beginTransaction()
				.replace(R.id.channel_manager_mode_content, browseFragment,
						CHANNEL_LIST_FRAGMENT_TAG)
				.commit();
	}

	void initObjects() {

		// Images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gallery_loading_image)
				.showImageOnFail(R.drawable.gallery_error_image)
				.showImageForEmptyUri(R.drawable.gallery_noimage_image)
				.cacheInMemory(false).cacheOnDisk(true).build();

		imageLoader = ImageLoader.getInstance();
		// Channels have to be loaded before sortchannelList, which matches each stream to a
		// channel by key.
		channels = ChannelProvider.getInstance(this).getChannels();
		atv_streams = StreamProvider.getInstance(this).getATVStreams();
		// The toolbar starts at the number currently tuned on the surface.
		toolbar.setChannel(TvSurfaceViewHelper.getInstance(getApplicationContext())
				.getCurrentChannelNumber(), true);
		sortchannelList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// receiving selected channel from channel list activity
		if (requestCode == CHANNEL_SELECT_REQUEST_ID && resultCode == RESULT_OK) {
			// The chosen channel comes back as a serializable "channel" extra; without it nothing
			// is added.
			Channel channel = (Channel) data.getSerializableExtra("channel");
			if (channel != null)
				addChannelToGrid(channel);
		}
	}

	private void onChangeChannel(final ChannelStream channelStream) {
		// With unsaved edits, the old stream and number are stashed and the dialog asks whether to
		// save them. The selection still moves right away, whatever the answer.
		if (toolbar.isDirty()) {
			tempStream = currentStream;
			tempChannelNum = toolbar.getChannel();
			// show save/discard dialog
			getSaveDialog().show();
		}
		currentStream = channelStream;
		// The toolbar shows the stored number plus one, the inverse of saving: stored 4 shows as
		// 5.
		toolbar.setChannel(channelStream.stream.getDisplayNumber() + 1, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		boolean consumed = true;
		switch (keyCode) {
		// The TV input key is always consumed here and never reaches the toolbar or the base
		// class.
		case KeyEvent.KEYCODE_TV_INPUT: {
			consumed = true;
		}
			break;
		default: {
			// Other keys go to the toolbar first; the base class's result decides whether the key
			// counts as consumed.
			toolbar.onKeyDown(keyCode, ev);
			consumed = super.onKeyDown(keyCode, ev);
		}
		}

		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent ev) {
		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_TV_INPUT: {
			consumed = true;
		}
			break;
		default: {
			toolbar.onKeyUp(keyCode, ev);
			consumed = super.onKeyUp(keyCode, ev);
		}
		}

		return consumed;
	}

	@Override
	protected void onPause() {

		super.onPause();
		LauncherRunningStateManager.getInstance(getApplicationContext())
				.setLauncherRunningState(false);
		// The surface is released on every pause; the sound is muted only when Save was not
		// pressed during this visit.
		TvSurfaceViewHelper.getInstance(getApplicationContext()).release(
				getApplicationContext());
		if (!saveButtonPressed) {
			TvSurfaceViewHelper.getInstance(getApplicationContext()).muteSound();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on each resume, so only a Save on this visit keeps the sound on at pause.
		saveButtonPressed = false;
		// The layout is set on every resume, so every view reference below has to be looked up
		// again.
		setContentView(R.layout.activity_atv_channel_manager);

		// signal to stop launcher live pip
		Intent intent = new Intent(TOGGLE_PIP_STOP);
		// Broadcasts TOGGLE_PIP_STOP.
		sendBroadcast(intent);

		BackgroundManager.getInstance().init(AtvChannelManagerActivity.this);
		BackgroundManager.getInstance().updateBackground(null);

		TvSurfaceViewHelper.getInstance(getApplicationContext()).attach(
				getApplicationContext());

		LauncherRunningStateManager.getInstance(getApplicationContext())
				.attach(getApplicationContext(), true);

		addChannelBtn = (Button) findViewById(R.id.addChannelBtn);

		toolbar = (TvToolbar) findViewById(R.id.tv_toolbar);
		singleBindModeContent = (RelativeLayout) findViewById(R.id.single_bind_mode_content);
		singleBindModeDesc = (TextView) findViewById(R.id.single_bind_mode_description);
		singleBindModeChannelImage = (ImageView) findViewById(R.id.single_bind_mode_image);

		initObjects();
		initFragment();

		// A "channel" extra selects single bind mode with a new stream whose id is -1. Because
		// that stream does not exist yet, Save inserts it.
		bindChannel = (Channel) getIntent().getSerializableExtra("channel");
		if (bindChannel != null) {
			currentStream = new ChannelStream(-1, new Stream(), bindChannel);
			setMode(SINGLE_BIND_MODE);
		} else {
			setMode(CHANNEL_MANAGER_MODE);
		}
		// initEvents comes last because it uses the toolbar, button and fragment set up above.
		initEvents();
	}

	/**
	 * Clears the grid and re-adds every map value in map order.
	 */
	private void refreshUI() {
		gridAdapter.clear();
		gridAdapter.addAll(0, streamMap.values());

	}

	/**
	 * Nothing happens if the stream or its channel is null. An existing stream is updated.
	 * Otherwise it takes its network id, key, name and display number from the channel and
	 * tempChannelNum and is inserted.
	 */
	private void saveStream(ChannelStream channelStream) {
		StreamProvider sp = StreamProvider.getInstance(this);
		if (channelStream != null && channelStream.channel != null) {
			if (sp.exists(channelStream.stream)) {
				updateStream(channelStream);

			} else {
				channelStream.stream
						.setOriginalNetworkId(channelStream.channel.getRemoteId());
				channelStream.stream.setNetworkAffiliation(channelStream.channel
						.getKey());
				channelStream.stream.setDisplayName(channelStream.channel.getName());
				channelStream.stream.setDisplayNumber(tempChannelNum - 1);
				sp.insertAtv(channelStream.stream);
				// A channel added through addChannelToGrid is in atv_streams already
				if (!atv_streams.contains(channelStream.stream))
					atv_streams.add(channelStream.stream);
				// The map is rebuilt from the sorted streams, so the new stream takes its numbered
				// place. Unsaved channels added through addChannelToGrid stay, their streams
				// carrying the channel key.
				streamMap.clear();
				sortchannelList();
				refreshUI();
			}
		}

	}

	/**
	 * Sorts streams by display number, then adds each stream whose key matches a channel; streams
	 * with no matching channel are skipped. Putting a key that is already in the map replaces its
	 * value but keeps its place.
	 */
	private void sortchannelList() {
		Collections.sort(atv_streams, new ChannelNumberComparator());
		for (Stream stream : atv_streams) {
			Channel channel = getChannel(stream.getNetworkAffiliation());
			if (channel != null) {
				streamMap.put(channel.getLocalId(),
						new ChannelStream(stream.getId(), stream, channel));
			}
		}
	}

	/**
	 * Orders streams by ascending display number: 2 against 5 gives -1, and equal numbers give 0.
	 */
	public class ChannelNumberComparator implements Comparator<Stream> {
		@Override
		public int compare(Stream s1, Stream s2) {
			return s1.getDisplayNumber() < s2.getDisplayNumber() ? -1 : s1
					.getDisplayNumber() == s2.getDisplayNumber() ? 0 : 1;
		}
	}


	/**
	 * Writes four columns to the TvContract channel row whose _id is the stream id. The map entry
	 * is refreshed only when at least one row was updated.
	 */
	private void updateStream(ChannelStream channelStream) {
		channelStream.stream.setDisplayNumber(tempChannelNum - 1);
		ContentValues updateValues = new ContentValues();
		updateValues.put("original_network_id",
				channelStream.channel.getRemoteId());
		updateValues.put("network_affiliation",
				channelStream.channel.getKey());
		updateValues.put("display_name", channelStream.channel.getName());
		updateValues.put("display_number", tempChannelNum - 1);
		// The id is passed as a selection argument, not placed in the clause text.
		String mSelectionClause = "_id= ?";
		String[] mSelectionArgs = { Integer.toString(channelStream.stream.getId()) };
		// Pass the selection criteria to the Provider, and do the update
		int mRowsUpdated = getContentResolver().update(TvContract.Channels.CONTENT_URI,
				updateValues, // the columns to updated
				mSelectionClause, // the column to select on
				mSelectionArgs // the value to compare to
				);

		if (mRowsUpdated > 0) {
			streamMap.put(channelStream.channel.getLocalId(), channelStream);

		}

	}
}
