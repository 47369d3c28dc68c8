package com.dravovia.app.tv.launcher.activity;

import static org.junit.Assert.assertEquals;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.TvHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainActivityTest {
    @Test
    public void homeScreenShowsItsFourRows() {
        TvHost.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowseFragment rows = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        ObjectAdapter adapter = rows.getAdapter();
        String[] titles = {"Now Playing", "Channels", "Live Channels", "Apps"};
        assertEquals(titles.length, adapter.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ListRow) adapter.get(i)).getHeaderItem().getName());
        }
    }
}
