/*
 * Holds an id and a name, set once by the constructor.
 */
package com.peltabex.office_attendance.model_classes;

public class AttendanceReason {
    String id;
    String name;

    public AttendanceReason(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
