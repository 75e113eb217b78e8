/*
 * Holds a customer to visit as strings fixed at construction: name, mobile, id and coordinates.
 * getId and getDetail return the id and mobile again under generic names.
 */
package com.peltabex.office_attendance.model_classes;

public class VisitCustomer {
    String name;
    String mobile;
    String customerId;
    String latitude;
    String longitude;

    public VisitCustomer(String name, String mobile, String customerId, String latitude, String longitude) {
        this.name = name;
        this.mobile = mobile;
        this.customerId = customerId;
        this.latitude = latitude;
        this.longitude = longitude;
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

    public String getId() {
        return customerId;
    }

    public String getDetail() {
        return mobile;
    }
}
