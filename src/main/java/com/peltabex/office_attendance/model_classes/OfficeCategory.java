/*
 * Pairs a category id with a name. Only the id has a getter, so the name can be read only within
 * this package.
 */
package com.peltabex.office_attendance.model_classes;

public class OfficeCategory {
    String id;
    String name;

    public OfficeCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
