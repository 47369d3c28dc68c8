package com.dravovia.app.tv.launcher.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a program, which can be any type of content. (ie. movie, series,
 * etc)
 */
public class Program implements Serializable {
    /**
     * Changing this value makes previously serialized programs fail to deserialize.
     */
    private static final long serialVersionUID = -7212056072485762658L;

    /**
     * The database id of this program in the local database.
     */
    private int localId;

    /**
     * The database id of the channel this program is attached to in the local
     * database.
     */
    private int channelLocalId;

    /**
     * The remote id of this program.
     */
    private int remoteId;

    /**
     * The remote id of the channel this program is attached to.
     */
    private int channelRemoteId;

    /**
     * The schedule item id associated with the program.
     */
    private int scheduleItemId;

    /* Program details */
    private String slug;
    private String type;
    private String title;
    private String posterThumbUrl;
    private String posterUrl;
    private String backdropUrl;

    private int favouriteCount;
    private int watchlistCount;

    private double contentScore;
    private double rating;

    /**
     * The channel this program is attached to.
     */
    private Channel channel;

    /**
     * The start date and time of the program.
     */
    private Date startTime;

    /**
     * The end date and time of the program.
     */
    private Date endTime;

    /**
     * The original date this program was released.
     */
    private Date releaseDate;

    /**
     * Length in whole seconds, or 0 when either time is missing; e.g. 20:00 to 21:30 gives 5400.
     * It turns negative when the end precedes the start.
     */
    public long getDuration() {
        if (startTime != null && endTime != null) {
            // Get the duration in seconds
            long duration = (endTime.getTime() - startTime.getTime()) / 1000;
            return duration;
        } else {
            return 0;
        }
    }

    /**
     * Returns true if this program starts in the future, otherwise false.
     */
    public boolean inTheFuture() {
        Date today = new Date();
        if (startTime == null) {
            return false;
        }
        // Strictly after now, so a program starting at this very millisecond is not in the future.
        if (startTime.after(today)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this program is active, otherwise false.
     */
    public boolean isActive() {
        Date now = new Date();
        // Both bounds are strict, so at the exact start or end instant the program is not active.
        if (startTime != null && endTime != null && startTime.before(now)
                && endTime.after(now)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this program was active, otherwise false.
     */
    public boolean wasActive() {
        Date now = new Date();
        if (endTime == null) {
            return false;
        }
        // A program ending exactly now counts as neither active nor past.
        if (endTime.before(now)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the number of seconds elapsed since the start of the program.
     * Returns 0 if this program has not started yet, or -1 if it has no start
     * time.
     */
    public long progress() {
        if (startTime == null) {
            return -1;
        }

        Date now = new Date();
        long progress = now.getTime() - startTime.getTime();
        // Elapsed milliseconds are truncated to whole seconds; e.g. a start 90.5 s ago gives 90.
        if (progress > 0) {
            progress /= 1000;
        } else {
            progress = 0;
        }
        return progress;
    }
    /**
     * Share of the slot elapsed, from 0 to 100. Both start and end time must be set, since a null
     * one throws NullPointerException. E.g. 20:00 to 21:00 at 20:15 gives 900000 / 3600000 * 100 =
     * 25.0.
     */
    public float progressPercentage() {

        // Fallback duration when the end time is not after the start time
        long duration = 60 * 60;

        if(((endTime.getTime() - startTime.getTime()) > 0)){
            duration = endTime.getTime() - startTime.getTime();
        }
        Date now = new Date();

        long progress = now.getTime();
        float perc = 0;
        // Before the start the result stays 0; after the end it is 100.
        if(progress>= startTime.getTime() && progress<= endTime.getTime()){
            perc = (float) (progress - startTime.getTime());
            perc = (perc/duration)*100;
        }else if(progress> endTime.getTime()){
            perc = 100;
        }
        return perc;
    }

    public int getChannelLocalId() {
        return channelLocalId;
    }

    public void setChannelLocalId(int channelLocalId) {
        this.channelLocalId = channelLocalId;
    }

    public int getChannelRemoteId() {
        return channelRemoteId;
    }

    public void setChannelRemoteId(int channelRemoteId) {
        this.channelRemoteId = channelRemoteId;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getScheduleItemId() {
        return scheduleItemId;
    }

    public void setScheduleItemId(int scheduleItemId) {
        this.scheduleItemId = scheduleItemId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosterThumbUrl() {
        return posterThumbUrl;
    }

    public void setPosterThumbUrl(String posterThumbUrl) {
        this.posterThumbUrl = posterThumbUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public void setBackdropUrl(String backdropUrl) {
        this.backdropUrl = backdropUrl;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    public int getWatchlistCount() {
        return watchlistCount;
    }

    public void setWatchlistCount(int watchlistCount) {
        this.watchlistCount = watchlistCount;
    }

    public double getContentScore() {
        return contentScore;
    }

    public void setContentScore(double contentScore) {
        this.contentScore = contentScore;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public static long getSerialversionuid() {
        return Program.serialVersionUID;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Program)) {
            return false;
        }

        Program ai = (Program) o;
        // Remote and schedule ids, details, dates, counts and scores take part; localId,
        // channelLocalId and channelRemoteId are ignored.
        if (this.remoteId != ai.getRemoteId()) {
            return false;
        }
        if (this.scheduleItemId != ai.getScheduleItemId()) {
            return false;
        }

        // A null field on this side matches any value on the other side.
        if (this.slug != null && !this.slug.equals(ai.getSlug())) {
            return false;
        }
        if (this.type != null && !this.type.equals(ai.getType())) {
            return false;
        }
        if (this.title != null && !this.title.equals(ai.getTitle())) {
            return false;
        }

        if (this.posterThumbUrl != null
                && !this.posterThumbUrl.equals(ai.getPosterThumbUrl())) {
            return false;
        }
        if (this.posterUrl != null
                && !this.posterUrl.equals(ai.getPosterUrl())) {
            return false;
        }
        if (this.backdropUrl != null
                && !this.backdropUrl.equals(ai.getBackdropUrl())) {
            return false;
        }

        if (this.startTime != null
                && !this.startTime.equals(ai.getStartTime())) {
            return false;
        }
        if (this.endTime != null && !this.endTime.equals(ai.getEndTime())) {
            return false;
        }
        if (this.releaseDate != null
                && !this.releaseDate.equals(ai.getReleaseDate())) {
            return false;
        }

        if (this.favouriteCount != ai.getFavouriteCount()) {
            return false;
        }
        if (this.watchlistCount != ai.getWatchlistCount()) {
            return false;
        }
        // Doubles are compared with ==, so two NaN values never match.
        if (this.contentScore != ai.getContentScore()) {
            return false;
        }
        if (this.rating != ai.getRating()) {
            return false;
        }

        // Channels are compared only when both sides have one, and then by remote id alone.
        if (this.channel != null && ai.channel != null) {
            // Only compare the channel remoteId
            if (this.channel.getRemoteId() != ai.getChannel().getRemoteId()) {
                return false;
            }
        }

        return true;
    }
}
