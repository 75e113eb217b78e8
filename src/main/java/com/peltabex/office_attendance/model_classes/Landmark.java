/*
 * Holds one landmark row as plain strings passed once to the constructor, and only todayStatus can
 * change later, through setStatus. Several getters are aliases over the same field: getStatus and
 * getTodayStatus both read todayStatus, getImageUrl and getImage both read image, and getServerKey
 * and getLmid both read lmid.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A landmark to be cleaned; todayStatus is "1" once today's work is reported.
 */
public class Landmark {
    String landmarkName;
    String image;
    /**
     * Latitude and longitude have no getters, so only code in this package can read them.
     */
    String latitude;
    String longitude;
    String lmid;
    String todayStatus;
    /**
     * Kept as text and never parsed here, so its unit and format are whatever the caller supplied.
     */
    String distance;

    public Landmark(String landmarkName, String image, String latitude, String longitude, String lmid, String todayStatus, String distance) {
        this.landmarkName = landmarkName;
        this.image = image;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lmid = lmid;
        this.todayStatus = todayStatus;
        this.distance = distance;
    }

    public String getLandmarkName() {
        return landmarkName;
    }

    public String getImage() {
        return image;
    }

    public String getLmid() {
        return lmid;
    }

    public String getTodayStatus() {
        return todayStatus;
    }

    public String getDistance() {
        return distance;
    }

    public String getStatus() {
        return todayStatus;
    }

    public String getImageUrl() {
        return image;
    }

    /** The landmark id, as the server knows it. */
    public String getServerKey() {
        return lmid;
    }

    /**
     * This is the only mutator. Both getStatus and getTodayStatus return the new value, because
     * they read this same field.
     */
    public void setStatus(String todayStatus) {
        this.todayStatus = todayStatus;
    }
}
