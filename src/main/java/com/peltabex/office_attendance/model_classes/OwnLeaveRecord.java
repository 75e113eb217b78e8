package com.peltabex.office_attendance.model_classes;

/**
 * One of the user's own leave requests. letter is the file name of the attached letter (empty
 * when none), letterUrl its address; canDelete is "Y" while the request can still be cancelled.
 */
public class OwnLeaveRecord {
    String leaveId;
    String leaveType;
    String applyDate;
    String fromDate;
    String toDate;
    String status;
    String approverRemark;
    String letter;
    String letterUrl;
    String canDelete;

    public OwnLeaveRecord(String leaveId, String leaveType, String applyDate, String fromDate, String toDate, String status, String approverRemark, String letter, String letterUrl, String canDelete) {
        this.leaveId = leaveId;
        this.leaveType = leaveType;
        this.applyDate = applyDate;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.status = status;
        this.approverRemark = approverRemark;
        this.letter = letter;
        this.letterUrl = letterUrl;
        this.canDelete = canDelete;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getStatus() {
        return status;
    }

    public String getApproverRemark() {
        return approverRemark;
    }

    public String getLetter() {
        return letter;
    }

    public String getLetterUrl() {
        return letterUrl;
    }

    public String getCanDelete() {
        return canDelete;
    }
}
