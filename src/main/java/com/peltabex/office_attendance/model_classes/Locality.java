package com.peltabex.office_attendance.model_classes;

/**
 * A named place or choice with its id: a state, city, locality or designation.
 */
public class Locality {
    String name;
    String id;

    public Locality(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return name;
    }

    public String getLocationId() {
        return id;
    }

    public String getText() {
        return name;
    }
}
