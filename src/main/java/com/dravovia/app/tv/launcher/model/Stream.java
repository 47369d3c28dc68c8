/*
 * Mutable Serializable holder for the columns of one channel row, set one by one through setters.
 * PlaybackOverlayFragment uses the id to leave out the playing stream and the network affiliation
 * to find the channel a stream belongs to. equals compares the remaining fields: strings only when
 * non-null on this side, ints and booleans always exactly. Because of those string wildcards, two
 * streams can be unequal one way and equal the other way.
 */
package com.dravovia.app.tv.launcher.model;

import java.io.Serializable;

/**
 * One row of the TV provider's channel table: an ATV or IPTV stream of a channel.
 */
public class Stream implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized streams readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -1593327925873125411L;

    /**
     * equals ignores the id, so two streams with different ids can still be equal; the
     * related-channels row tells streams apart by this id instead.
     */
    private int id;
    private String packageName;
    private String inputId;
    private String type;
    private String serviceType;
    /**
     * These three ints, like displayNumber and versionNumber, default to 0 when never set, so an
     * unset value only equals another 0.
     */
    private int originalNetworkId;
    private int transportStreamId;
    private int serviceId;
    private int displayNumber;
    private String displayName;
    /**
     * Acts as the join key to Channel.getKey; that join needs an exact match, unlike equals, where
     * null here matches anything.
     */
    private String networkAffiliation;
    private String description;
    private String videoFormat;
    /**
     * The three booleans default to false and are always compared exactly, with no wildcard.
     */
    private boolean browsable;
    private boolean searchable;
    private boolean locked;
    private String internalProviderData;
    private int versionNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getInputId() {
        return inputId;
    }

    public void setInputId(String inputId) {
        this.inputId = inputId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public void setOriginalNetworkId(int originalNetworkId) {
        this.originalNetworkId = originalNetworkId;
    }

    public int getTransportStreamId() {
        return transportStreamId;
    }

    public void setTransportStreamId(int transportStreamId) {
        this.transportStreamId = transportStreamId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(int displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNetworkAffiliation() {
        return networkAffiliation;
    }

    public void setNetworkAffiliation(String networkAffiliation) {
        this.networkAffiliation = networkAffiliation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }

    public boolean isBrowsable() {
        return browsable;
    }

    public void setBrowsable(boolean browsable) {
        this.browsable = browsable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getInternalProviderData() {
        return internalProviderData;
    }

    public void setInternalProviderData(String internalProviderData) {
        this.internalProviderData = internalProviderData;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Stream)) {
            return false;
        }

        // Example: this.serviceType is null and the other's is "X", so that check passes; compared
        // the other way round, "X".equals(null) is false and equals fails.
        Stream s = (Stream) o;
        // Like Program.equals: the row id and the package and input ids the provider fills in are
        // ignored, and a null field on this side matches any value on the other side.

        if (this.type != null && !this.type.equals(s.getType())) {
            return false;
        }
        if (this.serviceType != null && !this.serviceType.equals(s.getServiceType())) {
            return false;
        }
        if (this.originalNetworkId != s.getOriginalNetworkId()) {
            return false;
        }
        if (this.transportStreamId != s.getTransportStreamId()) {
            return false;
        }
        if (this.serviceId != s.getServiceId()) {
            return false;
        }
        if (this.displayNumber != s.getDisplayNumber()) {
            return false;
        }
        if (this.displayName != null && !this.displayName.equals(s.getDisplayName())) {
            return false;
        }
        if (this.networkAffiliation != null && !this.networkAffiliation.equals(s.getNetworkAffiliation())) {
            return false;
        }
        if (this.description != null && !this.description.equals(s.getDescription())) {
            return false;
        }
        if (this.videoFormat != null && !this.videoFormat.equals(s.getVideoFormat())) {
            return false;
        }
        // Booleans are compared exactly, so a locked and an unlocked copy of the same row are
        // unequal.
        if (this.browsable != s.isBrowsable()) {
            return false;
        }
        if (this.searchable != s.isSearchable()) {
            return false;
        }
        if (this.locked != s.isLocked()) {
            return false;
        }
        if (this.internalProviderData != null && !this.internalProviderData.equals(s.getInternalProviderData())) {
            return false;
        }
        if (this.versionNumber != s.getVersionNumber()) {
            return false;
        }

        // Reached only when every checked field matches, with null strings on this side skipped.
        return true;
    }
}
