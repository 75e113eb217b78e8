/*
 * Holds one sent notification as fields fixed at construction: its serial number, date, text,
 * receiver and a flag for showing the date.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A notification the user sent; showDate is true on the first of a day.
 */
public class SentNotification {
    String srNo;
    String date;
    String message;
    String receiverName;
    /**
     * Whoever builds the list sets this flag. The class itself never compares dates to decide it.
     */
    boolean showDate;

    public SentNotification(String srNo, String date, String message, String receiverName, boolean showDate) {
        this.srNo = srNo;
        this.date = date;
        this.message = message;
        this.receiverName = receiverName;
        this.showDate = showDate;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public boolean isShowDate() {
        return showDate;
    }
}
