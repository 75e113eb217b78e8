/*
 * Describes a route for display: name, landmark count, distance, first image, id, street-sweep
 * value and the list of landmarks, all set by the constructor.
 */
package com.peltabex.office_attendance.model_classes;

import java.util.ArrayList;

/**
 * A route with its landmarks; imageUrl is the first landmark's image.
 */
public class RouteModel {
    String routeName;
    /**
     * The count is text and is not checked against the size of landmarks.
     */
    String landmarkCount;
    String distance;
    String imageUrl;
    String routeId;
    String streetSweep;
    /**
     * The list is held by reference, not copied. Changes the caller makes to it, or makes through
     * getLandmarks, show up in this object.
     */
    ArrayList<Landmark> landmarks;

    public RouteModel(String routeName, String landmarkCount, String distance, String imageUrl, String routeId, String streetSweep, ArrayList<Landmark> landmarks) {
        this.routeName = routeName;
        this.landmarkCount = landmarkCount;
        this.distance = distance;
        this.imageUrl = imageUrl;
        this.routeId = routeId;
        this.streetSweep = streetSweep;
        this.landmarks = landmarks;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getLandmarkCount() {
        return landmarkCount;
    }

    public String getDistance() {
        return distance;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRouteId() {
        return routeId;
    }

    public ArrayList<Landmark> getLandmarks() {
        return landmarks;
    }
}
