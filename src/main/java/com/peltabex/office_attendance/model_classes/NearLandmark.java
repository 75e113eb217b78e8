/*
 * Holds a nearby landmark's serial number, id and name, set once by the constructor in that order
 * and read afterwards through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class NearLandmark {
    String serialNumber;
    String landmarkId;
    String name;

    public NearLandmark(String serialNumber, String landmarkId, String name) {
        this.serialNumber = serialNumber;
        this.landmarkId = landmarkId;
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLandmarkId() {
        return landmarkId;
    }

    public String getName() {
        return name;
    }
}
