/*
 * Checks the order in which NowPlayingRowManager lays out the programs on the air. Tiles with a
 * poster come first, and each group runs from highest to lowest content score. Four programs are
 * stored for one channel, and the row is built into a fresh adapter at index 0 by init, addRow and
 * refreshUI, chained in that order.
 */
package com.dravovia.app.tv.launcher.row;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.ListRow;

import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingRowManagerTest {

    /**
     * Each program runs from ten minutes before now to ten minutes after, so it is on the air
     * while the test runs. An empty poster string counts as no poster.
     */
    static Program onAir(int scheduleItemId, String title, double score, String poster) {
        long now = System.currentTimeMillis();
        Program program = new Program();
        program.setScheduleItemId(scheduleItemId);
        program.setChannelRemoteId(7);
        program.setTitle(title);
        program.setSlug(title);
        program.setType("Movie");
        program.setContentScore(score);
        program.setPosterUrl(poster);
        program.setStartTime(new Date(now - 600000L));
        program.setEndTime(new Date(now + 600000L));
        return program;
    }

    @Test
    public void postersFirstThenHighestScore() throws Exception {
        TvHost.setUp();
        Context context = RuntimeEnvironment.getApplication();
        TvHost.addChannels(TvHost.channel(7, "news", "News", "news"));
        ProgramProvider provider = ProgramProvider.getInstance(context);
        provider.compareLists(new ArrayList<Program>(), Arrays.asList(onAir(1, "A", 9, ""),
                onAir(2, "B", 5, "b.jpg"), onAir(3, "C", 7, "c.jpg"), onAir(4, "D", 3, ""))).commitToDb();

        ArrayObjectAdapter rows = new ArrayObjectAdapter(new GridRowPresenter());
        NowPlayingRowManager.getInstance().init(context).addRow(0, rows).refreshUI();

        ArrayObjectAdapter row = (ArrayObjectAdapter) ((ListRow) rows.get(0)).getAdapter();
        assertEquals(4, row.size());
        // Worked order: C (7) and B (5) have posters and come first, then A (9) and D (3) without;
        // A's higher score does not lift it above the posters.
        assertEquals("C", ((Program) row.get(0)).getTitle());
        assertEquals("B", ((Program) row.get(1)).getTitle());
        assertEquals("A", ((Program) row.get(2)).getTitle());
        assertEquals("D", ((Program) row.get(3)).getTitle());
    }
}
