package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * The road distance and duration of one leg of a track, labelled with the points it joins
 * (e.g. "0 - 1"). Lists of these travel in a Bundle.
 */
public class DistanceRecord implements Serializable {
    String label;
    String distance;
    String duration;

    public DistanceRecord(String label, String distance, String duration) {
        this.label = label;
        this.distance = distance;
        this.duration = duration;
    }

    public String label() {
        return label;
    }

    public String distance() {
        return distance;
    }

    public String duration() {
        return duration;
    }
}
