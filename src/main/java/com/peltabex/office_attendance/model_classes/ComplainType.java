/*
 * Holds a complaint type's id and label, optionally tied to the customer type it belongs to.
 */
package com.peltabex.office_attendance.model_classes;

public class ComplainType {
    String id;
    String customerTypeId;
    String complainType;

    public ComplainType(String id, String customerTypeId, String complainType) {
        this.id = id;
        this.customerTypeId = customerTypeId;
        this.complainType = complainType;
    }

    /**
     * A complaint type already filtered by customer type.
     */
    public ComplainType(String id, String complainType) {
        // Leaves customerTypeId null, so getCustomerTypeId returns null for types built this way.
        this.id = id;
        this.complainType = complainType;
    }

    public String getId() {
        return id;
    }

    public String getCustomerTypeId() {
        return customerTypeId;
    }

    public String getComplainType() {
        return complainType;
    }
}
