/*
 * Sets up the launcher home screen. When the fragment attaches, it registers a sync account and
 * asks the clock, weather and EPG syncs to refresh. When the activity is created, it sends an
 * analytics screen view, configures the shared image loader and fills one adapter with rows whose
 * content comes from singleton row managers. Each manager attached in onResume is released in
 * onPause. Selecting an item updates the shared BackgroundManager and the presenters' selection
 * state, and clicking an item goes to the manager that owns its type unless it is that manager's
 * empty placeholder.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.presenter.ProgramCardPresenter;
import com.dravovia.app.tv.launcher.row.AppsRowManager;
import com.dravovia.app.tv.launcher.row.ChannelsRowManager;
import com.dravovia.app.tv.launcher.row.LiveChannelsRowManager;
import com.dravovia.app.tv.launcher.row.NowPlayingRowManager;
import com.dravovia.app.tv.launcher.sync.ClockSync;
import com.dravovia.app.tv.launcher.sync.EpgSync;
import com.dravovia.app.tv.launcher.sync.WeatherSync;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;

import java.util.HashMap;

/**
 * Leanback browse screen for the launcher. It builds the Now Playing, Channels, Live Channels and
 * Apps rows, ties the row managers to the fragment lifecycle, and routes item selection and clicks
 * to them.
 */
public class MainFragment extends BrowseFragment  {
    /**
     * Keys for the tracker cache in mTrackers. getTracker builds APP_TRACKER from PROPERTY_ID and
     * GLOBAL_TRACKER from one XML config, and any other key, including ECOMMERCE_TRACKER, from a
     * second XML config.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Account type passed to GenericAccountService.GetAccount; the three sync classes are
     * initialized against the account it returns.
     */
    public final static String ACCOUNT_TYPE = "com.dravovia.app.tv.launcher.account";

    /**
     * Key of a flag in the default shared preferences. createSyncAccount sets it to true after its
     * first forced refresh, so later attaches skip that block.
     */
    private static final String PREF_SETUP_COMPLETE = "sync_adapter_setup_complete";

    /**
     * Distinct ids, one per row, handed to each row manager's addRow in loadRows.
     */
    private final int ROW_ID_NOW_PLAYING = 0;
    private final int ROW_ID_CHANNELS = 1;
    private final int ROW_ID_LIVE_CHANNELS = 2;
    private final int ROW_ID_APPS = 3;

