/*
 * Checks TvToolbar's channel number entry. Digit keys append to the number while an entry window
 * is open, the value is held within 1 to 255, and the channel keys step it and notify the
 * listener. press sends a key down followed by a key up, as a remote does.
 */
package com.dravovia.app.tv.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TvToolbarTest {

    private static void press(TvToolbar toolbar, int keyCode) {
        toolbar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        toolbar.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void numberEntryAppendsDigitsAndClamps() throws Exception {
        TvToolbar toolbar = new TvToolbar(RuntimeEnvironment.getApplication());
        final List<Integer> tuned = new ArrayList<Integer>();
        toolbar.setOnChannelChangeListener(new TvToolbar.OnChannelChangeListener() {
            @Override
            public void OnChannelChange(int channel) {
                tuned.add(channel);
            }
        });
        // A new toolbar starts at channel 1.
        assertEquals(1, toolbar.getChannel());

        press(toolbar, KeyEvent.KEYCODE_1);
        press(toolbar, KeyEvent.KEYCODE_2);
        assertEquals(12, toolbar.getChannel());
        press(toolbar, KeyEvent.KEYCODE_9);
        // 129 is within 1..255
        assertEquals(129, toolbar.getChannel());
        press(toolbar, KeyEvent.KEYCODE_9);
        // 1299 is clamped
        assertEquals(255, toolbar.getChannel());

        // the entry window closes two seconds after the last digit
        Thread.sleep(2300);
        // After the real sleep, idling runs the posted timeout that closes the entry window, so
        // the next digit starts a new number.
        ShadowLooper.idleMainLooper();
        press(toolbar, KeyEvent.KEYCODE_0);
        // The new entry 0 lies below the range and reads back as 1.
        assertEquals(1, toolbar.getChannel());

        press(toolbar, KeyEvent.KEYCODE_CHANNEL_DOWN);
        // Channel down at the lower bound of 1 stays at 1.
        assertEquals(1, toolbar.getChannel());
        press(toolbar, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(2, toolbar.getChannel());
        // The listener's last call carries the new number, 2.
        assertEquals(Integer.valueOf(2), tuned.get(tuned.size() - 1));
    }

    @Test
    public void dirtyOnlyAgainstASavedNumber() {
        TvToolbar toolbar = new TvToolbar(RuntimeEnvironment.getApplication());
        toolbar.setChannel(5);
        // setChannel with one argument leaves the toolbar clean. With true it saves 5 as the
        // reference, so incrementing to 6 makes it dirty, and saving 6 clears that again.
        assertFalse(toolbar.isDirty());
        toolbar.setChannel(5, true);
        toolbar.incrementChannel();
        assertTrue(toolbar.isDirty());
        toolbar.setChannel(6, true);
        assertFalse(toolbar.isDirty());
    }
}
