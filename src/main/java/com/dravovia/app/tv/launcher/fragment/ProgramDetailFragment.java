/*
 * Fetches a program's details as JSON on a background task, turns them into a ProgramDetail and
 * shows them as one leanback grid row of three cards: overview, images and cast. Each onResume
 * starts a LoadData task, whose doInBackground downloads from ProgramDetailActivity.DetailsUrl and
 * calls buildModel. Its onPostExecute, on the main thread, either passes the parsed model to
 * loadCards and setActivityElements or, when the model is null, builds placeholder content from
 * the activity's poster and backdrop URLs. Program data moves through static fields of
 * ProgramDetailActivity, which are read here for the URL and program type and written with the
 * release year and tagline.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GridRow;
import androidx.leanback.widget.GridRowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.activity.ProgramDetailActivity;
import com.dravovia.app.tv.launcher.model.ProgramCastDetail;
import com.dravovia.app.tv.launcher.model.ProgramDetail;
import com.dravovia.app.tv.launcher.parser.ProgramDetailsJSONParser;
import com.dravovia.app.tv.launcher.presenter.ProgramDetailsCastCardPresenter;
import com.dravovia.app.tv.launcher.presenter.ProgramDetailsImagesCardPresenter;
import com.dravovia.app.tv.launcher.presenter.ProgramDetailsOverviewCardPresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailFragment extends BrowseFragment {

    private static final String TAG = "ProgramDetailFragment";

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Static, so these view references are shared by every instance and replaced each time
     * onActivityCreated runs; they are looked up in the activity, not in this fragment's own view.
     */
    private static TextView programReleaseYearView;
    private static TextView programTagLineView;
    private static TextView programDetailsloading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);
        // Set the views references
        programReleaseYearView = (TextView) getActivity().findViewById(R.id.programReleaseYear);
        programTagLineView = (TextView) getActivity().findViewById(R.id.programTagLine);
        programDetailsloading = (TextView) getActivity().findViewById(R.id.program_loading);
        // Runs before onResume starts the load, so headers are already disabled when loadCards
        // later sets the adapter.
        setupUIElements();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen starts a new download and rebuilds
        // the whole adapter.
        loadProgramData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only on the successful path from onPostExecute; it hides the loading text and copies
     * year and tagline both into the activity's static fields and into the views.
     */
    private void setActivityElements(ProgramDetail model) {
        programDetailsloading.setVisibility(View.GONE);
        if (model.getReleaseYear() != null) {
            // Keeps the first four characters of the release date, e.g. "2014-05-02" becomes
            // "2014"; buildModel sets no date for programs of type "tv", and the year view is only
            // written when a date is present.
            ProgramDetailActivity.Program_Release_Year = model.getReleaseYear().substring(0,4);
            programReleaseYearView.setText(ProgramDetailActivity.Program_Release_Year);
        }
        ProgramDetailActivity.Program_TagLine = model.getTagLine();
        programTagLineView.setText(ProgramDetailActivity.Program_TagLine);
    }

    /**
     * Builds the rows adapter from scratch on each call: one GridRow holds three string keys, and
     * its PresenterSelector maps "1" to the overview card, "2" to the posters-and-gallery card and
     * "3" to the cast card, each presenter getting its part of the model.
     */
    public void loadCards(ProgramDetail model) {
        mRowsAdapter = new ArrayObjectAdapter(new GridRowPresenter());

        HeaderItem gridHeader = new HeaderItem(0, null);

        PresenterSelector mGridPresenterSelector = new PresenterSelector() {

            @Override
            public Presenter getPresenter(Object item) {
                if (((String) item).equals("1")) {
                    return new ProgramDetailsOverviewCardPresenter(model.getOverviewCardDetail());
                } else if (((String) item).equals("2")) {
                    return new ProgramDetailsImagesCardPresenter(model.getPostersImageCardList(),model.getGalleryImagesUrlList(), getActivity());
                } else if (((String) item).equals("3")) {
                    return new ProgramDetailsCastCardPresenter(model.getCastlist());
                }
                // Any key other than the three added below gets no presenter.
                return null;
            }
        };

        ArrayObjectAdapter mGridAdapter = new ArrayObjectAdapter(mGridPresenterSelector);
        mGridAdapter.add(0, "1");
        mGridAdapter.add(1, "2");
        mGridAdapter.add(2, "3");

        GridRow mGridRow = new GridRow(gridHeader, mGridAdapter);
        // A single row, so the three cards sit side by side.
        mGridRow.setNumRows(1);

        mRowsAdapter.add(mGridRow);

        setAdapter(mRowsAdapter);
        // leanback 1.0 builds the rows fragment of an adapter set after onCreateView only on a
        // selection
        setSelectedPosition(0);
    }

    private void setupUIElements() {
        // Headers are disabled
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
    }

    private void loadProgramData() {
        // An AsyncTask instance can be executed only once, so each load creates a new LoadData.
        LoadData load = new LoadData();
        load.execute();
    }

    /**
     * Inner class, so it calls the enclosing fragment's buildModel, loadCards and
     * setActivityElements directly.
     */
    private class LoadData extends AsyncTask<Void, Void, ProgramDetail> {

        ProgramDetailsJSONParser jsonParser = new ProgramDetailsJSONParser();
        JSONObject jsonObject = null;
        public ProgramDetail model = new ProgramDetail();

        @Override
        protected ProgramDetail doInBackground(Void... params) {

            // Sending request to get JSON and Parse it
            String jsonBody = jsonParser.getJSONFromUrl(ProgramDetailActivity.DetailsUrl);
            // If the body is not valid JSON, jsonObject stays null; buildModel then fails on its
            // first read, catches the exception and returns null, which sends onPostExecute to the
            // placeholder branch.
            try {
                jsonObject = new JSONObject(jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model = buildModel(jsonObject);
            return model;
        }

        @Override
        protected void onPostExecute(ProgramDetail model) {
            super.onPostExecute(model);
            if (model != null) {
                loadCards(model);
                setActivityElements(model);
            }else{
                // Fall back to placeholder cards when no details could be loaded
                ArrayList<String> postersImageCardModelArrayList = new ArrayList<>();
                // Three copies of the main poster thumbnail fill the posters card and the main
                // backdrop fills the gallery, so the images card still has content;
                // setActivityElements is not called on this path, so the loading, year and tagline
                // views are left as they are.
                postersImageCardModelArrayList.add(ProgramDetailActivity.Main_Poster_Thumb_Url);
                postersImageCardModelArrayList.add(ProgramDetailActivity.Main_Poster_Thumb_Url);
                postersImageCardModelArrayList.add(ProgramDetailActivity.Main_Poster_Thumb_Url);

                String Overview = "No information found about overview.";
                ProgramCastDetail castModel = new ProgramCastDetail();
                castModel.setCastPersonImageUrl("");
                castModel.setCastPersonName("No information found.");
                castModel.setCastPersonTitle("No information found.");

                ArrayList<ProgramCastDetail> castmodelList = new ArrayList<>();
                castmodelList.add(castModel);

                ArrayList<String> galleryImageCardModelArrayList = new ArrayList<>();
                galleryImageCardModelArrayList.add(ProgramDetailActivity.Main_Backdrop_Image_URL);

                ProgramDetail fallbackModel = new ProgramDetail(castmodelList , Overview,  postersImageCardModelArrayList, galleryImageCardModelArrayList);
                loadCards(fallbackModel);
            }
        }
    }

    /**
     * Overview, credits, posters and images are all required: a missing key or wrong type throws,
     * is caught below and leaves the result null. Tagline and release date are read only after the
     * model exists, so if they are missing the partly filled model is still returned, without
     * tagline and year.
     */
    private ProgramDetail buildModel(JSONObject jsonObject) {
        ProgramDetail model = null;
        try {
            // Get Overview string
            String Overview = jsonObject.getString("overview");
            // getString returns the text "null" for a JSON null, so an empty and a null overview
            // both get the same placeholder text.
            if(Overview.isEmpty())
            {
                Overview = "No information found about overview.";
            }
            else if(Overview.equals("null"))
            {
                Overview = "No information found about overview.";
            }

            // Get Credit / Cast JSON Array
            JSONArray castjsonArray = jsonObject.getJSONArray("credits");
            ArrayList<ProgramCastDetail> castmodelList = new ArrayList<>();

            // Check if no data found about cast
            if(castjsonArray.length() == 0){
                ProgramCastDetail castModel = new ProgramCastDetail();
                castModel.setCastPersonImageUrl("");
                castModel.setCastPersonName("No information found.");
                castModel.setCastPersonTitle("No information found.");
                castmodelList.add(castModel);
            }else {
                for (int i = 0; i < castjsonArray.length(); i++) {
                    JSONObject castJsonObject = castjsonArray.getJSONObject(i);
                    // Keep only credits of type cast
                    if (castJsonObject.getString("credit_type").equals("cast") || castJsonObject.getString("credit_type").equals("Cast")) {
                        ProgramCastDetail castModel = new ProgramCastDetail();
                        castModel.setCastPersonName(castJsonObject.getString("people_name"));
                        castModel.setCastPersonTitle(castJsonObject.getString("as"));
                        castModel.setCastPersonImageUrl(castJsonObject.getString("display_url"));
                        castmodelList.add(castModel);
                    }
                }
            }

            // Get Posters Image JSON Array
            JSONArray postersImageCardArray = jsonObject.getJSONArray("posters");
            ArrayList<String> postersImageCardModelArrayList = new ArrayList<>();

            // Each image_url is a relative path and gets the API base prefix; an empty posters
            // array gives an empty list with no placeholder.
            for (int a = 0; a < postersImageCardArray.length(); a++) {
                JSONObject postersImagesCardObject = postersImageCardArray.getJSONObject(a);
                String Url = "http://api.programs.example/" + postersImagesCardObject.getString("image_url");
                postersImageCardModelArrayList.add(Url);
            }

            // Get Gallery Image JSON Array
            JSONArray galleryImageCardArray = jsonObject.getJSONArray("images");
            ArrayList<String> galleryImageCardModelArrayList = new ArrayList<>();

            // Check if no gallery images found
            if(galleryImageCardArray.length() == 0){
                galleryImageCardModelArrayList.add(ProgramDetailActivity.Main_Backdrop_Image_URL);
            }else {
                for (int b = 0; b < galleryImageCardArray.length(); b++) {
                    JSONObject galleryImagesCardObject = galleryImageCardArray.getJSONObject(b);
                    String Url = "http://api.programs.example/" + galleryImagesCardObject.getString("image_url");
                    galleryImageCardModelArrayList.add(Url);
                }
            }

            model = new ProgramDetail(castmodelList , Overview,  postersImageCardModelArrayList, galleryImageCardModelArrayList );

            // Any type other than "tv", compared case-sensitively, is treated as having a tagline
            // and a release date.
            if(!ProgramDetailActivity.Program_Type.equals("tv")) {
                // Get Tagline String
                String TagLine = jsonObject.getString("tagline");
                // Get Release Date String
                String releaseYear = jsonObject.getString("release_date");
                model.setTagLine(TagLine);
                model.setReleaseYear(releaseYear);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return model;
    }
}
