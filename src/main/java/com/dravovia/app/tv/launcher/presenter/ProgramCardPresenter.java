/*
 * Creates fixed-size, always-focusable image cards and binds each program's title, sub heading and
 * poster to one. The poster is loaded asynchronously by the shared Universal Image Loader instance
 * with this presenter's display options. Every card shares one key listener, which passes the
 * static selected program, not the card's own program, to the program key listener from the base
 * class. The sub heading is the program type, or the airing time when that field was chosen and
 * both times are set.
 */
package com.dravovia.app.tv.launcher.presenter;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.PresenterExtended;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.Program;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Binds a Program to an ImageCardView: poster thumbnail, title and a sub heading. Key presses are
 * forwarded to the program key listener with the selected program, as ChannelTilePresenter does
 * for channels.
 */
public class ProgramCardPresenter extends PresenterExtended {
    /**
     * Sub heading fields: the program type, or its airing time.
     */
    public static final int SUB_HEADING_TYPE = 0;
    /**
     * Only this value selects the airing time; any other field value, 0 or not, falls back to the
     * program type.
     */
    public static final int SUB_HEADING_AIRING_TIME = 2;

    /**
     * Passed to setMainImageDimensions, so every poster area has the same size whatever the image
     * loaded into it.
     */
    private static final int CARD_WIDTH = 200;
    private static final int CARD_HEIGHT = 300;

    /**
     * Static and set from outside. The key listener passes this program, not the one bound to the
     * pressed card.
     */
    private static Program selectedProgram;

    /**
     * Set per presenter instance, while selectedProgram is shared by all instances.
     */
    private int subHeadingField = SUB_HEADING_TYPE;

    /**
     * Shows one placeholder while loading, another on failure and a third for an empty URL;
     * posters are cached on disk, not in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.gallery_loading_image)
            .showImageOnFail(R.drawable.gallery_error_image)
            .showImageForEmptyUri(R.drawable.gallery_noimage_image)
            .cacheInMemory(false).cacheOnDisk(true).build();

    public static void setSelectedProgram(Program program) {
        ProgramCardPresenter.selectedProgram = program;
    }

    public void setSubHeadingField(int field) {
        this.subHeadingField = field;
    }

    /**
     * One listener object for every card this presenter creates.
     */
    View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Returns false when no program key listener is set, so the key event is not consumed
            // and goes on to the view's default handling.
            return (getOnKeyListenerForProgram() != null &&
                    getOnKeyListenerForProgram().onKey(selectedProgram, view, keyCode, event));
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        cardView.setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
        cardView.setOnKeyListener(onKeyListener);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Program program = (Program) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(program.getTitle());
        cardView.setContentText(getSubHeading(program));
        ImageLoader.getInstance().displayImage(program.getPosterThumbUrl(), cardView.getMainImageView(), options);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private String getSubHeading(Program program) {
        // Needs both times; if either is null, the type is shown even in airing-time mode.
        // Example: start Tue 20:00, end 21:30 gives "Tue 20:00 - 21:30". Locale.ENGLISH keeps the
        // day abbreviation in English on any device, while the times use the default time zone.
        if (subHeadingField == SUB_HEADING_AIRING_TIME && program.getStartTime() != null
                && program.getEndTime() != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE HH:mm", Locale.ENGLISH);
            return format.format(program.getStartTime()) + " - "
                    + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(program.getEndTime());
        }
        return program.getType();
    }
}
