/*
 * A mutable cart line built from a catalogue product. The product fields stay fixed, while the
 * quantity, selection flag, amount, discount and discount category can be changed through setters
 * as the user edits. Every value, including prices and quantities, is kept as a string, so any
 * arithmetic happens in callers. getItemName, getNote and getGroupId are aliases that return
 * existing fields under other names.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A product on the add-to-cart screen with what the user entered for it: quantity, discount,
 * the resulting amount and whether it is selected ("1").
 */
public class CartItem {
    String category;
    String productId;
    String mrp;
    String companyName;
    String compId;
    String productName;
    /**
     * Stored as entered text; the class never parses or validates it, so an empty or non-numeric
     * value is kept as is.
     */
    String quantity;
    String selectedFlag;
    /**
     * This value is never recomputed here. After setQuantity or setDiscount, the caller has to
     * call setAmount to keep the amount in step.
     */
    String amount;
    String discount;
    String discountCategory;
    /**
     * Has no setter, so the selling price stays as the constructor received it.
     */
    String sellingPrice;

    /**
     * All twelve parameters are Strings, so a swapped pair still compiles. Arguments must follow
     * the field order exactly.
     */
    public CartItem(String category, String productId, String mrp, String companyName, String compId, String productName, String quantity, String selectedFlag, String amount, String discount, String discountCategory, String sellingPrice) {
        this.category = category;
        this.productId = productId;
        this.mrp = mrp;
        this.companyName = companyName;
        this.compId = compId;
        this.productName = productName;
        this.quantity = quantity;
        this.selectedFlag = selectedFlag;
        this.amount = amount;
        this.discount = discount;
        this.discountCategory = discountCategory;
        this.sellingPrice = sellingPrice;
    }

    public String getCategory() {
        return category;
    }

    public String getProductId() {
        return productId;
    }

    public String getMrp() {
        return mrp;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompId() {
        return compId;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSelectedFlag() {
        return selectedFlag;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountCategory() {
        return discountCategory;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    /**
     * Alias of getProductName for code that asks for an item name.
     */
    public String getItemName() {
        return productName;
    }

    /** The note of a cart line is the discount typed for it. */
    public String getNote() {
        return discount;
    }

    /** Items are grouped by company: this matches CategoryGroup.getGroupId(). */
    public String getGroupId() {
        return compId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSelectedFlag(String selectedFlag) {
        this.selectedFlag = selectedFlag;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * This also changes what getNote returns, because both read the same field.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountCategory(String discountCategory) {
        this.discountCategory = discountCategory;
    }
}
