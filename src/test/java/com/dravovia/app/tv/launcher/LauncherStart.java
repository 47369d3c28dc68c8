/*
 * Boots the home screen in Robolectric the way a TV would, then reports what it shows. The single
 * test sets up the host through TvHost, builds MainActivity and drains the main looper. It then
 * runs every sync the start-up requested through SyncHost, prints the toolbar fields and each
 * browse row's tiles, waits for images and renders the window to a PNG. The order matters: syncs
 * can only run after the activity has requested them, and the rows are read only after the syncs
 * have run.
 */
package com.dravovia.app.tv.launcher;

import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.activity.MainActivity;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.ChannelStream;
import com.dravovia.app.tv.launcher.model.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The start: the launcher as the TV runs it, hosted by Robolectric. It prints what the home screen
 * shows after the syncs it requests at start-up and writes a screenshot to target/home-screen.png.
 * Run by start.sh, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = SyncHost.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        // Robolectric's log output goes to target/start-log.txt instead of standard output, which
        // keeps the printed report readable; the stream stays open until the JVM exits.
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("target/start-log.txt"));
        // Messages under the tag GAv4 are let through down to VERBOSE, so that tag's most detailed
        // output also lands in the log file.
        org.robolectric.shadows.ShadowLog.setLoggable("GAv4", android.util.Log.VERBOSE);
        // Must come before the activity is built: it registers the TV provider, clears static
        // fields as a fresh process would have them, and makes the launcher the front task.
        TvHost.setUp();
        // setup() drives create, start, postCreate, resume and visible, so the activity is laid
        // out before anything is read from it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the start-up posted to the main thread, so sync requests made from posted work
        // are recorded before they are drained below.
        ShadowLooper.idleMainLooper();
        // the syncs the launcher requested, run as the sync manager would
        for (SyncResult result : SyncHost.runRequestedSyncs()) {
            System.out.println("Sync: " + result);
        }

        System.out.println("== Toolbar");
        View tv = activity.findViewById(R.id.tvViewText);
        // The preview view may be missing from the layout; "-" is printed then instead of failing.
        System.out.println("TV preview: " + (tv == null ? "-" : ((TextView) tv).getText()));
        System.out.println("Clock: " + text(activity, R.id.clock_time) + " " + text(activity, R.id.clock_time_unit)
                + ", " + text(activity, R.id.clock_date));
        // The error view decides the line: when it is visible, its text alone is printed;
        // otherwise temperature, icon and location are joined.
        System.out.println("Weather: " + (activity.findViewById(R.id.weather_error).getVisibility() == View.VISIBLE
                ? text(activity, R.id.weather_error)
                : text(activity, R.id.weather_temp) + " " + text(activity, R.id.weather_icon) + " "
                + text(activity, R.id.weather_location)));

        // This is the platform BrowseFragment, so it is found through the platform fragment
        // manager rather than a support one.
        BrowseFragment rows = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        ObjectAdapter adapter = rows.getAdapter();
        // Every row is expected to be a ListRow; any other row type would stop the run with a
        // ClassCastException.
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            System.out.println("== " + row.getHeaderItem().getName());
            for (int j = 0; j < row.getAdapter().size(); j++) {
                System.out.println("  " + describe(row.getAdapter().get(j)));
            }
        }

        // let the image loader fetch the tiles' images
        for (int i = 0; i < 30; i++) {
            // A fixed wait of 30 steps of 100 ms, about three seconds, rather than a condition.
            // Each step drains the main looper so that callbacks posted by image loads get
            // delivered.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // With the mdpi qualifier one dp is one pixel, so a decor view filling the 960x540 dp
        // screen gives a bitmap of about 960x540. The native graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Assumes the id names a TextView present in the layout; otherwise a NullPointerException or
     * ClassCastException ends the run.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks a label by the item's model class, tried in this order. A program adds its type in
     * brackets, and a stream tile is named after its channel. Any other item goes through
     * String.valueOf, which gives "null" for null.
     */
    private static String describe(Object item) {
        if (item instanceof Program) {
            Program p = (Program) item;
            return p.getTitle() + " (" + p.getType() + ")";
        } else if (item instanceof Channel) {
            return ((Channel) item).getName();
        } else if (item instanceof ChannelStream) {
            return ((ChannelStream) item).channel.getName();
        } else if (item instanceof App) {
            return ((App) item).getLabel();
        }
        return String.valueOf(item);
    }
}
