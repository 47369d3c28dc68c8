/*
 * Inflates the launcher toolbar and, while the fragment is resumed, keeps a weather widget, the
 * live TV view and the launcher's running state active. onResume finds the widget in the activity,
 * marks the launcher as running, broadcasts the TOGGLE_PIP action, attaches TvViewHelper and
 * restores sound. onPause releases the widget, the TV view and the running state in turn, so each
 * attach in onResume has a matching release.
 */
package com.dravovia.app.tv.launcher.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.util.LauncherRunningStateManager;
import com.dravovia.app.tv.launcher.widget.WeatherWidget;
import com.dravovia.lib.androidtv.support.tvview.TvViewHelper;

public class ToolbarFragment extends Fragment {

    private static final String TOGGLE_PIP_STOP = "com.dravovia.tv.TOGGLE_PIP";
    WeatherWidget weatherWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toolbar, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up in the activity, not in the inflated toolbar layout, on every resume; onPause
        // releases this same reference.
        weatherWidget = (WeatherWidget) getActivity().findViewById(R.id.weather_widget);
        weatherWidget.attach(getActivity());
        LauncherRunningStateManager.getInstance(getActivity()).setLauncherRunningState(true);
        // toggle picture-in-picture
        Intent pipIntent = new Intent(TOGGLE_PIP_STOP);
        getActivity().sendBroadcast(pipIntent);
        // tvView
        TvViewHelper.getInstance(getActivity()).attach(getActivity());
        // unmute audio unless the user muted it
        if (!TvViewHelper.getInstance(getActivity()).isUserMuted()) {
            TvViewHelper.getInstance(getActivity()).unMuteSound();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        weatherWidget.release(getActivity());
        // release tvView
        TvViewHelper.getInstance(getActivity()).release(getActivity());
        // launcherRunningState
        LauncherRunningStateManager.getInstance(getActivity()).release(getActivity(), false);
    }
}
