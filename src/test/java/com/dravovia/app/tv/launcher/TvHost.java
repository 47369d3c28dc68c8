package com.dravovia.app.tv.launcher;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.tv.TvProvider;
import com.dravovia.app.tv.launcher.activity.PlaybackOverlayActivity;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.row.NowPlayingRowManager;
import com.dravovia.app.tv.launcher.sync.ClockSyncService;
import com.dravovia.app.tv.launcher.sync.EpgSyncService;
import com.dravovia.app.tv.launcher.sync.WeatherSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric lacks: the TV provider where the system has it, and the front
 * task that the device's ActivityManager reports.
 */
public class TvHost {
    public static final String LAUNCHER = "com.dravovia.app.tv.PlayHub";

    public static void setUp() {
        // Robolectric's clock starts in 1970; a TV's clock is set.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(TvProvider.class, "android.media.tv");
        // a fresh process: the now playing row has shown nothing yet, no stream URL is fetched,
        // no sync adapter is bound
        ReflectionHelpers.setStaticField(NowPlayingRowManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaybackOverlayActivity.class, "CurrentStreamURL", null);
        for (Class<?> service : new Class<?>[] {EpgSyncService.class, WeatherSyncService.class, ClockSyncService.class}) {
            ReflectionHelpers.setStaticField(service, "sSyncAdapter", null);
        }
        // install-time permissions of the manifest, which a device grants
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        setFrontTask(LAUNCHER, "com.dravovia.app.tv.launcher.activity.MainActivity");
    }

    /** A channel of the EPG, with the fields the screens show. */
    public static Channel channel(int remoteId, String key, String name, String type) {
        Channel channel = new Channel();
        channel.setRemoteId(remoteId);
        channel.setKey(key);
        channel.setName(name);
        channel.setType(type);
        channel.setSlug(key);
        channel.setBannerUrl("");
        return channel;
    }

    /** Stores channels the way the EPG sync does. */
    public static void addChannels(Channel... channels) throws Exception {
        ChannelProvider.getInstance(RuntimeEnvironment.getApplication())
                .compareLists(new ArrayList<Channel>(), Arrays.asList(channels)).commitToDb();
    }

    /** Waits up to ten seconds for work on other threads, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The views of one class below a view, in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static void setFrontTask(String packageName, String className) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        Shadows.shadowOf(am).setTasks(Collections.singletonList(task));
    }
}
