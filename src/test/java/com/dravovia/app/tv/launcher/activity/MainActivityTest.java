/*
 * Robolectric tests that drive the launcher's home activity end to end. Each test seeds data first
 * (channels, an on-air program, installed packages, image files) and only then calls start(). It
 * then reaches into the browse fragment's row adapters and calls its click, select or key
 * listeners directly. Each result is checked through what the activity leaves behind: the next
 * started intent, the latest toast, the background drawable's pixels or the captured log lines.
 * The rows, row and click helpers share the one fragment lookup that every test goes through.
 */
package com.dravovia.app.tv.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterExtended;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.presenter.ChannelTilePresenter;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.app.tv.launcher.row.AppsRowManager;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.app.tv.launcher.widget.TileView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Native graphics mode gives real Bitmap encoding and drawing, which redImage() and pixel() need
 * to produce and read actual colours; the qualifiers give a 960x540 landscape television screen at
 * mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainActivityTest {
    private Context context;

    @Before
    public void setUp() {
        // Runs before the context is read or any provider is touched; every test here depends on
        // the shared host state it prepares.
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    private MainActivity start() {
        // setup() drives the activity through create, start and resume, so the rows exist by the
        // time the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static BrowseFragment rows(MainActivity activity) {
        // Uses the framework fragment manager, not a support one, because the fragment is the
        // leanback BrowseFragment.
        return (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private static ObjectAdapter row(MainActivity activity, int index) {
        // Row indexes follow the header order checked in homeScreenShowsItsFourRows: 0 Now
        // Playing, 1 Channels, 2 Live Channels, 3 Apps.
        return ((ListRow) rows(activity).getAdapter().get(index)).getAdapter();
    }

    private static void click(MainActivity activity, Object item) {
        // The view holders and row are passed as null, so this only works while the listener
        // decides from the item alone.
        rows(activity).getOnItemViewClickedListener().onItemClicked(null, item, null, null);
    }

    /** A channel with one program on the air; with atvNumber >= 0 it also has a saved ATV stream. */
    private Channel channelOnAir(String key, int atvNumber) throws Exception {
        // The channel's remote id 7 is the same value set as the program's channelRemoteId below,
        // which is what ties the program to this channel.
        TvHost.addChannels(TvHost.channel(7, key, "News One", "news"));
        Program program = new Program();
        program.setScheduleItemId(1);
        program.setChannelRemoteId(7);
        program.setTitle("Evening News");
        program.setSlug("evening-news");
        program.setType("Tv");
        // The program starts 600000 ms (10 minutes) before now and ends 10 minutes after, so it is
        // on the air while the test runs.
        program.setStartTime(new Date(System.currentTimeMillis() - 600000L));
        program.setEndTime(new Date(System.currentTimeMillis() + 600000L));
        // Diffs an empty list against the single program and commits the result, which stores the
        // program in the database.
        ProgramProvider.getInstance(context).compareLists(new ArrayList<Program>(), Arrays.asList(program)).commitToDb();
        // A negative atvNumber skips the stream, so the channel has a program but no saved ATV
        // stream.
        if (atvNumber >= 0) {
            Stream stream = new Stream();
            // The stream is linked to the channel through its key, stored as the network
            // affiliation.
            stream.setNetworkAffiliation(key);
            stream.setDisplayNumber(atvNumber);
            StreamProvider.getInstance(context).insertAtv(stream);
        }
        // Reads the channel back from the provider so callers compare against the stored form, not
        // the object passed to addChannels.
        return ChannelProvider.getInstance(context).findByKey(key);
    }

    @Test
    public void homeScreenShowsItsFourRows() {
        MainActivity activity = start();
        ObjectAdapter adapter = rows(activity).getAdapter();
        String[] titles = {"Now Playing", "Channels", "Live Channels", "Apps"};
        // Exactly four rows are expected, no more and no fewer.
        assertEquals(titles.length, adapter.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ListRow) adapter.get(i)).getHeaderItem().getName());
        }
        // with an empty provider each data row shows its placeholder
        assertEquals("No data found.", ((Program) row(activity, 0).get(0)).getTitle());
    }

    @Test
    public void appsRowListsTheChannelManagerThenLaunchableApps() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Player";
        // Registers a package with a main activity that answers MAIN plus LAUNCHER, so the Apps
        // row has one launchable app to list.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.player.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);

        MainActivity activity = start();
        ObjectAdapter apps = row(activity, 3);
        // Two entries: the channel manager tile comes first, with a banner, and the installed app
        // second.
        assertEquals(2, apps.size());
        App manager = (App) apps.get(0);
        assertTrue(manager.hasBanner());
        assertEquals("Player", ((App) apps.get(1)).getLabel());

        // Clicking the app tile starts the component registered with the launcher filter above.
        click(activity, apps.get(1));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        click(activity, manager);
        assertEquals(AtvChannelManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the row's own default, the application context, starts it too
        AppsRowManager.getInstance().init(context).onItemClicked(manager);
        assertEquals(AtvChannelManagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nowPlayingClickOpensTheManagerWithTheProgramsChannel() throws Exception {
        // Passing -1 seeds the channel and its program without an ATV stream.
        Channel channel = channelOnAir("news-one", -1);
        MainActivity activity = start();
        Program program = (Program) row(activity, 0).get(0);
        assertEquals("Evening News", program.getTitle());

        click(activity, program);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AtvChannelManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The manager receives the program's channel as the "channel" serializable extra, equal to
        // the stored one.
        assertEquals(channel, intent.getSerializableExtra("channel"));

        // An INFO key release on a program goes through the shared program key listener and opens
        // the program detail screen instead.
        PresenterExtended.getOnKeyListenerForProgram().onKey(program, null, KeyEvent.KEYCODE_INFO,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(program, intent.getSerializableExtra("program"));

        // a program whose channel is unknown only shows the toast
        program.setChannelLocalId(0);
        click(activity, program);
        assertEquals(activity.getString(R.string.error_no_channel_in_program), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelsRowOpensTheSingleBindManagerOrDetail() throws Exception {
        Channel channel = channelOnAir("news-one", -1);
        MainActivity activity = start();
        // The Channels row's first tile is the seeded channel.
        Channel tile = (Channel) row(activity, 1).get(0);
        assertEquals(channel, tile);

        click(activity, tile);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AtvChannelManagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(channel, intent.getSerializableExtra("channel"));

        // An INFO key release on a channel tile opens the channel detail screen, not the manager.
        PresenterExtended.getOnKeyListenerForChannel().onKey(tile, null, KeyEvent.KEYCODE_INFO,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO));
        assertEquals(ChannelDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private File redImage() throws Exception {
        File image = new File(context.getFilesDir(), "backdrop.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    @Test
    public void aChannelTileShownAgainForAChannelWithoutBannerShowsItsTitle() throws Exception {
        MainActivity activity = start();
        // The presenter is used on its own, outside the rows, with a bare FrameLayout as the
        // parent for its view holder.
        ChannelTilePresenter presenter = new ChannelTilePresenter();
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(activity));
        TileView tile = (TileView) holder.view;
        Channel banner = TvHost.channel(101, "news-one", "News One", "news");
        banner.setBannerUrl("file://" + redImage().getAbsolutePath());
        presenter.onBindViewHolder(holder, banner);
        // The banner is loaded asynchronously, so the test polls until the card has switched to
        // the image-only type.
        TvHost.waitFor(() -> tile.getCardType() == ImageCardView.CARD_TYPE_MAIN_ONLY);

        // Rebinding the same holder with a channel that has no banner must reset the recycled
        // view: the card goes back to info-under and the banner image is cleared.
        presenter.onBindViewHolder(holder, TvHost.channel(102, "sports-hd", "Sports HD", "sports"));
        assertEquals(ImageCardView.CARD_TYPE_INFO_UNDER, tile.getCardType());
        assertNull(tile.getBannerImage());
    }

    @Test
    public void selectingAnItemWithABackdropChangesTheBackground() throws Exception {
        File image = redImage();
        MainActivity activity = start();
        Channel channel = new Channel();
        channel.setBackdropUrl("file://" + image.getAbsolutePath());
        // Calls the selection listener directly with a channel that carries only a backdrop URL.
        rows(activity).getOnItemViewSelectedListener().onItemSelected(null, channel, null, null);

        // The fully qualified name picks leanback's BackgroundManager, since the imported name
        // refers to the app's own class.
        androidx.leanback.app.BackgroundManager background = androidx.leanback.app.BackgroundManager.getInstance(activity);
        // The backdrop loads asynchronously, so the test polls until the centre pixel of the
        // window background turns red.
        TvHost.waitFor(() -> pixel(background.getDrawable()) == Color.RED);
        // The app's BackgroundManager keeps the last selected backdrop URL in the static
        // selectedUri.
        assertEquals(channel.getBackdropUrl(), BackgroundManager.selectedUri);
        assertEquals(Color.RED, pixel(background.getDrawable()));
    }

    @Test
    public void screenViewIsSentToAnalytics() throws Exception {
        // Makes debug messages under the GAv4 tag loggable, so ShadowLog keeps them for
        // screenViewHit to read.
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        start();
        TvHost.waitFor(() -> screenViewHit() != null);
        String hit = screenViewHit();
        // The hit must carry both the screenview hit type and the screen name parameter; the
        // message is passed in as the failure text.
        assertTrue(hit, hit.contains("t=screenview") && hit.contains("cd=Orient Play Hub"));
    }

    /**
     * Scans every log item for the tag and returns the last hit-delivery message, or null when
     * none has been logged yet.
     */
    private static String screenViewHit() {
        String hit = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            if (item.msg.startsWith("Hit delivery requested")) {
                hit = item.msg;
            }
        }
        return hit;
    }

    private static int pixel(Drawable drawable) {
        // Draws the drawable stretched over a 32x18 bitmap and samples the centre pixel at (16,
        // 9).
        Bitmap bitmap = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 32, 18);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(16, 9);
    }
}
