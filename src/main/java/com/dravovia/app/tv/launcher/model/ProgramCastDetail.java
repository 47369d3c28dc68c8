/*
 * Holds three strings for one cast entry, an image URL, a name and a title, each read and written
 * through a plain getter and setter with no checks.
 */
package com.dravovia.app.tv.launcher.model;

public class ProgramCastDetail {

    /**
     * All three fields start null until their setters run.
     */
    private String castPersonImageUrl;
    private String castPersonName;
    private String castPersonTitle;

    public String getCastPersonImageUrl() {
        return castPersonImageUrl;
    }

    public void setCastPersonImageUrl(String castPersonImageUrl) {
        this.castPersonImageUrl = castPersonImageUrl;
    }

    public String getCastPersonName() {
        return castPersonName;
    }

    public void setCastPersonName(String castPersonName) {
        this.castPersonName = castPersonName;
    }

    public String getCastPersonTitle() {
        return castPersonTitle;
    }

    public void setCastPersonTitle(String castPersonTitle) {
        this.castPersonTitle = castPersonTitle;
    }
}
