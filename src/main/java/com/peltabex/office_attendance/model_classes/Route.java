/*
 * Holds a route's id, name and street-sweep value as strings set by the constructor. The three
 * getters return them unchanged.
 */
package com.peltabex.office_attendance.model_classes;

public class Route {
    String id;
    String name;
    String streetSweep;

    public Route(String id, String name, String streetSweep) {
        this.id = id;
        this.name = name;
        this.streetSweep = streetSweep;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreetSweep() {
        return streetSweep;
    }
}
