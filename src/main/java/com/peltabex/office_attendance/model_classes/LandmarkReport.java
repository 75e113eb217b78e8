/*
 * Carries one landmark's report row as twelve strings stored unchanged by the constructor and
 * exposed through read-only getters. Nothing here splits sbmImage or joins it with imageFolderUrl,
 * so callers must do that.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A landmark of a report with the work done there. sbmImage holds comma-separated file names
 * under imageFolderUrl; doneOrNot is "0" while not done.
 */
public class LandmarkReport {
    /**
     * Has no getter, so lmid is reachable only from code in this package.
     */
    String lmid;
    String landmarkName;
    String landmarkImage;
    String createdAt;
    String doneOrNot;
    String employeeName;
    String routeName;
    String imageFolderUrl;
    /**
     * For example, "a.jpg,b.jpg" names two photos in imageFolderUrl. Splitting on the commas is
     * left to the caller, and an empty value is stored as given.
     */
    String sbmImage;
    String remark;
    String typeShort;
    String routeId;

    /**
     * Arguments must come in the exact order of the fields. With twelve strings of the same type,
     * a swapped pair such as routeName and routeId still compiles and goes unnoticed.
     */
    public LandmarkReport(String lmid, String landmarkName, String landmarkImage, String createdAt, String doneOrNot, String employeeName, String routeName, String imageFolderUrl, String sbmImage, String remark, String typeShort, String routeId) {
        this.lmid = lmid;
        this.landmarkName = landmarkName;
        this.landmarkImage = landmarkImage;
        this.createdAt = createdAt;
        this.doneOrNot = doneOrNot;
        this.employeeName = employeeName;
        this.routeName = routeName;
        this.imageFolderUrl = imageFolderUrl;
        this.sbmImage = sbmImage;
        this.remark = remark;
        this.typeShort = typeShort;
        this.routeId = routeId;
    }

    public String getLandmarkName() {
        return landmarkName;
    }

    public String getLandmarkImage() {
        return landmarkImage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDoneOrNot() {
        return doneOrNot;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getImageFolderUrl() {
        return imageFolderUrl;
    }

    public String getSbmImage() {
        return sbmImage;
    }

    public String getRemark() {
        return remark;
    }

    public String getTypeShort() {
        return typeShort;
    }

    public String getRouteId() {
        return routeId;
    }
}
