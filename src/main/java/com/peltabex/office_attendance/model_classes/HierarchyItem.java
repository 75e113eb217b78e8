package com.peltabex.office_attendance.model_classes;

/**
 * A place in the state - city - locality chain, or a choice that belongs to a parent
 * (parentId is the id of the state, city or category it belongs to).
 */
public class HierarchyItem {
    String name;
    String id;
    String parentId;

    public HierarchyItem(String name, String id, String parentId) {
        this.name = name;
        this.id = id;
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
