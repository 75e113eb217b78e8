/*
 * Holds one summary row for a ward, route or employee as seven strings set only by the constructor
 * and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A ward, route or employee with the count of its landmarks and of those cleaned.
 */
public class LandmarkSummary {
    String id;
    String name;
    String imageUrl;
    /**
     * Both counts arrive as strings and are never parsed or compared here. A non-numeric value, or
     * completed greater than total, shows up only where a caller converts them.
     */
    String total;
    String completed;
    String shortName;
    String landmarkTypeId;

    public LandmarkSummary(String id, String name, String imageUrl, String total, String completed, String shortName, String landmarkTypeId) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.total = total;
        this.completed = completed;
        this.shortName = shortName;
        this.landmarkTypeId = landmarkTypeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTotal() {
        return total;
    }

    public String getCompleted() {
        return completed;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLandmarkTypeId() {
        return landmarkTypeId;
    }
}
