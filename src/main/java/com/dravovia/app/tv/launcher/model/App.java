/*
 * Mutable holder for one launchable app: its label, package, activity name and two drawables, set
 * one by one through setters. hasBanner reports whether a banner was set, without looking at the
 * icon.
 */
package com.dravovia.app.tv.launcher.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app shown in the apps row.
 */
public class App {
    private String label;
    private String packageName;
    /**
     * Starts as an empty string, so getActivityName returns non-null until a caller sets null.
     */
    private String activityName = "";
    private Drawable icon;
    private Drawable banner;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getBanner() {
        return banner;
    }

    public void setBanner(Drawable banner) {
        this.banner = banner;
    }

    public boolean hasBanner() {
        return banner != null;
    }

}
