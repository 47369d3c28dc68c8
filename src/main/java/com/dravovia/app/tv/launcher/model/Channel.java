/*
 * Mutable Serializable holder for one channel's fields, set one by one through setters. equals
 * compares a chosen subset of fields, and because it treats null fields on this side as wildcards,
 * a.equals(b) can be true while b.equals(a) is false. The key is what PlaybackOverlayFragment
 * matches against a stream's network affiliation to join streams to channels.
 */
package com.dravovia.app.tv.launcher.model;

import java.io.Serializable;
import java.util.List;

/**
 * A TV channel of the EPG. Bundles and intents carry it, so it is Serializable.
 */
public class Channel implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized channels be read back while the field layout stays
     * compatible, instead of relying on a computed id.
     */
    private static final long serialVersionUID = 3262845327312356742L;

    private int remoteId;
    private int localId;
    private String name;
    /**
     * Matched exactly against Stream.getNetworkAffiliation when channels and streams are joined.
     */
    private String key;
    private String bannerUrl;
    private String logoUrl;
    private String backdropUrl;
    private String type;
    private String country;
    private String slug;
    private int favouriteCount;
    private double rating;
    /**
     * For a Channel to serialize, the list implementation and every element must be Serializable;
     * Stream is.
     */
    private List<Stream> streams;

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public void setBackdropUrl(String backdropUrl) {
        this.backdropUrl = backdropUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Channel)) {
            return false;
        }

        // Asymmetry example: with this.name null and the other's name "News", the name check
        // passes; reversed, "News".equals(null) is false and equals fails.
        Channel c = (Channel) o;
        // Like Program.equals: the local id and the streams are ignored, and a null field on this
        // side matches any value on the other side. Doubles are compared with ==.

        if (this.remoteId != c.getRemoteId()) {
            return false;
        }
        if (this.name != null && !this.name.equals(c.getName())) {
            return false;
        }
        if (this.key != null && !this.key.equals(c.getKey())) {
            return false;
        }
        if (this.bannerUrl != null && !this.bannerUrl.equals(c.getBannerUrl())) {
            return false;
        }
        if (this.logoUrl != null && !this.logoUrl.equals(c.getLogoUrl())) {
            return false;
        }
        if (this.backdropUrl != null && !this.backdropUrl.equals(c.getBackdropUrl())) {
            return false;
        }
        if (this.type != null && !this.type.equals(c.getType())) {
            return false;
        }
        if (this.country != null && !this.country.equals(c.getCountry())) {
            return false;
        }
        if (this.slug != null && !this.slug.equals(c.getSlug())) {
            return false;
        }
        // Int and double fields have no wildcard: a count of 0 on this side only matches 0.
        if (this.favouriteCount != c.getFavouriteCount()) {
            return false;
        }
        if (this.rating != c.getRating()) {
            return false;
        }

        return true;
    }
}
