package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * A point on an employee's day: an attendance punch, a live-track point or a full-track point.
 * Lists of these travel in Intent extras.
 */
public class AttendanceEntry implements Serializable {
    String srNo;
    String gpsStatus;
    String attendanceId;
    String time;
    String distance;
    String latitude;
    String longitude;
    String address;
    String offlineStatus;
    String activityStatus;
    String gpsOrNet;
    String remark;
    String imageUrl;
    String officeLatitude;
    String officeLongitude;

    /**
     * A point of the full track: GPS status, distance, place and time of the point,
     * online/offline flag, activity flag and GPS-or-network source.
     */
    public AttendanceEntry(String srNo, String gpsStatus, String distance, String latitude, String longitude, String address, String time, String offlineStatus, String activityStatus, String gpsOrNet) {
        this.srNo = srNo;
        this.gpsStatus = gpsStatus;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.time = time;
        this.offlineStatus = offlineStatus;
        this.activityStatus = activityStatus;
        this.gpsOrNet = gpsOrNet;
    }

    /**
     * An attendance punch or a live-track point, with the office position and the
     * looked-up address.
     */
    public AttendanceEntry(String srNo, String attendanceId, String time, String latitude, String longitude, String remark, String imageUrl, String distance, String officeLatitude, String officeLongitude, String address) {
        this.srNo = srNo;
        this.attendanceId = attendanceId;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.remark = remark;
        this.imageUrl = imageUrl;
        this.distance = distance;
        this.officeLatitude = officeLatitude;
        this.officeLongitude = officeLongitude;
        this.address = address;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public String getTime() {
        return time;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getOfflineStatus() {
        return offlineStatus;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public String getGpsOrNet() {
        return gpsOrNet;
    }

    public String getRemark() {
        return remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDateTime() {
        return time;
    }

    public String getAttendanceTime() {
        return time;
    }

    public String getDetails() {
        return address;
    }

    /** AllMapActivity reads the values under these short names. */
    public String time() {
        return time;
    }

    public String latitude() {
        return latitude;
    }

    public String longitude() {
        return longitude;
    }

    public String officeLatitude() {
        return officeLatitude;
    }

    public String officeLongitude() {
        return officeLongitude;
    }
}
