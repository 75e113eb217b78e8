/*
 * Holds one order line. Several getters are second names over the same fields, so other code can
 * read the line as a product or a cart entry: itemId, itemDescription, itemRate, discount,
 * discountType and status are each returned under two names. Only amount, quantity, the deleted
 * flag and the update flag can change after construction; everything else stays as it was built.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One line of an order being placed: the item, its rate, amount and quantity, the order's
 * customer, company and employee, and the line's discount and status flags.
 */
public class Attendee {
    String itemId;
    String itemName;
    String itemDescription;
    String itemRate;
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
    String discount;
    String discountType;
    String status;

    public Attendee(String itemId, String itemName, String itemDescription, String itemRate, String itemAmount, String itemQty, String free, String id, String createdAt, String isDeleted, String custId, String companyId, String empId, String updateFlag, String discount, String discountType, String status) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.itemRate = itemRate;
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
        this.discount = discount;
        this.discountType = discountType;
        this.status = status;
    }

    public String getItemId() {
        return itemId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getCustId() {
        return custId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the same itemId as getItemId.
     */
    public String getProductId() {
        return itemId;
    }

    public String getProductName() {
        return itemName;
    }

    /** The description of a cart line is its company name. */
    public String getCompanyName() {
        return itemDescription;
    }

    /**
     * Returns itemDescription, the same value as getCompanyName.
     */
    public String getCategory() {
        return itemDescription;
    }

    /** The line has one rate, so MRP and selling price both read it. */
    public String getSellingPrice() {
        return itemRate;
    }

    public String getMrp() {
        return itemRate;
    }

    public String getAmount() {
        return itemAmount;
    }

    public String getQuantity() {
        return itemQty;
    }

    public String getCompId() {
        return companyId;
    }

    /**
     * Returns the discount field, the same value as getDiscount.
     */
    public String getNote() {
        return discount;
    }

    public String getDiscountCategory() {
        return discountType;
    }

    /**
     * Returns status, the same value as getStatus.
     */
    public String getSelectedFlag() {
        return status;
    }

    /**
     * Amount and quantity are set on their own and nothing recomputes one from the other. With
     * rate "50", changing quantity from "2" to "3" leaves the amount as it was until
     * setAmount("150") is called.
     */
    public void setAmount(String amount) {
        this.itemAmount = amount;
    }

    public void setQuantity(String quantity) {
        this.itemQty = quantity;
    }

    /**
     * The flag is stored as text; nothing removes the line from any list.
     */
    public void setDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }
}
