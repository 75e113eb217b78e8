/*
 * Holds one remark: its text, its time, a remark image and four more image slots. All are strings
 * fixed at construction and read back through getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A completion remark on a route or task, with up to four photos.
 */
public class RouteRemark {
    String id;
    String remarkImage;
    String remark;
    String createdAt;
    /**
     * Photos sit in four fixed fields rather than a list. A fifth photo would need a new field,
     * constructor parameter and getter.
     */
    String imageOne;
    String imageTwo;
    String imageThree;
    String imageFour;

    public RouteRemark(String id, String remarkImage, String remark, String createdAt, String imageOne, String imageTwo, String imageThree, String imageFour) {
        this.id = id;
        this.remarkImage = remarkImage;
        this.remark = remark;
        this.createdAt = createdAt;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
    }

    public String getRemarkImage() {
        return remarkImage;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageOne() {
        return imageOne;
    }

    public String getImageTwo() {
        return imageTwo;
    }

    public String getImageThree() {
        return imageThree;
    }

    public String getImageFour() {
        return imageFour;
    }
}
