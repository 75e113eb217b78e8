/*
 * Keeps a chosen product's catalogue and order values as twelve strings fixed at construction. It
 * exposes them under two sets of names: product-style getters and cart-line getters that return
 * the same fields. Several getters share one field. For example, getProductId, getItemId and getId
 * all return productId, and getStatus and getSelectedStatus both return selectedFlag.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A selected product copied into the cart. The order screens read it as a cart line (item id,
 * name, rate, amount, quantity, status).
 */
public class SelectedProduct {
    String category;
    String productId;
    String mrp;
    String companyName;
    String compId;
    String productName;
    String quantity;
    String selectedFlag;
    String amount;
    String discount;
    String discountCategory;
    String sellingPrice;

    public SelectedProduct(String category, String productId, String mrp, String companyName, String compId, String productName, String quantity, String selectedFlag, String amount, String discount, String discountCategory, String sellingPrice) {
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

    public String getProductId() {
        return productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSelectedFlag() {
        return selectedFlag;
    }

    /**
     * The amount is returned as stored; neither this nor getItemAmount recomputes it from quantity
     * and rate.
     */
    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }

    public String getItemId() {
        return productId;
    }

    public String getId() {
        return productId;
    }

    public String getItemName() {
        return productName;
    }

    public String getItemDescription() {
        // The item description is the company name, not a text about the product.
        return companyName;
    }

    public String getItemRate() {
        // The rate is the selling price. The unit price before discount comes from getItemUnit,
        // which returns the MRP.
        return sellingPrice;
    }

    /** The price of one unit before discount. */
    public String getItemUnit() {
        return mrp;
    }

    public String getItemAmount() {
        return amount;
    }

    public String getItemQty() {
        return quantity;
    }

    public String getCompanyId() {
        return compId;
    }

    /**
     * The discount type is the discount category field.
     */
    public String getDiscountType() {
        return discountCategory;
    }

    public String getStatus() {
        return selectedFlag;
    }

    public String getSelectedStatus() {
        return selectedFlag;
    }
}
