/*
 * Holds one landmark for the cleaning dashboard: its type, route, id, name, position, address and
 * ward, plus the last recorded work on it. All nineteen values are strings set once by the
 * constructor. The type name, the type short name and the route name have no getter, and getRoute
 * returns the route id again.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A landmark of the cleaning dashboard with the last work done there: who did it (employee
 * name, mobile, id), when (entryDate, empty when not done yet), the landmark photo (image) and
 * the work photos (sbmImage, comma-separated names under imageFolderUrl).
 */
public class LandMarkDetail {
    String landMarkTypeName;
    String landMarkTypeShortName;
    String landMarkTypeId;
    String routeId;
    String routeName;
    String landMarkId;
    String landMarkName;
    /**
     * Coordinates are stored as text and are not parsed or range-checked here.
     */
    String latitude;
    String longitude;
    String address;
    String ward;
    String employeeName;
    String mobile;
    String entryDate;
    String image;
    String empId;
    String imageFolderUrl;
    String sbmImage;
    String remark;

    /**
     * Nineteen String parameters in the same order as the fields. A swap compiles silently, so
     * callers must follow this order.
     */
    public LandMarkDetail(String landMarkTypeName, String landMarkTypeShortName, String landMarkTypeId, String routeId, String routeName, String landMarkId, String landMarkName, String latitude, String longitude, String address, String ward, String employeeName, String mobile, String entryDate, String image, String empId, String imageFolderUrl, String sbmImage, String remark) {
        this.landMarkTypeName = landMarkTypeName;
        this.landMarkTypeShortName = landMarkTypeShortName;
        this.landMarkTypeId = landMarkTypeId;
        this.routeId = routeId;
        this.routeName = routeName;
        this.landMarkId = landMarkId;
        this.landMarkName = landMarkName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.ward = ward;
        this.employeeName = employeeName;
        this.mobile = mobile;
        this.entryDate = entryDate;
        this.image = image;
        this.empId = empId;
        this.imageFolderUrl = imageFolderUrl;
        this.sbmImage = sbmImage;
        this.remark = remark;
    }

    public String getLandMarkTypeId() {
        return landMarkTypeId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getLandMarkId() {
        return landMarkId;
    }

    public String getLandMarkName() {
        return landMarkName;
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

    public String getWard() {
        return ward;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returned as received text; this class does not tell an empty value apart from null.
     */
    public String getEntryDate() {
        return entryDate;
    }

    public String getImage() {
        return image;
    }

    public String getEmpId() {
        return empId;
    }

    public String getImageFolderUrl() {
        return imageFolderUrl;
    }

    /**
     * For example, "a.jpg,b.jpg" split on commas gives two names, each joined to getImageFolderUrl
     * to form a path.
     */
    public String getSbmImage() {
        return sbmImage;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the same value as getRouteId.
     */
    public String getRoute() {
        return routeId;
    }
}
