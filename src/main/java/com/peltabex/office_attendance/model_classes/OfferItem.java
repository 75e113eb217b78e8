/*
 * Holds one coupon as nine strings fixed by the constructor, and many getters are aliases.
 * getConditionOne, getMinimumUsers and getMinUsers read minUsers; getConditionTwo,
 * getMinimumAmount and getMinAmount read minAmount. getOfferCode reads couponCode,
 * getOfferDescription reads description and getDiscount reads discountPercent. The thresholds are
 * only stored here, and no check against them is made in this class.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A subscription coupon. It applies when the user count and the amount reach minUsers and minAmount
 * ("0" for no limit).
 */
public class OfferItem {
    /**
     * couponId and discountType have no getter and are reachable only within this package.
     */
    String couponId;
    String couponCode;
    String description;
    String discountPercent;
    String discountType;
    /**
     * With minUsers "5" and minAmount "0", the class comment's rule means at least five users and
     * no least amount. Comparing a count against these strings is left to the caller.
     */
    String minUsers;
    String minAmount;
    String couponType;
    String userType;

    public OfferItem(String couponId, String couponCode, String description, String discountPercent, String discountType, String minUsers, String minAmount, String couponType, String userType) {
        this.couponId = couponId;
        this.couponCode = couponCode;
        this.description = description;
        this.discountPercent = discountPercent;
        this.discountType = discountType;
        this.minUsers = minUsers;
        this.minAmount = minAmount;
        this.couponType = couponType;
        this.userType = userType;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getUserType() {
        return userType;
    }

    public String getMinUsers() {
        return minUsers;
    }

    public String getMinAmount() {
        return minAmount;
    }

    /** The first condition is the least number of users, the second the least amount. */
    public String getConditionOne() {
        return minUsers;
    }

    public String getConditionTwo() {
        return minAmount;
    }

    public String getMinimumUsers() {
        return minUsers;
    }

    public String getMinimumAmount() {
        return minAmount;
    }

    public String getOfferCode() {
        return couponCode;
    }

    public String getOfferDescription() {
        return description;
    }

    public String getDiscount() {
        return discountPercent;
    }
}
