/*
 * Holds one request's serial number, the requesting employee's id, name and mobile, the attendance
 * date it concerns, the date it was applied, the requested in and out times and a remark. All
 * values are strings set once by the constructor.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An attendance correction request waiting for approval.
 */
public class Complain {
    String reqSn;
    String byEmployeeId;
    String employeeName;
    String mobileNumber;
    String attendanceDate;
    String appliedDate;
    String inTime;
    String outTime;
    String remark;

    /**
     * All nine parameters are Strings, so the argument order must match the field order exactly; a
     * swap compiles silently.
     */
    public Complain(String reqSn, String byEmployeeId, String employeeName, String mobileNumber, String attendanceDate, String appliedDate, String inTime, String outTime, String remark) {
        this.reqSn = reqSn;
        this.byEmployeeId = byEmployeeId;
        this.employeeName = employeeName;
        this.mobileNumber = mobileNumber;
        this.attendanceDate = attendanceDate;
        this.appliedDate = appliedDate;
        this.inTime = inTime;
        this.outTime = outTime;
        this.remark = remark;
    }

    public String getReqSn() {
        return reqSn;
    }

    public String getByEmployeeId() {
        return byEmployeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public String getAppliedDate() {
        return appliedDate;
    }

    /**
     * Times are kept as received text, and nothing here checks that the in time comes before the
     * out time.
     */
    public String getInTime() {
        return inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Alias of getEmployeeName.
     */
    public String getName() {
        return employeeName;
    }
}
