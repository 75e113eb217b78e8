/*
 * Holds an office's name and id, plus tkcId when the three-argument constructor is used. getId and
 * getOfficeId return the same field.
 */
package com.peltabex.office_attendance.model_classes;

public class OfficeItem {
    String name;
    String officeId;
    String tkcId;

    /**
     * Leaves tkcId null, so getTkcId returns null for items built this way.
     */
    public OfficeItem(String name, String officeId) {
        this.name = name;
        this.officeId = officeId;
    }

    public OfficeItem(String name, String officeId, String tkcId) {
        this.name = name;
        this.officeId = officeId;
        this.tkcId = tkcId;
    }

    public String getName() {
        return name;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getTkcId() {
        return tkcId;
    }

    public String getId() {
        return officeId;
    }
}
