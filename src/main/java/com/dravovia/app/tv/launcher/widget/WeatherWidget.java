/*
 * Shows the current weather as a focusable launcher tile. The constructor reads font attributes,
 * inflates the layout, loads the saved city and calls WeatherSync.TriggerRefresh, but nothing is
 * drawn until a sync-finished broadcast arrives and renderWeather reads cached JSON from shared
 * preferences. Calls to attach and release must bracket the widget's life so the receiver
 * registration stays paired. Clicking the tile opens a city list; the chosen city is saved under
 * "city", the tile switches to the error view and another refresh is requested.
 */
package com.dravovia.app.tv.launcher.widget;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.Weather;
import com.dravovia.app.tv.launcher.parser.WeatherJsonParser;
import com.dravovia.app.tv.launcher.sync.WeatherSync;

import java.util.Date;

import org.json.JSONException;

public class WeatherWidget extends LinearLayout {
    private static final boolean DEBUG = true;
    private static final String TAG = "WeatherWidget";

    private LinearLayout layout;
    private TextView error;
    private TextView title;
    private TextView temp;
    private TextView icon;
    private TextView location;

    private AlertDialog.Builder citySelectDialog;

    private String city;
    private Context context;

    /**
     * Switches the tile between its focused and normal color sets; error and title share the title
     * color, while temp, icon and location share the content color.
     */
    private OnFocusChangeListener layoutFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                layout.setBackgroundColor(getResources().getColor(R.color.widget_clock_background_focus));
                error.setTextColor(getResources().getColor(R.color.widget_clock_title_focus));
                title.setTextColor(getResources().getColor(R.color.widget_clock_title_focus));
                temp.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
                icon.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
                location.setTextColor(getResources().getColor(R.color.widget_clock_content_focus));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.widget_clock_background));
                error.setTextColor(getResources().getColor(R.color.widget_clock_title));
                title.setTextColor(getResources().getColor(R.color.widget_clock_title));
                temp.setTextColor(getResources().getColor(R.color.widget_clock_content));
                icon.setTextColor(getResources().getColor(R.color.widget_clock_content));
                location.setTextColor(getResources().getColor(R.color.widget_clock_content));
            }
        }
    };

    private OnClickListener layoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            citySelectDialog.show();
        }
    };

    private DialogInterface.OnClickListener citySelectDialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // which indexes the same R.array.cities the dialog was built from, so picking the
            // third entry stores cities[2].
            String[] cities = getResources().getStringArray(R.array.cities);
            city = cities[which];

            Resources r = getResources();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    r.getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("city", city);
            // commit writes synchronously, so the new city is stored before the refresh is
            // requested.
            editor.commit();

            // Hides content for the previous city until the next sync broadcast renders new data.
            showError();
            refresh();
        }
    };

    public WeatherWidget(Context c) {
        this(c, null);
    }

    public WeatherWidget(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.context = c;

        // Two styleable sets are read: the shared Widget set for the title font and the
        // WeatherWidget set for the other three; each TypedArray is recycled before the next is
        // obtained.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Widget, 0, 0);
        String titleFont = typedArray.getString(R.styleable.Widget_titleFont);
        typedArray.recycle();

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.WeatherWidget, 0, 0);
        String tempFont = typedArray.getString(R.styleable.WeatherWidget_tempFont);
        String iconFont = typedArray.getString(R.styleable.WeatherWidget_iconFont);
        String locationFont = typedArray.getString(R.styleable.WeatherWidget_locationFont);
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true places the layout under this view, so the findViewById
        // calls below resolve.
        inflater.inflate(R.layout.widget_weather, this, true);

        layout = (LinearLayout) findViewById(R.id.weather_widget_layout);
        error = (TextView) findViewById(R.id.weather_error);
        title = (TextView) findViewById(R.id.weather_title);
        temp = (TextView) findViewById(R.id.weather_temp);
        icon = (TextView) findViewById(R.id.weather_icon);
        location = (TextView) findViewById(R.id.weather_location);

        // Each font attribute is an asset path; when an attribute is absent, that view keeps its
        // default typeface.
        if (titleFont != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), titleFont);
            title.setTypeface(tf);
        }

        if (tempFont != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), tempFont);
            temp.setTypeface(tf);
        }

        if (iconFont != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), iconFont);
            icon.setTypeface(tf);
        }

        if (locationFont != null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), locationFont);
            location.setTypeface(tf);
        }

        // Listeners sit on the inner layout rather than on this view, so that layout receives
        // focus and clicks.
        layout.setOnClickListener(layoutClickListener);
        layout.setOnFocusChangeListener(layoutFocusChangeListener);

        Resources r = getResources();
        SharedPreferences sharedPref = context.getSharedPreferences(
                r.getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
        // Falls back to R.string.default_city when no city has been saved yet.
        city = sharedPref.getString("city", r.getString(R.string.default_city));

        refresh();

        citySelectDialog = new AlertDialog.Builder(getContext());
        citySelectDialog.setTitle("Select City")
                .setItems(R.array.cities, citySelectDialogClickListener);
    }

    /**
     * Rendering is reached only through this receiver, so nothing is drawn until attach has been
     * called; pair it with release on the same context.
     */
    public void attach(Context context) {
        context.registerReceiver(syncFinishedReceiver, new IntentFilter("com.dravovia.intent.action.WEATHER_SYNC_FINISHED"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver was not registered on
     * this context by attach.
     */
    public void release(Context context) {
        context.unregisterReceiver(syncFinishedReceiver);
    }


    /**
     * Picks an icon by the hundreds digit of the code: 501 gives group 5, rainy, and 803 gives
     * group 8, cloudy. Exactly 800 instead chooses sunny or clear night by whether the current
     * time in ms falls in [sunrise, sunset). Groups without a case, such as 1 or 9, return the
     * empty string.
     */
    private String getWeatherIcon(int actualId,long sunrise,long sunset){
        int id = actualId / 100;
        String icon = "";
        if(actualId == 800){
            Date time_date = new Date();
            long currentTime = time_date.getTime();
            if(currentTime >= sunrise && currentTime < sunset) {
                icon = getContext().getString(R.string.weather_icon_sunny);
            } else {
                icon = getContext().getString(R.string.weather_icon_clear_night);
            }
        } else {
            switch(id) {
                case 2 : icon = getContext().getString(R.string.weather_icon_thunder);
                    break;
                case 3 : icon = getContext().getString(R.string.weather_icon_drizzle);
                    break;
                case 7 : icon = getContext().getString(R.string.weather_icon_foggy);
                    break;
                case 8 : icon = getContext().getString(R.string.weather_icon_cloudy);
                    break;
                case 6 : icon = getContext().getString(R.string.weather_icon_snowy);
                    break;
                case 5 : icon = getContext().getString(R.string.weather_icon_rainy);
                    break;

            }
        }
        return icon;
    }

    private void refresh() {
        WeatherSync.TriggerRefresh();
    }

    /**
     * Each sync-finished broadcast re-reads the cache, so the display follows this broadcast and
     * not refresh() itself.
     */
    private BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.d(TAG, "Weather sync finished, should refresh now!!");

            renderWeather();
        }
    };

    private void renderWeather() {
        Resources r = context.getResources();
        SharedPreferences sharedPref = getContext().getSharedPreferences(r.getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
        String data_key = r.getString(R.string.shared_preference_weather_data);
        // Null when nothing is stored under the weather data key, which keeps the error view.
        String data = sharedPref.getString(data_key, null);
        if (data == null) {
            showError();
        }
        else {
            try {
                Weather weather = WeatherJsonParser.parse(data);
                // The age is measured in ms: a reading from 61 minutes ago gives 3,660,000 >
                // 3,600,000 and shows the error view.
                Date date = new Date();
                date.getTime();
                // Data older than one hour is treated as stale
                if ((date.getTime()-weather.getTimestamp()) > 1*60*60*1000L) {
                    showError();
                }
                else
                {
                    location.setText(weather.getLocation());
                    // %.0f rounds to a whole degree, so 21.6 displays as "22 °C".
                    temp.setText(String.format("%.0f °C", weather.getTemp()));

                    // Sunrise and sunset are scaled by 1000 to match the millisecond clock that
                    // getWeatherIcon compares them against.
                    String iconStr = getWeatherIcon(Integer.parseInt(weather.getWeatherId()),weather.getSunrise()*1000L, weather.getSunset()*1000L);
                    icon.setText(iconStr);
                    showContent();
                }
            } catch (JSONException e) {
                // A parse failure falls back to the error view instead of leaving earlier content
                // on screen.
                e.printStackTrace();
                showError();
            }
        }
    }

    /**
     * The error text and the content views are shown exclusively; showContent sets exactly the
     * opposite visibilities.
     */
    private void showError() {
        error.setVisibility(VISIBLE);
        title.setVisibility(GONE);
        temp.setVisibility(GONE);
        icon.setVisibility(GONE);
        location.setVisibility(GONE);
    }

    private void showContent() {
        error.setVisibility(GONE);
        title.setVisibility(VISIBLE);
        temp.setVisibility(VISIBLE);
        icon.setVisibility(VISIBLE);
        location.setVisibility(VISIBLE);
    }
}
