/*
 * Holds one past leave entry as six strings fixed by the constructor and read through getters.
 * srNo, fromDate and toDate stay as the given text, so ordering or date arithmetic is up to the
 * caller.
 */
package com.peltabex.office_attendance.model_classes;

public class LeaveRecord {
    String srNo;
    String fromDate;
    String toDate;
    String leaveType;
    String reason;
    String remark;

    public LeaveRecord(String srNo, String fromDate, String toDate, String leaveType, String reason, String remark) {
        this.srNo = srNo;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.leaveType = leaveType;
        this.reason = reason;
        this.remark = remark;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }
}
