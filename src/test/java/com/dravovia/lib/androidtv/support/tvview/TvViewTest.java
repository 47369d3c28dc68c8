/*
 * Checks MainActivity's live TV view on two paths. By default the view reports the channel number
 * held in TvViewStub; with the model that PipAndMuteTest also sets, it runs through the MStar
 * TvChannelManager. The MStar test stores a channel and its ATV stream before the activity starts,
 * so the channels row has a tile to click. It then steps channels, mutes, hands over to the TV app
 * full screen, and finally waits until the surface helper's input-source threads have ended.
 */
package com.dravovia.lib.androidtv.support.tvview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.activity.MainActivity;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.mstar.android.tv.TvChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;


/** The live TV view of the home screen on the stub platform and on the MStar one (its stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvViewTest {
    private Context context;

    @Before
    public void setUp() {
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void stubPlatformShowsTheChannelNumber() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = (TextView) home.findViewById(R.id.tvViewText);
        // The stub's current number is read rather than assumed; the label is "Channel No. " plus
        // that number and follows a next-channel tune.
        int channel = TvViewStub.currentChannelNumber;
        assertEquals("Channel No. " + channel, text.getText().toString());
        TvViewHelper.getInstance(home).tuneToNextATVChannel();
        assertEquals("Channel No. " + (channel + 1), text.getText().toString());
    }

    @Test
    public void mstarPlatformTunesMutesAndGoesFullScreenOnTheDevice() throws Exception {
        ShadowBuild.setModel("LE50L8082");
        TvHost.addChannels(TvHost.channel(101, "news-one", "News One", "news"));
        Stream atv = new Stream();
        atv.setNetworkAffiliation("news-one");
        atv.setDisplayNumber(4);
        StreamProvider.getInstance(context).insertAtv(atv);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TvViewHelper tv = TvViewHelper.getInstance(home);
        TextView label = (TextView) home.findViewById(R.id.tv_channel_number);
        assertEquals("ATV", ((TextView) home.findViewById(R.id.TextSource)).getText().toString());
        // Steps are checked against the number at start, so only relative moves are tested.
        int attached = tv.getCurrentChannelNumber();
        tv.tuneToNextATVChannel();
        assertEquals(attached + 1, tv.getCurrentChannelNumber());
        tv.tuneToPresviousATVChannel();
        assertEquals(attached, tv.getCurrentChannelNumber());

        // a click on a channel with an ATV stream tunes its number
        BrowseFragment rows = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Row 1, first tile: the channel added above, whose ATV stream has display number 4.
        Object tile = ((ListRow) rows.getAdapter().get(1)).getAdapter().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, tile, null, null);
        // The display number 4 is tuned unchanged on the channel manager, while the label shows it
        // one higher, as "Channel : 5".
        assertEquals(4, TvChannelManager.getInstance().getCurrentChannelNumber());
        assertEquals("Channel : 5", label.getText().toString());
        tv.tuneToNextATVChannel();
        assertEquals(5, TvChannelManager.getInstance().getCurrentChannelNumber());

        tv.muteSound();
        assertTrue(tv.isUserMuted());
        tv.unMuteSound();
        assertFalse(tv.isUserMuted());

        // setFullScale hands over by starting the root activity of mstar.tvsetting.ui.
        tv.setFullScale();
        assertEquals(new ComponentName("mstar.tvsetting.ui", "mstar.tvsetting.ui.RootActivity"),
                shadowOf(home).getNextStartedActivity().getComponent());

        // the surface helper (channel manager, floating window) counts channels from 1
        TvSurfaceViewHelper surface = TvSurfaceViewHelper.getInstance(home);
        // The view held by the surface helper is the same object as the MS818 singleton.
        assertSame(TvHost.views(surface, TvSurfaceViewMS818.class).get(0), TvSurfaceViewMS818.getInstance());
        surface.tune(7);
        // Channel 7 on the surface helper is 6 on the channel manager, and reading it back through
        // the helper gives 7 again.
        assertEquals(6, TvChannelManager.getInstance().getCurrentChannelNumber());
        assertEquals(7, surface.getCurrentChannelNumber());
        surface.muteSound();
        assertTrue(surface.isUserMuted());
        tv.unMuteSound();
        // attached again and released: no worker of the surface is left
        surface.attach(home);
        surface.release(home);
        // waitFor polls until no InputSourceThread is alive, because the threads can end some time
        // after release returns.
        TvHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread instanceof TvSurfaceViewMS818.InputSourceThread && thread.isAlive()));
        TvViewHelper.getInstance(home).release(home);
    }
}
