/*
 * Gathers the detail data for one program: a tagline, a release year, an overview string, a list
 * of ProgramCastDetail entries and two lists of strings for poster and gallery images. An object
 * is built either empty or from four values. The tagline and year can be filled only through their
 * setters afterwards. Every field is reached through a plain getter and setter.
 */
package com.dravovia.app.tv.launcher.model;

import java.util.ArrayList;

public class ProgramDetail {

    private String TagLine;
    private String ReleaseYear;
    private ArrayList<ProgramCastDetail> castlist = null;
    private String overviewCardDetail = null;
    private ArrayList<String> postersImageCardList = null;
    private ArrayList<String> galleryImagesUrlList ;

    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public ProgramDetail(){

        castlist = null;
        overviewCardDetail = null;
        postersImageCardList = null;
    }
    /**
     * Stores the four given references as they are, without copying, so later changes the caller
     * makes to these lists also show through the getters; the tagline and year stay null.
     */
    public ProgramDetail(ArrayList<ProgramCastDetail> castDetailArrayList, String overviewCard,
                          ArrayList<String> postersCardList, ArrayList<String> galleryImagesArrayList){
        this.castlist = castDetailArrayList;
        this.overviewCardDetail = overviewCard;
        this.postersImageCardList = postersCardList;
        this.galleryImagesUrlList = galleryImagesArrayList;
    }

    public ArrayList<String> getPostersImageCardList() {
        return postersImageCardList;
    }
    public void setPostersImageCardList(ArrayList<String> postersImageCardList) {
        this.postersImageCardList = postersImageCardList;
    }
    public ArrayList<String> getGalleryImagesUrlList() {
        return galleryImagesUrlList;
    }
    public void setGalleryImagesUrlList(ArrayList<String> galleryImagesUrlList) {
        this.galleryImagesUrlList = galleryImagesUrlList;
    }
    public String getTagLine() {
        return TagLine;
    }
    public void setTagLine(String tagLine) {
        this.TagLine = tagLine;
    }
    public String getReleaseYear() {
        return ReleaseYear;
    }
    public void setReleaseYear(String releaseYear) {
        this.ReleaseYear = releaseYear;
    }
    public ArrayList<ProgramCastDetail> getCastlist() {
        return castlist;
    }
    public void setCastlist(ArrayList<ProgramCastDetail> castlist) {
        this.castlist = castlist;
    }
    public String getOverviewCardDetail() {
        return overviewCardDetail;
    }
    public void setOverviewCardDetail(String overviewCardDetail) {
        this.overviewCardDetail = overviewCardDetail;
    }
}
