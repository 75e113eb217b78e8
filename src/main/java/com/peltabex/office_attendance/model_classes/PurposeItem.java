/*
 * Pairs a purpose id with its text. Both are set once by the constructor and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class PurposeItem {
    String id;
    String purpose;

    public PurposeItem(String id, String purpose) {
        this.id = id;
        this.purpose = purpose;
    }

    public String getId() {
        return id;
    }

    public String getPurpose() {
        return purpose;
    }
}
