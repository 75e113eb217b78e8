/*
 * Stores a plan's id, length, name, offer and prices as eight strings set by the constructor.
 * There are no getters, so the fields can be reached only from this package.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A subscription plan offered for sale.
 */
public class PlanItem {
    String planId;
    String month;
    String name;
    String offer;
    String actualPrice;
    String days;
    String basicPrice;
    String offerPercent;

    public PlanItem(String planId, String month, String name, String offer, String actualPrice, String days, String basicPrice, String offerPercent) {
        this.planId = planId;
        this.month = month;
        this.name = name;
        this.offer = offer;
        this.actualPrice = actualPrice;
        this.days = days;
        this.basicPrice = basicPrice;
        this.offerPercent = offerPercent;
    }
}
