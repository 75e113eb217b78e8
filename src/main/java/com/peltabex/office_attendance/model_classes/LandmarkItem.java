/*
 * Pairs a landmark id with its name, set once in the constructor (id first, name second) and only
 * read afterwards.
 */
package com.peltabex.office_attendance.model_classes;

public class LandmarkItem {
    String landmarkId;
    String landmarkName;

    public LandmarkItem(String landmarkId, String landmarkName) {
        this.landmarkId = landmarkId;
        this.landmarkName = landmarkName;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public String getLandmarkName() {
        return landmarkName;
    }
}
