/*
 * Holds one sample given to a customer as nine strings set by the constructor: who received it,
 * which company and item, how many, and when it was dispatched.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A product sample given to a customer; itemCode is the item id.
 */
public class SampleDetailItem {
    String customerId;
    String customerName;
    String customerMobile;
    String itemCode;
    String companyId;
    String companyName;
    String itemName;
    /**
     * Quantity and dispatch date stay text, with no parsing or format check.
     */
    String quantity;
    String dispatchDate;

    public SampleDetailItem(String customerId, String customerName, String customerMobile, String itemCode, String companyId, String companyName, String itemName, String quantity, String dispatchDate) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.customerMobile = customerMobile;
        this.itemCode = itemCode;
        this.companyId = companyId;
        this.companyName = companyName;
        this.itemName = itemName;
        this.quantity = quantity;
        this.dispatchDate = dispatchDate;
    }

    /**
     * Only customer, item, quantity and dispatch getters are offered; ids other than the item code
     * are held but not returned.
     */
    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }
}
