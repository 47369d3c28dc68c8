/*
 * Tests live playback, starting from a click in the home screen. Setup adds two channels and one
 * IPTV stream per channel, each stream keyed by its channel's key. openFromLiveRow clicks the
 * first Live Channels tile and builds PlaybackOverlayActivity from the intent the home screen
 * started. The tests then poll the activity's static video URL until it holds the channel's path,
 * and check the signed URL, the video view, the play and pause controls, switching through the
 * related row, and the ad failure log. One test overwrites the credentials file, and
 * restoreCredentials copies it back after every test.
 */
package com.dravovia.app.tv.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Stream;
import com.dravovia.app.tv.launcher.provider.StreamProvider;
import com.dravovia.app.tv.launcher.widget.TileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** Live playback, opened from the home screen's Live Channels row, against the stand-in hash API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PlaybackTest {
    /**
     * Path of the credentials file, resolved under the directory named by a system property; the
     * playback code reads it when it builds the stream's hash.
     */
    private static final File CREDENTIALS = new File(System.getProperty("standin.dir"), "data/hash_credentials.json");
    private Context context;

    @Before
    public void setUp() throws Exception {
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
        // Two channels are seeded so that, while one plays, the related row has exactly one other
        // to offer.
        TvHost.addChannels(TvHost.channel(101, "news-one", "News One", "news"),
                TvHost.channel(102, "sports-hd", "Sports HD", "sports"));
        for (String key : new String[] {"news-one", "sports-hd"}) {
            Stream live = new Stream();
            live.setNetworkAffiliation(key);
            live.setDisplayName(key);
            // Both streams are stored as IPTV streams, and each is linked to its channel by key
            // through the network affiliation.
            StreamProvider.getInstance(context).insertIptv(live);
        }
    }

    @After
    public void restoreCredentials() throws Exception {
        // Copies the file back over the one a test may have rewritten; REPLACE_EXISTING is needed
        // because the target already exists.
        Files.copy(new File("stubs/data/hash_credentials.json").toPath(), CREDENTIALS.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    private PlaybackOverlayActivity openFromLiveRow() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseFragment rows = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Index 2 is the Live Channels row; its first tile is clicked as a user would.
        Object tile = ((ListRow) rows.getAdapter().get(2)).getAdapter().get(0);
        rows.getOnItemViewClickedListener().onItemClicked(null, tile, null, null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Builds the playback activity from the very intent the home screen started, so its extras
        // are exercised as produced.
        return Robolectric.buildActivity(PlaybackOverlayActivity.class, intent).setup().get();
    }

    private static String waitForUrl(String slug) throws InterruptedException {
        // For "news-one" the URL must contain "/tv/news-one/", which tells a freshly built URL
        // apart from the previous channel's.
        String path = "/tv/" + slug + "/";
        // The URL is set asynchronously, so the static getter is polled until it matches.
        TvHost.waitFor(() -> PlaybackOverlayActivity.getVideoUrl() != null
                && PlaybackOverlayActivity.getVideoUrl().contains(path));
        return PlaybackOverlayActivity.getVideoUrl();
    }

    @Test
    public void liveChannelPlaysWithTheStandInsHash() throws Exception {
        // Makes ERROR messages under the activity's tag loggable, so the ad failure message can be
        // found at the end.
        ShadowLog.setLoggable("PlaybackOverlayActivity", android.util.Log.ERROR);
        PlaybackOverlayActivity playback = openFromLiveRow();
        String url = waitForUrl("news-one");
        String prefix = "http://cdn.example:1935/tv/news-one/playlist.m3u8?wmsAuthSign=";
        assertTrue(url, url.startsWith(prefix));
        // The part after the prefix is Base64; decoded as UTF-8 it must begin with server_time=
        // and carry a hash_value parameter.
        String token = new String(Base64.decode(url.substring(prefix.length()), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(token, token.startsWith("server_time=") && token.contains("&hash_value="));
        ShadowVideoView video = shadowOf(PlaybackOverlayActivity.mVideoView);
        // The static video view must have been handed the exact signed URL.
        assertEquals(url, video.getVideoPath());

        // play, then pause, through the controls, 30 s into the stream
        PlaybackOverlayActivity.mVideoView.seekTo(30000);
        PlaybackFragment controls = (PlaybackFragment) playback.getFragmentManager().findFragmentById(R.id.playback_controls_fragment);
        ObjectAdapter rows = controls.getAdapter();
        PlaybackControlsRow row = (PlaybackControlsRow) rows.get(0);
        PlaybackControlsRowPresenter presenter = (PlaybackControlsRowPresenter) rows.getPresenter(row);
        // The play/pause action sits at index 1 of the primary actions. Clicking it twice toggles
        // it back, so the video ends in the paused state.
        PlaybackControlsRow.PlayPauseAction playPause = (PlaybackControlsRow.PlayPauseAction) row.getPrimaryActionsAdapter().get(1);
        presenter.getOnActionClickedListener().onActionClicked(playPause);
        presenter.getOnActionClickedListener().onActionClicked(playPause);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // the related live channel switches the stream
        ObjectAdapter related = ((ListRow) rows.get(1)).getAdapter();
        // With two streams seeded and one playing, the related row holds only the other one.
        assertEquals(1, related.size());
        ChannelStream sports = (ChannelStream) related.get(0);
        // The first TileView in the window is the related channel's tile; clicking it makes its
        // ChannelStream the activity's current one.
        TvHost.views(playback.getWindow().getDecorView(), TileView.class).get(0).performClick();
        assertEquals(sports, PlaybackOverlayActivity.channelStream);
        String switched = waitForUrl("sports-hd");
        assertEquals(switched, video.getVideoPath());

        // no network for the interstitial ad: it never loads, and the activity says so
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlaybackOverlayActivity")) {
            // Accumulates with OR so a match anywhere in the tag's log sets the flag.
            logged |= "Ad did not loaded".equals(item.msg);
        }
        assertTrue(logged);
    }

    @Test
    public void wrongCredentialsGiveNoHashAndNoStream() throws Exception {
        // Writes credentials whose username and password differ, so no hash is obtained for the
        // URL.
        Files.write(CREDENTIALS.toPath(), "{\"username\": \"other\", \"password\": \"other\", \"secret\": \"s\", \"validminutes\": 20}"
                .getBytes(StandardCharsets.UTF_8));
        openFromLiveRow();
        TvHost.waitFor(() -> "Live stream is not available.".equals(ShadowToast.getTextOfLatestToast()));
        // The video view never received a path.
        assertNull(shadowOf(PlaybackOverlayActivity.mVideoView).getVideoPath());
    }
}
