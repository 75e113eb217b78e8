/*
 * Holds one correction request as passed to the constructor, with no setters. Apart from the
 * getters, it adds two checks that tell whether each remark has anything worth showing.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One of the user's own attendance correction requests. statusColor is a "#RRGGBB" string.
 */
public class AttendanceCorrection {
    String attendanceDate;
    String appliedDate;
    String inTime;
    String outTime;
    String status;
    String statusColor;
    String userRemark;
    String approverRemark;

    public AttendanceCorrection(String attendanceDate, String appliedDate, String inTime, String outTime, String status, String statusColor, String userRemark, String approverRemark) {
        this.attendanceDate = attendanceDate;
        this.appliedDate = appliedDate;
        this.inTime = inTime;
        this.outTime = outTime;
        this.status = status;
        this.statusColor = statusColor;
        this.userRemark = userRemark;
        this.approverRemark = approverRemark;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public String getApproverRemark() {
        return approverRemark;
    }

    /**
     * True only when the remark has a non-whitespace character: null, "" and "   " all give false.
     */
    public boolean hasUserRemark() {
        return userRemark != null && !userRemark.trim().isEmpty();
    }

    /**
     * Same rule as hasUserRemark, applied to the approver's remark.
     */
    public boolean hasApproverRemark() {
        return approverRemark != null && !approverRemark.trim().isEmpty();
    }
}
