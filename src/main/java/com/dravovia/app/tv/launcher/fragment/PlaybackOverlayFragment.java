/*
 * Builds the rows of the playback overlay: a controls row for the activity's current
 * ChannelStream, then a row of other live channels. onAttach must run first, because it stores the
 * activity as the listener that control clicks are forwarded to. A control click reads the
 * position from the activity's static video view, works out the new play state or seek target and
 * hands it to that listener. A channel click instead writes the activity's static stream and flag
 * and asks the activity for that channel's stream URL.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.dravovia.app.tv.launcher.activity.PlaybackOverlayActivity;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;

import java.util.ArrayList;

/**
 * Playback controls of PlaybackOverlayActivity (play/pause, fast forward, rewind) and a row of the
 * other live channels; clicking one switches the activity's stream to it.
 */
public class PlaybackOverlayFragment extends PlaybackFragment {
    /**
     * Seek step of 10 seconds: fast forward adds it to the current position, rewind subtracts it.
     */
    private static final int SEEK_STEP_MILLIS = 10000;

    /**
     * Implemented by the activity that plays the stream.
     */
    public interface OnPlayPauseClickedListener {
        /**
         * playPause is true when the button was at its PLAY index before the click, that is, when
         * the click asks to play.
         */
        void onFragmentPlayPause(ChannelStream channel, int position, Boolean playPause);

        /**
         * position is already the seek target, so the activity does not add or subtract the step
         * itself.
         */
        void onFragmentFfwRwd(ChannelStream channel, int position);
    }

    private OnPlayPauseClickedListener mCallback;
    private PlaybackControlsRow.PlayPauseAction mPlayPauseAction;
    private PlaybackControlsRow.FastForwardAction mFastForwardAction;
    private PlaybackControlsRow.RewindAction mRewindAction;
    private ArrayObjectAdapter mRowsAdapter;
    private PlaybackControlsRow mPlaybackControlsRow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // OnPlayPauseClickedListener, so any host activity must implement it.
        mCallback = (OnPlayPauseClickedListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity sets its stream in onCreate, after the layout holding this fragment.
        ChannelStream channelStream = ((PlaybackOverlayActivity) getActivity()).getChannelStream();

        // The item bound here is the ChannelStream given to PlaybackControlsRow below, so the
        // title shows that channel's name.
        PlaybackControlsRowPresenter controlsPresenter = new PlaybackControlsRowPresenter(
                new AbstractDetailsDescriptionPresenter() {
                    @Override
                    protected void onBindDescription(ViewHolder viewHolder, Object item) {
                        viewHolder.getTitle().setText(((ChannelStream) item).channel.getName());
                    }
                });
        controlsPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            @Override
            public void onActionClicked(Action action) {
                onControlClicked(action);
            }
        });
        // Picks the presenter by the row's class, so the adapter can hold both the controls row
        // and the channel row.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, controlsPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
        mRowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // The controls row is added first and stays at index 0, which the refresh in
        // onControlClicked relies on.
        mPlaybackControlsRow = new PlaybackControlsRow(channelStream);
        ArrayObjectAdapter primaryActions = new ArrayObjectAdapter(new ControlButtonPresenterSelector());
        mRewindAction = new PlaybackControlsRow.RewindAction(getActivity());
        mPlayPauseAction = new PlaybackControlsRow.PlayPauseAction(getActivity());
        mFastForwardAction = new PlaybackControlsRow.FastForwardAction(getActivity());
        // Adding order sets the button order on screen: rewind, play/pause, fast forward.
        primaryActions.add(mRewindAction);
        primaryActions.add(mPlayPauseAction);
        primaryActions.add(mFastForwardAction);
        mPlaybackControlsRow.setPrimaryActionsAdapter(primaryActions);
        mRowsAdapter.add(mPlaybackControlsRow);

        ArrayObjectAdapter relatedAdapter = new ArrayObjectAdapter(new ChannelTilePresenter());
        relatedAdapter.addAll(0, getRelatedChannels(channelStream));
        mRowsAdapter.add(new ListRow(new HeaderItem(0, "Live Channels"), relatedAdapter));

        setAdapter(mRowsAdapter);
        // Only ChannelStream items react; clicks on anything else, such as the controls row, fall
        // through and are ignored here.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof ChannelStream) {
                    // switch the activity to the chosen live channel and fetch its stream URL
                    PlaybackOverlayActivity.channelStream = (ChannelStream) item;
                    // These are static members of the activity, so they are set through the class,
                    // not through getActivity().
                    PlaybackOverlayActivity.setRelatedChannelItemClick(true);
                    PlaybackOverlayActivity.makeApiCallToGetURL();
                }
            }
        });
    }

    /**
     * Compares the clicked action's id with the three stored actions, so at most one branch runs
     * per click.
     */
    private void onControlClicked(Action action) {
        ChannelStream channelStream = ((PlaybackOverlayActivity) getActivity()).getChannelStream();
        int position = PlaybackOverlayActivity.mVideoView.getCurrentPosition();
        if (action.getId() == mPlayPauseAction.getId()) {
            // Example: the button shows PLAY, so play is true, the button switches to PAUSE and
            // the listener receives true.
            boolean play = mPlayPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY;
            mPlayPauseAction.setIndex(play ? PlaybackControlsRow.PlayPauseAction.PAUSE
                    : PlaybackControlsRow.PlayPauseAction.PLAY);
            mCallback.onFragmentPlayPause(channelStream, position, play);
        } else if (action.getId() == mFastForwardAction.getId()) {
            mCallback.onFragmentFfwRwd(channelStream, position + SEEK_STEP_MILLIS);
        } else if (action.getId() == mRewindAction.getId()) {
            // Rewind stops at 0: from 4000 ms the target is max(0, -6000) = 0, from 25000 ms it is
            // 15000. Fast forward has no upper limit here.
            mCallback.onFragmentFfwRwd(channelStream, Math.max(0, position - SEEK_STEP_MILLIS));
        }
        // Redraws only item 0, the controls row, so the new play/pause index shows on screen.
        mRowsAdapter.notifyArrayItemRangeChanged(0, 1);
    }

    /**
     * The live channels other than the one playing: each IPTV stream joined to the channel whose
     * key it carries, as the home screen's live channels row joins them.
     */
    private ArrayList<ChannelStream> getRelatedChannels(ChannelStream current) {
        // Always returns a list, never null; it is empty when either provider has no data.
        ArrayList<ChannelStream> related = new ArrayList<ChannelStream>();
        ArrayList<Channel> channels = ChannelProvider.getInstance(getActivity()).getChannels();
        ArrayList<Stream> streams = StreamProvider.getInstance(getActivity()).getIPTVStreams();
        if (channels == null || streams == null) {
            return related;
        }
        // For each stream, the first channel whose key equals the stream's network affiliation is
        // used, and break stops the search, so a stream appears at most once. Streams whose
        // affiliation matches no channel are left out. Example: streams 1, 2 and 3 all match, and
        // stream 2 is playing, so the row shows 1 and 3.
        for (Stream stream : streams) {
            for (Channel channel : channels) {
                if (channel.getKey().equals(stream.getNetworkAffiliation())
                        && (current == null || current.stream == null || current.stream.getId() != stream.getId())) {
                    // The stream's own id is used as the ChannelStream id, which is what the
                    // playing-stream test compares.
                    related.add(new ChannelStream(stream.getId(), stream, channel));
                    break;
                }
            }
        }
        return related;
    }
}
