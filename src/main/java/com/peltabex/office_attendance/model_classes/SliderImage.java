/*
 * Holds a slider image's address and id, both set once; a getter returns the address.
 */
package com.peltabex.office_attendance.model_classes;

public class SliderImage {
    String imageUrl;
    String imageId;

    public SliderImage(String imageUrl, String imageId) {
        this.imageUrl = imageUrl;
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
