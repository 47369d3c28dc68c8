/*
 * Shows a list of image URLs as one horizontal leanback row of gallery items and ties the screen
 * background and a full-screen viewer to it. The list comes in through the constructor, and
 * onActivityCreated registers the listeners, disables headers and builds the row. Selecting an
 * item changes the shared BackgroundManager background to that URL and stores it in the static
 * imageUrl. Clicking an item opens GalleryFullScreenImageManager's dialog with that stored URL, so
 * the click depends on the selection listener having run first.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravovia.app.tv.launcher.model.ProgramDetail;
import com.dravovia.app.tv.launcher.presenter.GalleryItemPresenter;
import com.dravovia.app.tv.launcher.util.BackgroundManager;
import com.dravovia.app.tv.launcher.util.GalleryFullScreenImageManager;

import java.util.ArrayList;

public class ProgramGalleryFragment extends BrowseFragment {

    private static final String TAG = "DetailFragment";

    /**
     * Static, so the last selected URL is shared by all instances; it stays empty until an item is
     * selected.
     */
    private static String imageUrl = "";

    private static ImageLoader imageLoader;

    private ArrayObjectAdapter mRowsAdapter;
    private ArrayList<String> imagesArray;
    private ArrayObjectAdapter rowAdapter;

    /**
     * loadCards iterates this list in onActivityCreated, so it must be non-null by then.
     */
    public ProgramGalleryFragment(ArrayList<String> imagesArray) {
        this.imagesArray = imagesArray;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        setupEventListeners();
        setupUIElements();
        loadCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadCards(ProgramDetail model) {
        mRowsAdapter = new ArrayObjectAdapter(new GridRowPresenter());

        HeaderItem gridHeader = new HeaderItem(0, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The BackgroundManager singleton is initialised with the activity again on every resume,
        // and the selection listener then uses it.
        BackgroundManager.getInstance().init(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void setupEventListeners() {
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    private void setupUIElements() {
        // Headers are disabled
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
    }

    /**
     * Each URL string becomes one item in a single ListRow with no header; an empty list gives an
     * empty row.
     */
    public void loadCards() {
        this.rowAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        ArrayObjectAdapter grid = new ArrayObjectAdapter(new GalleryItemPresenter());

        long mNormId = 0;
        HeaderItem header1 = new HeaderItem(mNormId, "header");
        for (int t = 0; t < this.imagesArray.size(); t++) {
            grid.add(imagesArray.get(t));
        }

        rowAdapter.add(new ListRow(null, grid));

        setAdapter(rowAdapter);
        // leanback 1.0 builds the rows fragment of an adapter set after onCreateView only on a
        // selection
        setSelectedPosition(0);
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Opens the URL stored by the selection listener, not the item passed to this method.
            GalleryFullScreenImageManager.fullScreenImageDialog(getActivity(),imageUrl);
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            String uriString = null;
            // Non-string items leave imageUrl unchanged and do not change the background; an empty
            // string is stored but never used as a background.
            if (item instanceof String) {
                uriString = (String) item;
                imageUrl = uriString;
            }
            if (uriString != null && !uriString.isEmpty()) {
                BackgroundManager backgroundManager = BackgroundManager.getInstance();
                backgroundManager.changeBackground(uriString);
            }
        }
    }
}
