/*
 * Pairs a status id with its text. Both are fixed at construction and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class StatusItem {
    String id;
    String status;

    public StatusItem(String id, String status) {
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
