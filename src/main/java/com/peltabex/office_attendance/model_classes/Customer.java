/*
 * Holds a retailer's identity, contact details, position, distance, image and type. A two-argument
 * constructor covers lists that need only an id and a name.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A retailer with its distance from the user; distance is in km, distanceText the same for display.
 */
public class Customer {
    String name;
    String mobile;
    String customerId;
    String latitude;
    String longitude;
    /**
     * This is a boxed Double, so it is null for customers built from id and name only. Unboxing it
     * in that case throws NullPointerException.
     */
    Double distance;
    String distanceText;
    String imageUrl;
    String customerType;

    /**
     * A customer known only by id and name.
     */
    public Customer(String customerId, String name) {
        // Every field except customerId and name stays null.
        this.customerId = customerId;
        this.name = name;
    }

    public Customer(String name, String mobile, String customerId, String latitude, String longitude, Double distance, String distanceText, String imageUrl, String customerType) {
        this.name = name;
        this.mobile = mobile;
        this.customerId = customerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.distanceText = distanceText;
        this.imageUrl = imageUrl;
        this.customerType = customerType;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCustomerId() {
        return customerId;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Alias of getCustomerId.
     */
    public String getId() {
        return customerId;
    }
}
