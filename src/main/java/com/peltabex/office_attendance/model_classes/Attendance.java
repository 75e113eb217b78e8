/*
 * Holds one notification row; all values are set by the constructor and only read afterwards. The
 * two flags are stored apart from the text they belong to, so a row can keep its date or time text
 * while showing it or not.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One half-day notification row.
 */
public class Attendance {
    String id;
    String date;
    String employeeName;
    String timeAndDuration;
    boolean showDate;
    boolean showTimeAndDuration;

    public Attendance(String id, String date, String employeeName, String timeAndDuration, boolean showDate, boolean showTimeAndDuration) {
        this.id = id;
        this.date = date;
        this.employeeName = employeeName;
        this.timeAndDuration = timeAndDuration;
        this.showDate = showDate;
        this.showTimeAndDuration = showTimeAndDuration;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getTimeAndDuration() {
        return timeAndDuration;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public boolean isShowTimeAndDuration() {
        return showTimeAndDuration;
    }
}
