/*
 * Runs the same sync and row setup as the browse fragment, but as a plain rows fragment with three
 * rows: Now Playing, Channels and Apps. onAttach registers the sync account and requests
 * refreshes, while onActivityCreated configures the image loader and BackgroundManager, then
 * builds the rows. onResume and onPause attach and release the three row managers, and onStart
 * aligns the list under the theme's top margin. Clicks go straight to the owning manager with no
 * empty-placeholder check, and no selection listener is installed.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.leanback.app.RowsExtendedFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.Row;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.row.AppsRowManager;
import com.dravovia.app.tv.launcher.row.ChannelsRowManager;
import com.dravovia.app.tv.launcher.row.NowPlayingRowManager;
import com.dravovia.app.tv.launcher.sync.ClockSync;
import com.dravovia.app.tv.launcher.sync.EpgSync;
import com.dravovia.app.tv.launcher.sync.WeatherSync;
import com.dravovia.app.tv.launcher.util.BackgroundManager;

public class MainFragment1 extends RowsExtendedFragment {
  
    public final static String ACCOUNT_TYPE = "com.dravovia.app.tv.launcher.account";
    private static final String TAG = "MainFragment";
    private static final String PREF_SETUP_COMPLETE = "sync_adapter_setup_complete";
  
    private final int ROW_ID_NOW_PLAYING = 0;
    private final int ROW_ID_CHANNELS = 1;
    /**
     * Apps takes id 2 here because this fragment has no live channels row.
     */
    private final int ROW_ID_APPS = 2;
    ArrayObjectAdapter mainAdapter;
  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
  
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);      
        initImageLoader(getActivity().getApplicationContext());
        initUI();
        
        loadRows();
        setupEventListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelsRowManager.getInstance().attach(getActivity());
        NowPlayingRowManager.getInstance().attach(getActivity());
        AppsRowManager.getInstance().attach(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ChannelsRowManager.getInstance().release();
        NowPlayingRowManager.getInstance().release();
        AppsRowManager.getInstance().release();
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // Reads the theme's rows top margin, falling back to 0, and uses it as the list's top
        // alignment offset. Focus then goes to the root view so D-pad input reaches the rows.
        TypedArray ta = getActivity().obtainStyledAttributes(R.styleable.LeanbackTheme);
        final float mContainerListAlignTop =
                ta.getDimension(R.styleable.LeanbackTheme_browseRowsMarginTop, 0);
        ta.recycle();
        setWindowAlignmentFromTop((int) mContainerListAlignTop);        
        getView().requestFocus();
    }
    
    @Override
    public void onDestroy() {
        BackgroundManager.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * Same loader setup as the browse fragment except that thread pool size and memory cache are
     * not set, so the library defaults apply for those two.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void initUI() {
        BackgroundManager.getInstance().init(getActivity());
    }

    /**
     * Installs only a click listener, so selecting items updates neither the background nor the
     * presenters' selection state.
     */
    private void setupEventListeners() {
        setOnItemViewClickedListener(getDefaultItemClickedListener());
        
        BackgroundManager.getInstance();
    }
    /**
     * Sends App items to AppsRowManager and Channel items to ChannelsRowManager; any other type,
     * including Program, does nothing. It is protected, so a subclass can supply a different
     * listener.
     */
    protected OnItemViewClickedListener getDefaultItemClickedListener() {
        return new OnItemViewClickedListener() {
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                    RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof App) {
                    AppsRowManager.getInstance().onItemClicked((App)item);
                } else if (item instanceof Channel) {
                    ChannelsRowManager.getInstance().onItemClicked((Channel) item);
                }
              
            }
        };
    }

    private void loadRows() {
        // The grid presenter draws shadows and rounds its children's corners. Rows are added in
        // Now Playing, Channels, Apps order, and the adapter is set only after all three are
        // added.
        GridRowPresenter presenter = new GridRowPresenter();
        presenter.setShadowEnabled(true);
        presenter.enableChildRoundedCorners(true);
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
        
      // Apps Row
        AppsRowManager.getInstance()
            .init(getActivity())
            .addRow(ROW_ID_APPS, mainAdapter)
            .refreshUI();

        setAdapter(mainAdapter);
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    @SuppressLint("NewApi")
    public void createSyncAccount() {
        Context context = getActivity().getApplicationContext();

        boolean newAccount = false;
        boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);
       
        // Create account, if it's missing. (Either first run, or user has
        // deleted account.)
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // Inform the system that this account supports sync
  
            ClockSync.init(context, account);
            WeatherSync.init(context ,account);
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
}
