/*
 * Holds one nearby shop, set once in the constructor and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A shop found near the user; distance is in km, distanceText the same for display.
 */
public class NearbyShop {
    String name;
    String address;
    String imageUrl;
    String distanceText;
    /**
     * Boxed Double, so it can hold null and getDistance can return null. distanceText is a
     * separate argument and is not derived from this value, so the two agree only if the caller
     * passes matching values.
     */
    Double distance;

    public NearbyShop(String name, String address, String imageUrl, String distanceText, Double distance) {
        this.name = name;
        this.address = address;
        this.imageUrl = imageUrl;
        this.distanceText = distanceText;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public Double getDistance() {
        return distance;
    }
}
