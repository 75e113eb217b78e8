package com.peltabex.office_attendance.model_classes;

public class PlaceType {
    String name;
    String id;
    String placeName;

    public PlaceType(String name, String id, String placeName) {
        this.name = name;
        this.id = id;
        this.placeName = placeName;
    }

    public String getName() {
        return name;
    }

    /** The place type as the places search knows it. */
    public String getPlaceType() {
        return placeName;
    }
}
