/*
 * Holds a notification's id, serial number, date, message text and a deleteHidden flag. All are
 * fixed by the constructor and read back through getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One received notification.
 */
public class Branch {
    String notificationId;
    String srNo;
    String date;
    String message;
    boolean deleteHidden;

    public Branch(String notificationId, String srNo, String date, String message, boolean deleteHidden) {
        this.notificationId = notificationId;
        this.srNo = srNo;
        this.date = date;
        this.message = message;
        this.deleteHidden = deleteHidden;
    }

    public String getNotificationId() {
        return notificationId;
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

    /**
     * Returns the flag exactly as it was passed in; nothing in this class acts on it.
     */
    public boolean isDeleteHidden() {
        return deleteHidden;
    }
}
