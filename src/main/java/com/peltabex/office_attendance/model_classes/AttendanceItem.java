/*
 * Holds one tracked employee and the last reported state of the device. All values are fixed at
 * construction; gps, internet and battery are kept as text, and color as an int.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An employee under live tracking with the last known device state. color is a colour int.
 */
public class AttendanceItem {
    String name;
    String mobile;
    String empId;
    String startDate;
    String endDate;
    /**
     * Stored as a colour int, so it goes straight to Android colour setters with no parsing.
     */
    int color;
    String imageUrl;
    /**
     * The gps, internet and battery values are not converted here, so callers compare or show the
     * strings exactly as they were given.
     */
    String gps;
    String internet;
    String battery;

    public AttendanceItem(String name, String mobile, String empId, String startDate, String endDate, int color, String imageUrl, String gps, String internet, String battery) {
        this.name = name;
        this.mobile = mobile;
        this.empId = empId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.color = color;
        this.imageUrl = imageUrl;
        this.gps = gps;
        this.internet = internet;
        this.battery = battery;
    }

    public String getName() {
        return name;
    }

    public String getEmpId() {
        return empId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGps() {
        return gps;
    }

    public String getInternet() {
        return internet;
    }

    public String getBattery() {
        return battery;
    }
}
