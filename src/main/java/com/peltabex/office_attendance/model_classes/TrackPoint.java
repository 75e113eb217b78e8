/*
 * Holds one point of a day's track as twelve strings fixed at construction. They are its
 * coordinates, place, two distance values and time, then the complaint id, address, name, mobile
 * and reason, then the point type. Getters cover the coordinates, time, complaint details and
 * type.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A point of an employee's day track. pointType tells a punch in/out from a complaint check
 * in/out; the complaint fields are empty for other points.
 */
public class TrackPoint {
    /**
     * Coordinates stay text, and they must be parsed to doubles before they can be used for map or
     * distance work.
     */
    String lat;
    String lng;
    String placeName;
    /**
     * Both distance values are held as given and are not recomputed from the coordinates.
     */
    String singleDistance;
    String totalDistance;
    String time;
    String complainId;
    String address;
    String name;
    String mobile;
    String reason;
    String pointType;

    public TrackPoint(String lat, String lng, String placeName, String singleDistance, String totalDistance, String time, String complainId, String address, String name, String mobile, String reason, String pointType) {
        this.lat = lat;
        this.lng = lng;
        this.placeName = placeName;
        this.singleDistance = singleDistance;
        this.totalDistance = totalDistance;
        this.time = time;
        this.complainId = complainId;
        this.address = address;
        this.name = name;
        this.mobile = mobile;
        this.reason = reason;
        this.pointType = pointType;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReason() {
        return reason;
    }

    public String getPointType() {
        return pointType;
    }
}
