package com.peltabex.office_attendance.model_classes;

/**
 * A landmark and the work done there: who did it, when (workDate, empty when not done yet),
 * the landmark photo and the work photos (comma-separated names under imageBaseUrl).
 */
public class LandmarkTask {
    String landmarkId;
    String landmark;
    String name;
    String mobile;
    String imageUrl;
    String images;
    String workDate;
    String imageBaseUrl;
    String remark;

    public LandmarkTask(String landmarkId, String landmark, String name, String mobile, String imageUrl, String images, String workDate, String imageBaseUrl, String remark) {
        this.landmarkId = landmarkId;
        this.landmark = landmark;
        this.name = name;
        this.mobile = mobile;
        this.imageUrl = imageUrl;
        this.images = images;
        this.workDate = workDate;
        this.imageBaseUrl = imageBaseUrl;
        this.remark = remark;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImages() {
        return images;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getImageBaseUrl() {
        return imageBaseUrl;
    }

    public String getRemark() {
        return remark;
    }
}
