/*
 * Holds one officer's call counts for a date range as eleven strings set once by the constructor
 * and read through getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An officer with his call counts for the period: all calls, productive (order delivered) calls and
 * visits without order. levelId is his designation id.
 */
public class OfficerReportItem {
    String employeeId;
    String name;
    String mobile;
    /**
     * The three counts come in separately, and the class does not check that they add up. For
     * example, 10 total with 6 delivered and 4 visit-only is stored as-is, and so is 10 with 6 and
     * 6.
     */
    String totalCount;
    String deliveredCount;
    String visitOnlyCount;
    String designation;
    /**
     * fromDate and toDate stay text and are never compared, so a reversed range is kept unchanged.
     */
    String fromDate;
    String toDate;
    String tkcId;
    String levelId;

    /**
     * Arguments follow field order, with the three counts together right after mobile.
     */
    public OfficerReportItem(String employeeId, String name, String mobile, String totalCount, String deliveredCount, String visitOnlyCount, String designation, String fromDate, String toDate, String tkcId, String levelId) {
        this.employeeId = employeeId;
        this.name = name;
        this.mobile = mobile;
        this.totalCount = totalCount;
        this.deliveredCount = deliveredCount;
        this.visitOnlyCount = visitOnlyCount;
        this.designation = designation;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.tkcId = tkcId;
        this.levelId = levelId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getDeliveredCount() {
        return deliveredCount;
    }

    public String getVisitOnlyCount() {
        return visitOnlyCount;
    }

    public String getDesignation() {
        return designation;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getTkcId() {
        return tkcId;
    }

    public String getLevelId() {
        return levelId;
    }
}
