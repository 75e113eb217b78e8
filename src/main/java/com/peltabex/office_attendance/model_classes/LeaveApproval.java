/*
 * Holds one pending leave request as eighteen strings, all set once by the constructor and read
 * through getters, so no field changes afterward from outside the package. showName is the only
 * field without a getter.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A leave request waiting for approval. dayType tells a half day from a full day; fromFHDay and
 * toFHDay tell which half of the first and last day.
 */
public class LeaveApproval {
    String leaveId;
    String empId;
    /**
     * name and employeeName are filled from separate constructor arguments, and the class does not
     * keep them equal.
     */
    String name;
    String applyDate;
    String fromDate;
    String toDate;
    /**
     * status is stored as given; approving or rejecting the request does not change it through
     * this class.
     */
    String status;
    String reason;
    String showName;
    String department;
    String designation;
    String employeeName;
    /**
     * leaveTypeId and leaveTypeName are stored independently, so nothing here ensures that the
     * name matches the id.
     */
    String leaveTypeId;
    String remark;
    String dayType;
    String leaveTypeName;
    /**
     * Stored regardless of dayType; the class does not clear them when the leave is for full days.
     */
    String fromFHDay;
    String toFHDay;

    /**
     * Takes eighteen positional strings in field order. A swapped pair such as fromDate and toDate
     * still compiles, and no check catches it.
     */
    public LeaveApproval(String leaveId, String empId, String name, String applyDate, String fromDate, String toDate, String status, String reason, String showName, String department, String designation, String employeeName, String leaveTypeId, String remark, String dayType, String leaveTypeName, String fromFHDay, String toFHDay) {
        this.leaveId = leaveId;
        this.empId = empId;
        this.name = name;
        this.applyDate = applyDate;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.status = status;
        this.reason = reason;
        this.showName = showName;
        this.department = department;
        this.designation = designation;
        this.employeeName = employeeName;
        this.leaveTypeId = leaveTypeId;
        this.remark = remark;
        this.dayType = dayType;
        this.leaveTypeName = leaveTypeName;
        this.fromFHDay = fromFHDay;
        this.toFHDay = toFHDay;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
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

    public String getReason() {
        return reason;
    }

    public String getDepartment() {
        return department;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getLeaveTypeId() {
        return leaveTypeId;
    }

    public String getRemark() {
        return remark;
    }

    public String getDayType() {
        return dayType;
    }

    public String getLeaveTypeName() {
        return leaveTypeName;
    }

    public String getFromFHDay() {
        return fromFHDay;
    }

    public String getToFHDay() {
        return toFHDay;
    }
}
