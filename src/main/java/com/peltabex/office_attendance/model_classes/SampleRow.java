package com.peltabex.office_attendance.model_classes;

/**
 * One sample line as sent to the server; Gson writes the fields by these names.
 */
public class SampleRow {
    String companyId;
    String itemId;
    String quantity;
    int rowIndex;

    public SampleRow(String companyId, String itemId, String quantity, int rowIndex) {
        this.companyId = companyId;
        this.itemId = itemId;
        this.quantity = quantity;
        this.rowIndex = rowIndex;
    }
}
