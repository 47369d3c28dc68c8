/*
 * Lists launchable apps for the launcher as App models and attaches banner drawables.
 * getInstalledApps puts a fixed entry for this launcher's channel manager activity first, then
 * adds one App for each installed package that has a launch intent, skipping the launcher's own
 * package. Banners come from getBanner, which on first use builds a static
 * package-to-drawable-name map from the raw JSON resource apps and then resolves those names to
 * drawables in this app's resources.
 */
package com.dravovia.app.tv.launcher.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.dravovia.app.tv.PlayHub.R;
import com.dravovia.app.tv.launcher.model.App;
import com.dravovia.app.tv.launcher.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProvider {

    private static AppProvider instance = new AppProvider();
    private static HashMap<String, String> bannerMap;
    private static final String TAG = "AppProvider";

    private static final String LAUNCHER_PACKAGE = "com.dravovia.app.tv.PlayHub";
    private static final String ATV_CHANNEL_MANAGER = "com.dravovia.app.tv.launcher.activity.AtvChannelManagerActivity";

    private AppProvider() {
    }

    public static AppProvider getInstance() {
        return AppProvider.instance;
    }

    public static ArrayList<App> getInstalledApps(Context context, boolean getSysPackages) {
        final PackageManager pm = context.getPackageManager();
        ArrayList<App> apps = new ArrayList<App>();

        final Intent mainLaunchIntent = new Intent(Intent.ACTION_MAIN, null);
        mainLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        pm.queryIntentActivities(mainLaunchIntent, 0);

        List<ApplicationInfo> appInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Added before the loop, so it is always first in the returned list; unlike the other
        // entries it sets an activity name and no icon.
        App appLauncher = new App();
        appLauncher.setLabel("ATV Channel Manger");
        appLauncher.setPackageName(LAUNCHER_PACKAGE);
        appLauncher.setBanner(getBanner(LAUNCHER_PACKAGE, context));
        appLauncher.setActivityName(ATV_CHANNEL_MANAGER);
        apps.add(appLauncher);

        for (ApplicationInfo appInfo : appInfos) {
            if (pm.getLaunchIntentForPackage(appInfo.packageName) == null) {
                // Not having a launcher activity
                continue;
            }
            // The fixed entry already stands for the launcher's own package, so skipping it here
            // avoids a duplicate.
            if (appInfo.packageName.equals(LAUNCHER_PACKAGE)) {
                continue;
            }
            App app = new App();
            app.setLabel(appInfo.loadLabel(pm).toString());
            app.setPackageName(appInfo.packageName);
            app.setIcon(appInfo.loadIcon(pm));
            app.setBanner(getBanner(appInfo.packageName, context));
            apps.add(app);
        }

        return apps;
    }

    public static Drawable getBanner(String packageName, Context context) {
        // The map is built once per process and never reloaded, so the JSON resource is read only
        // on the first banner lookup.
        if (bannerMap == null) {
            generateBannerMap(context);
        }

        if (bannerMap.containsKey(packageName)) {
            // The mapped value is a drawable resource name looked up in this app's package;
            // packages absent from the map get null.
            int resId = context.getResources().getIdentifier(bannerMap.get(packageName), "drawable",
                    context.getPackageName());
            Drawable img = context.getResources().getDrawable(resId);
            return img;
        }

        return null;
    }

    private static void generateBannerMap(Context context) {
        bannerMap = new HashMap<String, String>();

        // Expected shape: an object whose apps array holds entries with packageName and banner
        // strings.
        String json = Utils.loadJSONFromResource(context, R.raw.apps);

        JSONArray apiProgramArray = null;
        try {
            apiProgramArray = new JSONObject(json).getJSONArray("apps");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < apiProgramArray.length(); i++) {
            JSONObject app;
            try {
                app = apiProgramArray.getJSONObject(i);
                // An entry missing either field is logged and skipped while the rest still load; a
                // repeated packageName keeps the later banner.
                bannerMap.put(app.getString("packageName"), app.getString("banner"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
