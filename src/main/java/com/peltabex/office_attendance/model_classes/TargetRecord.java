/*
 * Holds quantity, amount and remark targets for three periods as nine strings fixed at
 * construction. Each monthly value has two getters; for example, getMonthQty and getMonthlyQty
 * both return monthQty, so callers can use either naming.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * The user's sales targets (quantity, amount and remark) for the month, quarter and year.
 */
public class TargetRecord {
    /**
     * Month fields come first, then quarter, then year. The constructor takes its arguments in the
     * same order, three per period.
     */
    String monthQty;
    /**
     * Amounts are text; targets are not totalled or compared here.
     */
    String monthAmt;
    String monthRemark;
    String quarterlyQty;
    String quarterlyAmt;
    String quarterlyRemark;
    String yearlyQty;
    String yearlyAmt;
    String yearlyRemark;

    public TargetRecord(String monthQty, String monthAmt, String monthRemark, String quarterlyQty, String quarterlyAmt, String quarterlyRemark, String yearlyQty, String yearlyAmt, String yearlyRemark) {
        this.monthQty = monthQty;
        this.monthAmt = monthAmt;
        this.monthRemark = monthRemark;
        this.quarterlyQty = quarterlyQty;
        this.quarterlyAmt = quarterlyAmt;
        this.quarterlyRemark = quarterlyRemark;
        this.yearlyQty = yearlyQty;
        this.yearlyAmt = yearlyAmt;
        this.yearlyRemark = yearlyRemark;
    }

    public String getMonthQty() {
        return monthQty;
    }

    public String getMonthAmt() {
        return monthAmt;
    }

    public String getMonthRemark() {
        return monthRemark;
    }

    public String getQuarterlyQty() {
        return quarterlyQty;
    }

    public String getQuarterlyAmt() {
        return quarterlyAmt;
    }

    public String getQuarterlyRemark() {
        return quarterlyRemark;
    }

    public String getYearlyQty() {
        return yearlyQty;
    }

    public String getYearlyAmt() {
        return yearlyAmt;
    }

    public String getYearlyRemark() {
        return yearlyRemark;
    }

    public String getMonthlyQty() {
        return monthQty;
    }

    public String getMonthlyAmt() {
        return monthAmt;
    }

    public String getMonthlyRemark() {
        return monthRemark;
    }
}
