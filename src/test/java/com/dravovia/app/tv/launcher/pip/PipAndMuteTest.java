/*
 * Drives the floating TV window and the mute action through broadcasts under Robolectric, with the
 * device model that TvViewTest also uses for its MStar case. setUp resets the static flags
 * PIP.isRunning and MuteEventReceiver.muteButtonPressed and marks the launcher as not running, so
 * each test starts with the window stopped. Every broadcast is followed by idling the main looper,
 * so the receivers have run before anything is asserted.
 */
package com.dravovia.app.tv.launcher.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.receiver.MuteEventReceiver;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;
import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;
import com.mstar.android.tv.TvChannelManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The floating TV window and the mute key, on the MStar platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class PipAndMuteTest {
    private Application app;

    @Before
    public void setUp() {
        TvHost.setUp();
        ShadowBuild.setModel("LE50L8082");
        app = RuntimeEnvironment.getApplication();
        LauncherRunningStateManager.getInstance(app).setLauncherRunningState(false);
        PIP.isRunning = false;
        MuteEventReceiver.muteButtonPressed = false;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric delivers broadcasts on the main looper; without idling it, the asserts would
        // read the state from before delivery.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toggleStartsTheWindowOverAnotherAppAndStopsIt() {
        TvHost.setFrontTask("com.example.player", "com.example.player.Main");
        // The channel is read before the window opens, so the test can check below that opening it
        // does not retune.
        int channel = TvChannelManager.getInstance().getCurrentChannelNumber();

        broadcast("com.dravovia.tv.TOGGLE_PIP");
        assertTrue(PIP.isRunning);
        // The toggle only requests the service: Robolectric records the intent rather than
        // creating the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PIP.class.getName(), start.getComponent().getClassName());
        // the system creates the requested service
        ServiceController<PIP> pip = Robolectric.buildService(PIP.class, start).create();
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Creating the service adds exactly one view, the floating window, to the window manager.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
        assertEquals(channel, TvChannelManager.getInstance().getCurrentChannelNumber());

        broadcast("com.dravovia.tv.TOGGLE_PIP");
        assertFalse(PIP.isRunning);
        // Robolectric records the stop request but does not destroy the service, so destroy is
        // called by hand before the window's removal is checked.
        assertEquals(PIP.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        pip.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().isEmpty());
        // neither the launcher nor the TV app is in front: the sound goes off with the window
        assertTrue(TvViewHelper.getInstance(app).isUserMuted());

        // with the TV app in front the toggle never starts the window
        TvHost.setFrontTask("mstar.tvsetting.ui", "mstar.tvsetting.ui.RootActivity");
        broadcast("com.dravovia.tv.TOGGLE_PIP");
        assertFalse(PIP.isRunning);
    }

    @Test
    public void muteKeyTogglesTheSoundOfLiveTv() {
        TvHost.setFrontTask("mstar.tvsetting.ui", "mstar.tvsetting.ui.RootActivity");
        // Unmuting first makes the first MUTE flip a known state, from sound on to muted.
        TvViewHelper.getInstance(app).unMuteSound();
        broadcast("com.dravovia.tv.MUTE");
        assertTrue(TvViewHelper.getInstance(app).isUserMuted());
        broadcast("com.dravovia.tv.MUTE");
        assertFalse(TvViewHelper.getInstance(app).isUserMuted());
    }
}
