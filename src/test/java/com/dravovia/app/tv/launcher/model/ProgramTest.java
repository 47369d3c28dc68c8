/*
 * Checks Program's time-derived state (on air, past, future, progress) and its equality rules,
 * with start and end times placed relative to the current clock.
 */
package com.dravovia.app.tv.launcher.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class ProgramTest {

    /**
     * Reads the clock once, so both offsets share the same base.
     */
    private static Program program(long startOffsetMillis, long endOffsetMillis) {
        long now = System.currentTimeMillis();
        Program program = new Program();
        program.setStartTime(new Date(now + startOffsetMillis));
        program.setEndTime(new Date(now + endOffsetMillis));
        return program;
    }

    @Test
    public void timeLogicOnAirPastAndFuture() {
        // Started 15 minutes ago, ends in 45 minutes: 15 of 60 minutes gives 25 percent, and 15*60
        // = 900 seconds of progress, allowing 2 seconds for clock drift.
        Program onAir = program(-15 * 60000L, 45 * 60000L);
        assertTrue(onAir.isActive());
        assertFalse(onAir.wasActive());
        assertFalse(onAir.inTheFuture());
        assertEquals(25f, onAir.progressPercentage(), 0.01f);
        assertEquals(15 * 60, onAir.progress(), 2);

        // Ended an hour ago, so progress is capped at 100 percent.
        Program past = program(-120 * 60000L, -60 * 60000L);
        assertTrue(past.wasActive());
        assertEquals(100f, past.progressPercentage(), 0f);

        // Starts in an hour, so progress and percentage are both zero.
        Program future = program(60 * 60000L, 120 * 60000L);
        assertTrue(future.inTheFuture());
        assertEquals(0, future.progress());
        assertEquals(0f, future.progressPercentage(), 0f);

        // Without start and end times, progress() returns -1 and the duration is 0.
        assertEquals(-1, new Program().progress());
        assertEquals(0, new Program().getDuration());
    }

    @Test
    public void equalsIgnoresLocalIdsAndComparesChannelsByRemoteId() {
        Program a = new Program();
        a.setScheduleItemId(3);
        a.setTitle("News");
        Program b = new Program();
        b.setScheduleItemId(3);
        b.setTitle("News");
        // Only b gets a local id, and the two are still equal.
        b.setLocalId(42);
        assertTrue(a.equals(b));

        Channel one = new Channel();
        one.setRemoteId(1);
        Channel two = new Channel();
        two.setRemoteId(2);
        // With everything else equal, channels with different remote ids make the programs
        // unequal.
        a.setChannel(one);
        b.setChannel(two);
        assertFalse(a.equals(b));

        // A different title, with the channel cleared, is still unequal.
        b.setTitle("Sports");
        b.setChannel(null);
        assertFalse(a.equals(b));
    }
}
