package com.dravovia.app.tv.launcher.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dravovia.app.tv.PlayHub.R;

/**
 * The launcher's home screen: the toolbar (live TV preview, clock, weather) over the rows of
 * MainFragment.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
