/*
 * Exercises the channel, program and stream providers through their compare-and-commit cycle.
 * compareLists diffs the stored rows against a new list into insert, update and delete sets,
 * commitToDb writes them, and the lookups then read the result back. The helpers build model
 * objects whose fields are fixed apart from the arguments. Programs are placed relative to the
 * current time, so whether one is on the air depends on the clock when the test runs. The program
 * test stores its channel first, because it reads back the local id of the channel that programs
 * name by remote id.
 */
package com.dravovia.app.tv.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.model.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private Context context;

    @Before
    public void setUp() {
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Only remoteId, key and name vary between calls; the slug mirrors the key and every other
     * field is constant.
     */
    static Channel channel(int remoteId, String key, String name) {
        Channel channel = new Channel();
        channel.setRemoteId(remoteId);
        channel.setKey(key);
        channel.setName(name);
        channel.setType("news");
        channel.setSlug(key);
        channel.setBannerUrl("");
        channel.setRating(4);
        return channel;
    }

    /**
     * Each program lasts one hour from startOffsetMinutes after now. An offset of -10 gives a
     * program from ten minutes ago to fifty minutes ahead, which is on the air, while 120 starts
     * two hours ahead. The remote id is scheduleItemId + 1000, so item 1 gets 1001.
     */
    static Program program(int scheduleItemId, int channelRemoteId, String title, long startOffsetMinutes) {
        long now = System.currentTimeMillis();
        Program program = new Program();
        program.setScheduleItemId(scheduleItemId);
        program.setRemoteId(scheduleItemId + 1000);
        program.setChannelRemoteId(channelRemoteId);
        program.setTitle(title);
        program.setSlug(title.toLowerCase());
        program.setType("Movie");
        program.setStartTime(new Date(now + startOffsetMinutes * 60000L));
        program.setEndTime(new Date(now + (startOffsetMinutes + 60) * 60000L));
        return program;
    }

    @Test
    public void channelsInsertUpdateDeleteAndNoChange() throws Exception {
        ChannelProvider provider = ChannelProvider.getInstance(context);
        ChannelProvider.ChannelCompareResult first = provider.compareLists(provider.getChannels(),
                Arrays.asList(channel(1, "a", "A"), channel(2, "b", "B")));
        assertEquals(2, first.insert.size());
        first.commitToDb();
        List<Channel> stored = provider.getChannels();
        assertEquals(2, stored.size());

        // Against the stored A and B, key a with a new name is an update, b missing from the new
        // list is a delete, and c is an insert, so each set holds one.
        ChannelProvider.ChannelCompareResult second = provider.compareLists(stored,
                Arrays.asList(channel(1, "a", "A renamed"), channel(3, "c", "C")));
        assertEquals(1, second.update.size());
        assertEquals(1, second.delete.size());
        assertEquals(1, second.insert.size());
        second.commitToDb();
        stored = provider.getChannels();
        assertEquals(2, stored.size());
        assertEquals("A renamed", provider.findByKey("a").getName());
        assertNull(provider.findByKey("b"));
        assertEquals("C", provider.findByRemoteId(3).getName());

        // Comparing the stored list with a fresh read of the same table gives no changes, so a
        // commit leaves nothing for the next compare.
        assertEquals(0, provider.compareLists(stored, provider.getChannels()).getChangesCount());
    }

    @Test
    public void programsLinkToTheirChannelAndOnlyTheOnAirOnesPlay() throws Exception {
        ChannelProvider channels = ChannelProvider.getInstance(context);
        // The channel with remote id 7 is stored first, so the programs committed below can be
        // linked to its local id.
        TvHost.addChannels(channel(7, "news", "News"));
        int channelLocalId = channels.findByKey("news").getLocalId();

        ProgramProvider provider = ProgramProvider.getInstance(context);
        ProgramProvider.ProgramCompareResult result = provider.compareLists(provider.getPrograms(),
                Arrays.asList(program(1, 7, "Now", -10), program(2, 7, "Later", 120)));
        assertEquals(2, result.insert.size());
        result.commitToDb();

        // findAllByChannelId takes the channel's local id as a string.
        assertEquals(2, provider.findAllByChannelId(Integer.toString(channelLocalId)).size());
        // Only "Now" (started ten minutes ago) lies between its start and end; "Later" starts in
        // two hours.
        List<Program> nowPlaying = provider.getNowPlayingPrograms();
        assertEquals(1, nowPlaying.size());
        assertEquals("Now", nowPlaying.get(0).getTitle());
        assertEquals(channelLocalId, nowPlaying.get(0).getChannelLocalId());

        // Same schedule item id 1 with a new title: the compare counts it as an update, and
        // "Later", absent from the new list, as a delete.
        Program changed = program(1, 7, "Now", -10);
        changed.setTitle("Now (changed)");
        ProgramProvider.ProgramCompareResult second = provider.compareLists(provider.getPrograms(),
                Arrays.asList(changed));
        assertEquals(1, second.update.size());
        assertEquals(1, second.delete.size());
        second.commitToDb();
        assertEquals("Now (changed)", provider.getPrograms().get(0).getTitle());
        assertEquals(1, provider.getPrograms().size());
    }

    @Test
    public void streamsSaveFindAndDelete() throws Exception {
        StreamProvider provider = StreamProvider.getInstance(context);
        Stream atv = new Stream();
        atv.setNetworkAffiliation("news");
        atv.setDisplayName("News");
        atv.setDisplayNumber(4);
        // The read-back shows that insertAtv stores the stream with type "TYPE_ATV", and that
        // findAllByChannelKey finds it through its network affiliation.
        provider.insertAtv(atv);
        List<Stream> streams = provider.findAllByChannelKey("news");
        assertEquals(1, streams.size());
        assertEquals("TYPE_ATV", streams.get(0).getType());
        assertEquals(4, streams.get(0).getDisplayNumber());

        Stream saved = streams.get(0);
        saved.setDisplayNumber(9);
        provider.updateAtv(saved);
        // findByID takes the id as a string.
        assertEquals(9, provider.findByID(Integer.toString(saved.getId())).getDisplayNumber());

        provider.delete(saved.getId());
        assertEquals(0, provider.getATVStreams().size());

        Stream live = new Stream();
        live.setOriginalNetworkId(501);
        live.setNetworkAffiliation("news");
        StreamProvider.StreamCompareResult result = provider.compareLists(provider.getIPTVStreams(), Arrays.asList(live));
        assertEquals(1, result.insert.size());
        // The type is set only after the compare, between it and the commit; the test then expects
        // getIPTVStreams to find the row.
        live.setType("TYPE_IPTV");
        result.commitToDb();
        assertEquals(1, provider.getIPTVStreams().size());
    }
}
