/*
 * Opens the channel detail, program detail and gallery screens from the intents that the home
 * screen or an earlier screen starts, and checks what they show. A helper stores one channel and a
 * program on air on it. The INFO key on a selected home tile yields the detail intent. The tests
 * wait with TvHost.waitFor for views filled from other threads before asserting, and read
 * background changes from BackgroundManager's static members.
 */
package com.dravovia.app.tv.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterExtended;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;
import com.dravovia.app.tv.launcher.model.Channel;
import com.dravovia.app.tv.launcher.model.Program;
import com.dravovia.app.tv.launcher.provider.ChannelProvider;
import com.dravovia.app.tv.launcher.provider.ProgramProvider;
import com.dravovia.app.tv.launcher.util.BackgroundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The channel detail, program detail and gallery screens, opened the way the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DetailScreensTest {
    /**
     * Application context for the provider singletons.
     */
    private Context context;

    @Before
    public void setUp() {
        // Each test starts from the static state a fresh process would have.
        TvHost.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Items of the first row of the browse fragment in the given container; that row is assumed to
     * be a ListRow.
     */
    private static ObjectAdapter firstRow(Activity activity, int fragmentContainer) {
        BrowseFragment fragment = (BrowseFragment) activity.getFragmentManager().findFragmentById(fragmentContainer);
        return ((ListRow) fragment.getAdapter().get(0)).getAdapter();
    }

    /** The card views the screen shows. */
    private static List<ImageCardView> cards(Activity activity) {
        // Walks the whole window; views() stops at a matching view, so a card nested inside
        // another card is not counted.
        return TvHost.views(activity.getWindow().getDecorView(), ImageCardView.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores Cinema Max with remote id 103, plus one movie linked to it through channel remote id
     * 103. The movie runs from ten minutes ago (600000 ms) to ten minutes ahead, so it is on air
     * now.
     */
    private Program movieOnCinemaMax() throws Exception {
        Channel channel = TvHost.channel(103, "cinema-max", "Cinema Max", "movies");
        channel.setBannerUrl("https://api.tvguide.example/images/banner-movies.png");
        channel.setBackdropUrl("https://api.tvguide.example/images/backdrop-movies.png");
        TvHost.addChannels(channel);
        Program program = new Program();
        program.setScheduleItemId(9);
        program.setRemoteId(2009);
        program.setChannelRemoteId(103);
        program.setTitle("The Long Road");
        program.setSlug("the-long-road");
        program.setType("Movie");
        program.setPosterThumbUrl("https://api.tvguide.example/images/poster.png");
        program.setBackdropUrl("https://api.tvguide.example/images/backdrop-movies.png");
        program.setStartTime(new Date(System.currentTimeMillis() - 600000L));
        program.setEndTime(new Date(System.currentTimeMillis() + 600000L));
        ProgramProvider.getInstance(context).compareLists(new ArrayList<Program>(), Arrays.asList(program)).commitToDb();
        // Returns the program as read back from the provider rather than the built object. Index 0
        // assumes it is the first program on air.
        return ProgramProvider.getInstance(context).getNowPlayingPrograms().get(0);
    }

    /** INFO on the selected tile of the home screen: the intent the launcher starts. */
    private static Intent info(MainActivity home, Object item, boolean program) {
        BrowseFragment rows = (BrowseFragment) home.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // The tile is selected first, then INFO goes as a key-up event to the static listener for
        // that kind of item. The intent the launcher started is returned, or null if it started
        // none.
        rows.getOnItemViewSelectedListener().onItemSelected(null, item, null, null);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO);
        if (program) {
            PresenterExtended.getOnKeyListenerForProgram().onKey(item, null, KeyEvent.KEYCODE_INFO, up);
        } else {
            PresenterExtended.getOnKeyListenerForChannel().onKey(item, null, KeyEvent.KEYCODE_INFO, up);
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void channelDetailShowsTheChannelAndItsPrograms() throws Exception {
        movieOnCinemaMax();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Channel channel = ChannelProvider.getInstance(context).findByKey("cinema-max");
        Intent intent = info(home, channel, false);
        ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();

        assertEquals("Cinema Max", text(detail, R.id.channelName));
        // The tag line shows the channel's type, movies.
        assertEquals("movies", text(detail, R.id.channelTagLine));
        assertEquals(View.GONE, detail.findViewById(R.id.channel_textview_no_detail).getVisibility());
        ObjectAdapter programs = firstRow(detail, R.id.channelFragmentContainer);
        // Cards are bound asynchronously; one card is expected, for the single program.
        TvHost.waitFor(() -> cards(detail).size() == 1);
        assertEquals("The Long Road", cards(detail).get(0).getTitleText());

        BrowseFragment fragment = (BrowseFragment) detail.getFragmentManager().findFragmentById(R.id.channelFragmentContainer);
        fragment.getOnItemViewSelectedListener().onItemSelected(null, programs.get(0), null, null);
        // Selecting the program sets the background to its backdrop URL, which here equals the
        // channel's backdrop.
        assertEquals("https://api.tvguide.example/images/backdrop-movies.png", BackgroundManager.selectedUri);
    }

    @Test
    public void programDetailShowsItsCardsAndOpensTheGallery() throws Exception {
        Program program = movieOnCinemaMax();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class,
                info(home, program, true)).setup().get();
        // The loading view going away marks that the fetched details have been applied.
        TvHost.waitFor(() -> detail.findViewById(R.id.program_loading).getVisibility() == View.GONE);

        assertEquals("The Long Road", text(detail, R.id.programName));
        // Year and tag line are not in the stored program, so they come from the details the
        // screen fetched for remote id 2009.
        assertEquals("2011", text(detail, R.id.programReleaseYear));
        assertEquals("Every road ends somewhere.", text(detail, R.id.programTagLine));
        // The first row holds three items.
        assertEquals(3, firstRow(detail, R.id.programFragmentContainer).size());

        // The image strip appears once its images are known. Clicking it starts the gallery with
        // the image URLs under the "images" extra.
        TvHost.waitFor(() -> detail.findViewById(R.id.imagesParent) != null);
        detail.findViewById(R.id.imagesParent).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProgramGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("http://api.programs.example/images/gallery/gallery-1.png",
                "http://api.programs.example/images/gallery/gallery-2.png",
                "http://api.programs.example/images/gallery/gallery-3.png"), gallery.getStringArrayListExtra("images"));
    }

    @Test
    public void programDetailFallsBackForAnUnknownProgram() throws Exception {
        Program program = movieOnCinemaMax();
        // Only the returned object changes; the stored row keeps 2009. The INFO listener receives
        // this object, so the screen looks up a remote id for which no details exist.
        program.setRemoteId(9999);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class,
                info(home, program, true)).setup().get();
        BrowseFragment fragment = (BrowseFragment) detail.getFragmentManager().findFragmentById(R.id.programFragmentContainer);
        // Waits for the adapter instead of the loading view, which stays visible in this case.
        TvHost.waitFor(() -> fragment.getAdapter() != null);

        assertEquals(3, firstRow(detail, R.id.programFragmentContainer).size());
        TvHost.waitFor(() -> detail.findViewById(R.id.imagesParent) != null);
        TextView overview = null;
        // Only touchable views are searched, so the fallback overview must sit in a touchable view
        // to be found; the last match wins.
        for (View view : detail.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && "No information found about overview.".equals(((TextView) view).getText().toString())) {
                overview = (TextView) view;
            }
        }
        assertTrue(overview != null);
        // The loading view stays visible for an unknown program.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.program_loading).getVisibility());
    }

    @Test
    public void galleryShowsTheImagesAndSetsTheWallpaper() throws Exception {
        // Two images form a gallery; the single-image case below does not.
        ArrayList<String> images = new ArrayList<>(Arrays.asList("http://api.programs.example/images/gallery/gallery-1.png",
                "http://api.programs.example/images/gallery/gallery-2.png"));
        Intent intent = new Intent(context, ProgramGalleryActivity.class).putExtra("images", images);
        ProgramGalleryActivity gallery = Robolectric.buildActivity(ProgramGalleryActivity.class, intent).setup().get();
        ObjectAdapter row = firstRow(gallery, R.id.programGalleryFragmentContainer);
        TvHost.waitFor(() -> !cards(gallery).isEmpty());

        BrowseFragment fragment = (BrowseFragment) gallery.getFragmentManager().findFragmentById(R.id.programGalleryFragmentContainer);
        // Selecting the second image makes it the background.
        fragment.getOnItemViewSelectedListener().onItemSelected(null, row.get(1), null, null);
        assertEquals(images.get(1), BackgroundManager.selectedUri);
        fragment.getOnItemViewClickedListener().onItemClicked(null, row.get(1), null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's image view sets the wallpaper: a toast confirms it, and BackgroundManager's
        // default background becomes that URL.
        dialog.findViewById(R.id.imageView1).performClick();
        assertEquals("Wallpaper is updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(images.get(1), BackgroundManager.getDefaultBackgroundUrl());

        // one image is no gallery
        intent.putExtra("images", new ArrayList<>(images.subList(0, 1)));
        // The same intent with one image: the gallery shows its no-image text instead.
        ProgramGalleryActivity single = Robolectric.buildActivity(ProgramGalleryActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, single.findViewById(R.id.gallery_textview_no_image).getVisibility());
    }
}
