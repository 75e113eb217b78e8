/*
 * Holds one landmark on a route: its name, its position in the route and its id, as strings fixed
 * at construction.
 */
package com.peltabex.office_attendance.model_classes;

public class RouteLandmark {
    String landmarkName;
    /**
     * The sequence number is text, so sorting it as strings would put "10" before "2".
     */
    String sequenceNo;
    String landmarkId;

    public RouteLandmark(String landmarkName, String sequenceNo, String landmarkId) {
        this.landmarkName = landmarkName;
        this.sequenceNo = sequenceNo;
        this.landmarkId = landmarkId;
    }

    public String getLandmarkName() {
        return landmarkName;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getLandmarkId() {
        return landmarkId;
    }
}
