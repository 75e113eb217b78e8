/*
 * A serializable holder for one cleaning-map landmark. It keeps the position, address, landmark
 * photo, type, marker, the worker's name and mobile, a showImage setting, the time the work was
 * done, the image folder and a user image. All twelve values are Strings set once by the
 * constructor and read through getters. Since every field is a String, the whole object can be
 * serialized with no extra handling.
 */
package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * A landmark on the cleaning map with the work done there. landmarkImage may hold several
 * comma-separated file names under imageFolderUrl. Lists of these travel in Intent extras.
 */
public class CleaningLandmark implements Serializable {
    /**
     * Coordinates are kept as text and are not parsed or range-checked here.
     */
    String lat;
    String lon;
    String address;
    String landmarkImage;
    String landmarkType;
    String marker;
    String name;
    String mobileNumber;
    String showImage;
    String workDoneAt;
    String imageFolderUrl;
    String userImage;

    /**
     * All twelve parameters are Strings, so swapped arguments compile without error. The call
     * order must match the field order.
     */
    public CleaningLandmark(String lat, String lon, String address, String landmarkImage, String landmarkType, String marker, String name, String mobileNumber, String showImage, String workDoneAt, String imageFolderUrl, String userImage) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.landmarkImage = landmarkImage;
        this.landmarkType = landmarkType;
        this.marker = marker;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.showImage = showImage;
        this.workDoneAt = workDoneAt;
        this.imageFolderUrl = imageFolderUrl;
        this.userImage = userImage;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    /**
     * For example, "a.jpg,b.jpg" split on commas gives two names, and each is joined to
     * getImageFolderUrl.
     */
    public String getLandmarkImage() {
        return landmarkImage;
    }

    public String getLandmarkType() {
        return landmarkType;
    }

    public String getMarker() {
        return marker;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getShowImage() {
        return showImage;
    }

    public String getWorkDoneAt() {
        return workDoneAt;
    }

    public String getImageFolderUrl() {
        return imageFolderUrl;
    }

    public String getUserImage() {
        return userImage;
    }
}
