/*
 * Records one subscription payment as fourteen strings fixed at construction. Getters cover the
 * dates, amount, coupon, user count, plan name, basic price, discount percent and months.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A subscription payment: the period, users, price per user and month, coupon and amount paid.
 */
public class SubscriptionPayment {
    String fromDate;
    String toDate;
    /**
     * This is the paid total as given. It is not recomputed here from users, basic price, months
     * and discount.
     */
    String amount;
    String couponCode;
    /**
     * The user count is text, like the prices, so it must be parsed before any arithmetic.
     */
    String userCount;
    String planStatus;
    String planType;
    String planName;
    String planId;
    String createdDate;
    String basicPrice;
    String discountPercent;
    String offerPercent;
    /**
     * The months value is text as well; a value such as "12" must be parsed before it can scale a
     * price.
     */
    String months;

    public SubscriptionPayment(String fromDate, String toDate, String amount, String couponCode, String userCount, String planStatus, String planType, String planName, String planId, String createdDate, String basicPrice, String discountPercent, String offerPercent, String months) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.amount = amount;
        this.couponCode = couponCode;
        this.userCount = userCount;
        this.planStatus = planStatus;
        this.planType = planType;
        this.planName = planName;
        this.planId = planId;
        this.createdDate = createdDate;
        this.basicPrice = basicPrice;
        this.discountPercent = discountPercent;
        this.offerPercent = offerPercent;
        this.months = months;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getPlanName() {
        return planName;
    }

    public String getBasicPrice() {
        return basicPrice;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getMonths() {
        return months;
    }
}