    /**
     * The one adapter that holds every row; loadRows creates it, each manager adds its row to it,
     * and then it is passed to setAdapter.
     */
    ArrayObjectAdapter mainAdapter;
    private static final  String PROPERTY_ID = "UA-00000000-0";
    public static int  GENERAL_TRACKER=0 ;
    /**
     * Filled lazily by getTracker and holds at most one tracker per key for this fragment
     * instance.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getGoogleTrack(getActivity());
        initImageLoader(getActivity().getApplicationContext());
        initUI();

        loadRows();
        setupEventListeners();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        createSyncAccount();

        WeatherSync.TriggerRefresh();
        ClockSync.TriggerRefresh();
        EpgSync.TriggerRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelsRowManager.getInstance().attach(getActivity());
        LiveChannelsRowManager.getInstance().attach(getActivity());
        NowPlayingRowManager.getInstance().attach(getActivity());
        AppsRowManager.getInstance().attach(getActivity());

        BackgroundManager.getInstance().init(getActivity());
        BackgroundManager.getInstance().updateBackgroundOfSelectedItem();

    }

    @Override
    public void onPause() {
        super.onPause();
        ChannelsRowManager.getInstance().release();
        LiveChannelsRowManager.getInstance().release();
        NowPlayingRowManager.getInstance().release();
        AppsRowManager.getInstance().release();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @SuppressLint("NewApi")
    public void createSyncAccount() {
        Context context = getActivity().getApplicationContext();

        boolean newAccount = false;
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(
                        PREF_SETUP_COMPLETE, false);

        // Create account, if it's missing. (Either first run, or user has
        // deleted account.)
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync

            ClockSync.init(context, account);
            WeatherSync.init(context, account);
            EpgSync.init(context, account);
        }
        if (newAccount || !setupComplete) {
            ClockSync.TriggerRefresh();
            WeatherSync.TriggerRefresh();
            EpgSync.TriggerRefresh();

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }


    }

    /**
     * Configures the process-wide ImageLoader singleton with two below-normal-priority worker
     * threads and a weak-reference memory cache that keeps one size per image. It adds a 50 MB
     * disk cache with MD5-named files and LIFO task order, so the most recently requested images
     * load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * Synchronized lazy cache. On the first request for a key it creates the tracker, sets the
     * analytics logger to verbose and enables advertising id collection. Later requests for that
     * key return the cached instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
            Logger logger = analytics.getLogger();
            logger.setLogLevel(Logger.LogLevel.VERBOSE);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);

            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.orient_app_tracker);
            }
            // Enable advertising id collection.
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Sends one screen-view hit through the app tracker each time onActivityCreated runs.
     */
    private void getGoogleTrack (Context context){
        Tracker t = getTracker(TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Orient Play Hub");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }
    /**
     * Disables the headers column so only the rows are shown, and gives BackgroundManager the
     * activity before any row exists.
     */
    private void initUI() {
        setHeadersState(HEADERS_DISABLED);

        BackgroundManager.getInstance().init(getActivity());

    }

    /**
     * Each manager is initialized, adds its row to mainAdapter under its id, then refreshes its
     * content. The managers run in Now Playing, Channels, Live Channels, Apps order, and
     * setAdapter comes only after all four have added rows.
     */
    private void loadRows() {
        GridRowPresenter presenter = new GridRowPresenter();
        mainAdapter = new ArrayObjectAdapter(presenter);

        // NowPlaying Row
        NowPlayingRowManager.getInstance()
                .init(getActivity())
                .addRow(ROW_ID_NOW_PLAYING, mainAdapter)
                .refreshUI();

        // Channels Row
        ChannelsRowManager.getInstance()
                .init(getActivity())
                .addRow(ROW_ID_CHANNELS, mainAdapter)
                .refreshUI();

        // Live Channels Row
        LiveChannelsRowManager.getInstance()
                .init(getActivity())
                .addRow(ROW_ID_LIVE_CHANNELS, mainAdapter)
                .refreshUI();

      // Apps Row
        AppsRowManager.getInstance()
        .init(getActivity())
        .addRow(ROW_ID_APPS, mainAdapter)
        .refreshUI();

        setAdapter(mainAdapter);
        // leanback 1.0 builds the rows fragment of an adapter set after onCreateView only on a
        // selection
        setSelectedPosition(0);
    }

    private void setupEventListeners() {
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    /**
     * Dispatches on the item's class. An App first releases the launcher running state, passing
     * false, and is then handed to AppsRowManager. Program, Channel and ChannelStream items are
     * compared with their manager's empty-state type, and a placeholder shows a short toast
     * instead of being passed on. Items of any other type are ignored.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                                  Object item,
                                  RowPresenter.ViewHolder rowViewHolder,
                                  Row row) {
            if (item instanceof App) {
                LauncherRunningStateManager.getInstance(getActivity()).release(getActivity(), false);
                AppsRowManager.getInstance().onItemClicked((App)item);
            } else if (item instanceof Program) {
                Program program = (Program)item;
                if(!program.getType().equals(NowPlayingRowManager.getInstance().getEmptyState()))
                    NowPlayingRowManager.getInstance().onItemClicked((Program) item);
                else
                    Toast.makeText(getActivity(), "Unknown Program", Toast.LENGTH_SHORT).show();

            } else if (item instanceof Channel) {
                Channel channel = (Channel)item;
                if(!channel.getType().equals(ChannelsRowManager.getInstance().getEmptyState()))
                    ChannelsRowManager.getInstance().onItemClicked((Channel) item);
                else
                    Toast.makeText(getActivity(), "Unknown Channel", Toast.LENGTH_SHORT).show();
            }
            else if (item instanceof ChannelStream) {
                ChannelStream channelStream = (ChannelStream)item;
                // A ChannelStream is judged by its wrapped channel's type, compared against
                // LiveChannelsRowManager's empty state rather than ChannelsRowManager's.
                if(!channelStream.channel.getType().equals(LiveChannelsRowManager.getInstance().getEmptyState()))
                    LiveChannelsRowManager.getInstance().onItemClicked((ChannelStream) item);
                else
                    Toast.makeText(getActivity(), "Unknown Channel", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records every selected item in BackgroundManager and sets the static selection on the
     * program or channel presenters. The backdrop changes only when the item supplies a URL. App
     * items clear the background only on the first App selected after a non-App item; the
     * apps-selected flag stops moves between apps from redrawing it.
     */
    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder,
                                   Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            BackgroundManager backgroundManager = BackgroundManager.getInstance();

            String url = null;
            backgroundManager.setSelectedItem(item);
            if (item instanceof Program) {
                Program program = (Program)item;
                url = program.getBackdropUrl();

                ProgramCardPresenter.setSelectedProgram(program);
                BackgroundManager.getInstance().setAppsItemSelected(false);
            } else if (item instanceof Channel) {
                Channel channel = (Channel)item;
                ChannelTilePresenter.setSelectedChannel(channel);
                url = channel.getBackdropUrl();
                BackgroundManager.getInstance().setAppsItemSelected(false);
            } else if (item instanceof ChannelStream) {
                ChannelStream channelStream = (ChannelStream)item;
                ChannelTilePresenter.setSelectedChannel(channelStream.channel);
                url = channelStream.channel.getBackdropUrl();
                BackgroundManager.getInstance().setAppsItemSelected(false);
            } else if (item instanceof App) {
                if(!BackgroundManager.getInstance().isAppItemSelected()) {
                    BackgroundManager.getInstance().setAppsItemSelected(true);
                    BackgroundManager.getInstance().updateBackground(null);
                }
            }
            // A null or empty URL leaves the current background in place; App items never set url,
            // so they always skip this.
            if (url != null && !url.isEmpty()) {
                backgroundManager.changeBackground(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundManager.getInstance().onDestroy();
    }

}
