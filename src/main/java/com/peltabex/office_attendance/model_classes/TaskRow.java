/*
 * Holds one task with its id and date as three strings fixed at construction. The getters return
 * them unchanged.
 */
package com.peltabex.office_attendance.model_classes;

public class TaskRow {
    String id;
    String date;
    String task;

    public TaskRow(String id, String date, String task) {
        this.id = id;
        this.date = date;
        this.task = task;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTask() {
        return task;
    }
}
