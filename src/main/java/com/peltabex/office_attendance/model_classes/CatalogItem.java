/*
 * A read-only catalogue product, with company, product, category and price fields held as text.
 * Three constructors fill different subsets of the fields, and any field a constructor skips stays
 * null. The alias getters getCompId, getItemName, getItemId, getCategoryId and getSerialNo return
 * the same fields under names other screens use.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A product of a company's catalogue.
 */
public class CatalogItem {
    String companyName;
    String companyId;
    String productName;
    String productId;
    String category;
    String mrp;
    String sellingPrice;

    /**
     * Leaves companyName, category, mrp and sellingPrice null. Their getters, and also
     * getCategoryId and getSerialNo, then return null.
     */
    public CatalogItem(String companyId, String productName, String productId) {
        this.companyId = companyId;
        this.productName = productName;
        this.productId = productId;
    }

    /**
     * Leaves companyName null, so both getCompanyName and getSerialNo return null.
     */
    public CatalogItem(String companyId, String productName, String productId, String category, String mrp, String sellingPrice) {
        this.companyId = companyId;
        this.productName = productName;
        this.productId = productId;
        this.category = category;
        this.mrp = mrp;
        this.sellingPrice = sellingPrice;
    }

    /**
     * The first value is the company name; CRM_ItemSelectList puts a row number there instead.
     */
    public CatalogItem(String companyName, String companyId, String productName, String productId, String category, String mrp, String sellingPrice) {
        this.companyName = companyName;
        this.companyId = companyId;
        this.productName = productName;
        this.productId = productId;
        this.category = category;
        this.mrp = mrp;
        this.sellingPrice = sellingPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategory() {
        return category;
    }

    public String getMrp() {
        return mrp;
    }

    public String getSellingPrice() {
        return sellingPrice;
    }

    public String getCompId() {
        return companyId;
    }

    public String getItemName() {
        return productName;
    }

    public String getItemId() {
        return productId;
    }

    /** The category value is the category id. */
    public String getCategoryId() {
        return category;
    }

    /**
     * Returns whatever the seven-value constructor put first. As a result, this method and
     * getCompanyName always return the same value.
     */
    public String getSerialNo() {
        return companyName;
    }
}
