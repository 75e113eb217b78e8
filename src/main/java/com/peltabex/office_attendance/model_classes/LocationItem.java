package com.peltabex.office_attendance.model_classes;

/**
 * A menu entry: its name, id, the activity it opens (a full class name, empty when none), the menu
 * it belongs to (1 drawer, 2 dashboard, 3 bottom), its icon and the office categories it is for
 * (comma-separated ids).
 */
public class LocationItem {
    String name;
    String menuId;
    String activityName;
    String menuType;
    String imageUrl;
    String categoryIds;

    public LocationItem(String name, String menuId, String activityName, String menuType, String imageUrl, String categoryIds) {
        this.name = name;
        this.menuId = menuId;
        this.activityName = activityName;
        this.menuType = menuType;
        this.imageUrl = imageUrl;
        this.categoryIds = categoryIds;
    }

    public String getName() {
        return name;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCategoryIds() {
        return categoryIds;
    }

    public String getActivityClassName() {
        return activityName;
    }

    public String getClassName() {
        return activityName;
    }
}
