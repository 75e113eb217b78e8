/*
 * Holds one landmark of an office as eight strings fixed by the constructor, each with a plain
 * getter.
 */
package com.peltabex.office_attendance.model_classes;

public class OfficeLandmark {
    String id;
    String name;
    String address;
    String srNo;
    /**
     * lat and lng stay text, so a caller comparing positions must parse them.
     */
    String lat;
    String lng;
    String landmarkTypeId;
    /**
     * Returned exactly as stored; this class gives no meaning to its values.
     */
    String restricted;

    /**
     * srNo comes after address and before lat in the argument order.
     */
    public OfficeLandmark(String id, String name, String address, String srNo, String lat, String lng, String landmarkTypeId, String restricted) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.srNo = srNo;
        this.lat = lat;
        this.lng = lng;
        this.landmarkTypeId = landmarkTypeId;
        this.restricted = restricted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLandmarkTypeId() {
        return landmarkTypeId;
    }

    public String getRestricted() {
        return restricted;
    }
}
