/*
 * Runs the sync jobs under Robolectric through the SyncHost shadow, against JSON files that the
 * server under stubs/server reads from the data folder of the standin.dir directory. Tests edit
 * those files so that the server returns changed or broken data. They then sync single tables and
 * check the SyncResult counters, the providers and the rows of MainActivity's browse fragment.
 * After each test, restoreStandInData copies the originals back from stubs/data, so the edits do
 * not reach the next test. The weather and clock tests click their widgets and check the
 * preference and the broadcasts that the pickers produce.
 */
package com.dravovia.app.tv.launcher.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.SyncHost;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.activity.MainActivity;
import com.dravovia.app.tv.launcher.common.accounts.GenericAccountService;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.provider.StreamProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

/** The sync jobs, run through the sync services against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SyncHost.class)
public class SyncTest {
    private static final File DATA = new File(System.getProperty("standin.dir"), "data");
    private static final Account ACCOUNT = GenericAccountService.GetAccount(EpgSync.ACCOUNT_TYPE);
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() {
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restoreStandInData() throws Exception {
        // Only these three files are restored; this also brings back a file that a test deleted,
        // as the error test does.
        for (String name : new String[] {"channels.json", "live_channels.json", "schedule.json"}) {
            Files.copy(new File("stubs/data", name).toPath(), new File(DATA, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Runs one sync for the android.media.tv authority, with a "table" extra that names the part
     * to sync ("channels", "programs" or "live-channels"), and returns its counters.
     */
    private static SyncResult syncTable(String table) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("table", table);
        return SyncHost.sync(ACCOUNT, "android.media.tv", extras);
    }

    /**
     * By the assertions, row 0 holds the on-air programs, row 1 the channels and row 2 the live
     * streams. The adapter is looked up on every call, so it reflects what a sync refreshed.
     */
    private ObjectAdapter row(int index) {
        BrowseFragment rows = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        return ((ListRow) rows.getAdapter().get(index)).getAdapter();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void epgSyncFillsTheProviderAndTheRowsThenMergesChanges() throws Exception {
        // Runs the queued syncs; afterwards every table is filled, as the counts below show.
        SyncHost.runRequestedSyncs();

        assertEquals(4, ChannelProvider.getInstance(context).getChannels().size());
        assertEquals(2, StreamProvider.getInstance(context).getIPTVStreams().size());
        // one program on the air per channel, linked to its channel's row
        assertEquals(4, ProgramProvider.getInstance(context).getNowPlayingPrograms().size());
        // Each on-air program's local channel id must point at the channel with the same remote
        // id.
        for (Program program : ProgramProvider.getInstance(context).getNowPlayingPrograms()) {
            Channel channel = ChannelProvider.getInstance(context).findByLocalId(program.getChannelLocalId());
            assertEquals(program.getChannelRemoteId(), channel.getRemoteId());
        }
        assertEquals(4, row(0).size());
        assertTrue(row(0).get(0) instanceof Program);
        assertEquals(4, row(1).size());
        assertEquals(2, row(2).size());

        // the stand-in's channels change: one renamed, one gone, one new
        String channels = new String(Files.readAllBytes(new File(DATA, "channels.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"Sports HD\"", "\"Sports HD Plus\"")
                .replace("\"kids-zone\"", "\"music-box\"");
        // The two replacements give one rename, where sports-hd keeps its key, and one key change,
        // which the sync sees as deleting kids-zone and inserting music-box: one update, one
        // delete and one insert.
        Files.write(new File(DATA, "channels.json").toPath(), channels.getBytes(StandardCharsets.UTF_8));
        SyncResult result = syncTable("channels");
        assertEquals(1, result.stats.numUpdates);
        assertEquals(1, result.stats.numDeletes);
        assertEquals(1, result.stats.numInserts);
        assertEquals("Sports HD Plus", ChannelProvider.getInstance(context).findByKey("sports-hd").getName());
        assertEquals(null, ChannelProvider.getInstance(context).findByKey("kids-zone"));
        // The channels row still has four tiles after one delete and one insert, and the renamed
        // channel stays at index 1.
        assertEquals(4, row(1).size());
        assertEquals("Sports HD Plus", ((Channel) row(1).get(1)).getName());

        // A second sync of unchanged data finds nothing to update.
        assertEquals(0, syncTable("channels").stats.numUpdates);

        // further down the Now Playing row: the third program renamed, the fourth gone
        String renamed = ((Program) row(0).get(2)).getTitle();
        // Both titles come from the row rather than from the file, so the test follows whichever
        // programs the data put third and fourth.
        String removed = ((Program) row(0).get(3)).getTitle();
        JSONArray schedule = new JSONArray(new String(Files.readAllBytes(new File(DATA, "schedule.json").toPath()),
                StandardCharsets.UTF_8)), kept = new JSONArray();
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject entry = schedule.getJSONObject(i);
            // The rename runs before the filter, so a renamed entry is checked under its new name
            // and kept; only entries titled as the removed program are dropped.
            if (entry.getString("scheduleable_name").equals(renamed)) entry.put("scheduleable_name", renamed + " Special");
            if (!entry.getString("scheduleable_name").equals(removed)) kept.put(entry);
        }
        Files.write(new File(DATA, "schedule.json").toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
        syncTable("programs");
        // Four on-air programs minus the removed one leave three, and the renamed one stays at
        // index 2.
        assertEquals(3, row(0).size());
        assertEquals(renamed + " Special", ((Program) row(0).get(2)).getTitle());

        // a live channel renamed in its row, the other removed from the feed loses its tile
        Files.write(new File(DATA, "live_channels.json").toPath(),
                "[{\"id\": 501, \"name\": \"News One\", \"key\": \"news-one\"}]".getBytes(StandardCharsets.UTF_8));
        // The feed is cut to one entry with id 501. The test expects it to match one stored
        // stream, which is updated with the new name, while the other stream is deleted.
        SyncResult live = syncTable("live-channels");
        assertEquals(1, live.stats.numUpdates);
        assertEquals(1, live.stats.numDeletes);
        assertEquals("News One", StreamProvider.getInstance(context).getIPTVStreams().get(0).getDisplayName());
        assertEquals(1, row(2).size());
    }

    @Test
    public void epgErrorPathsAreCounted() throws Exception {
        // not the channel array the parser reads
        Files.write(new File(DATA, "channels.json").toPath(), "{\"channels\": []}".getBytes(StandardCharsets.UTF_8));
        // An object in place of the array the parser reads makes the channel parse fail, and the
        // sync counts it as one parse exception.
        assertEquals(1, syncTable("channels").stats.numParseExceptions);
        // the stand-in fails the request (its data file is gone)
        new File(DATA, "live_channels.json").delete();
        // With the file gone the request fails: the sync counts one I/O exception and stores no
        // live streams.
        assertEquals(1, syncTable("live-channels").stats.numIoExceptions);
        assertEquals(0, StreamProvider.getInstance(context).getIPTVStreams().size());
    }

    @Test
    public void weatherWidgetShowsTheCityAndItsPickerSyncsAgain() throws Exception {
        // Before any sync, the weather widget shows its error view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weather_error).getVisibility());
        SyncHost.runRequestedSyncs();
        assertEquals("31 °C", text(R.id.weather_temp));
        assertEquals("Karachi", text(R.id.weather_location));
        assertTrue(text(R.id.weather_icon).length() > 0);

        activity.findViewById(R.id.weather_widget_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 4 of the city list saves its name under "city" in the app's shared
        // preferences, which the next weather sync reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("Quetta", context.getSharedPreferences(context.getString(R.string.shared_preference_key),
                Context.MODE_PRIVATE).getString("city", null));
        SyncHost.runRequestedSyncs();
        assertEquals("4 °C", text(R.id.weather_temp));
        assertEquals("Quetta", text(R.id.weather_location));

        // a city the service does not know: the request fails and nothing new is shown
        context.getSharedPreferences(context.getString(R.string.shared_preference_key), Context.MODE_PRIVATE)
                .edit().putString("city", "Atlantis").commit();
        // The unknown city makes the request fail: one I/O exception is counted and the widget
        // keeps the previous city.
        SyncResult result = SyncHost.sync(ACCOUNT, "com.dravovia.app.tv.launcher.sync.Weather", new Bundle());
        assertEquals(1, result.stats.numIoExceptions);
        assertEquals("Quetta", text(R.id.weather_location));
    }

    @Test
    public void clockSyncBroadcastsTheTimeAndThePickersTheChosenOne() throws Exception {
        // The clock sync counts one update and broadcasts SET_SYSTEM_TIME with the current time in
        // milliseconds under "time"; the loop keeps the last such broadcast.
        SyncResult result = SyncHost.sync(ACCOUNT, "com.dravovia.app.tv.launcher.sync.Clock", new Bundle());
        assertEquals(1, result.stats.numUpdates);
        Intent time = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.dravovia.tv.SET_SYSTEM_TIME".equals(intent.getAction())) {
                time = intent;
            }
        }
        // Five seconds of slack covers the gap between the sync and this check.
        assertTrue(Math.abs(time.getLongExtra("time", 0) - System.currentTimeMillis()) < 5000);

        activity.findViewById(R.id.clock_widget_layout).performClick();
        // Clicking the clock widget opens a date picker; confirming it opens a time picker, and
        // confirming that broadcasts the combined moment as SET_ORIENT_SYSTEM_TIME.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2027, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive-button handler open the time dialog before it is fetched.
        ShadowLooper.idleMainLooper();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(20, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chosen = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.dravovia.tv.SET_ORIENT_SYSTEM_TIME".equals(intent.getAction())) {
                chosen = intent;
            }
        }
        // Calendar.getInstance reads the broadcast time in the default time zone, so its fields
        // can be compared with the values picked.
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(chosen.getLongExtra("time", 0));
        assertEquals(2027, set.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, set.get(Calendar.MONTH));
        assertEquals(15, set.get(Calendar.DAY_OF_MONTH));
        assertEquals(20, set.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, set.get(Calendar.MINUTE));
    }
}
