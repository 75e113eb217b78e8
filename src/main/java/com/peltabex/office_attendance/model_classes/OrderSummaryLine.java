/*
 * Carries one summary line as fourteen strings fixed at construction. Six getters expose some of
 * them, several under names that differ from the fields they return.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One line of the order summary.
 */
public class OrderSummaryLine {
    String itemId;
    String itemName;
    String itemRate;
    String itemUnit;
    String itemAmount;
    String itemQty;
    String free;
    String id;
    String createdAt;
    String isDeleted;
    String custId;
    String companyId;
    String empId;
    String updateFlag;

    public OrderSummaryLine(String itemId, String itemName, String itemRate, String itemUnit, String itemAmount, String itemQty, String free, String id, String createdAt, String isDeleted, String custId, String companyId, String empId, String updateFlag) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemRate = itemRate;
        this.itemUnit = itemUnit;
        this.itemAmount = itemAmount;
        this.itemQty = itemQty;
        this.free = free;
        this.id = id;
        this.createdAt = createdAt;
        this.isDeleted = isDeleted;
        this.custId = custId;
        this.companyId = companyId;
        this.empId = empId;
        this.updateFlag = updateFlag;
    }

    public String getProductName() {
        return itemName;
    }

    /**
     * Returns the company id, not a company name.
     */
    public String getCompany() {
        return companyId;
    }

    /**
     * The selling price is the stored item rate.
     */
    public String getSellingPrice() {
        return itemRate;
    }

    /**
     * The MRP comes from the item unit field; no separate MRP is stored.
     */
    public String getMrp() {
        return itemUnit;
    }

    /**
     * Returns the stored amount as given; it is not recomputed from rate and quantity.
     */
    public String getTotalAmount() {
        return itemAmount;
    }

    public String getQuantity() {
        return itemQty;
    }
}
