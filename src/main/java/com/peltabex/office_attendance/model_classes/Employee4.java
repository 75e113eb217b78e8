/*
 * Holds an employee's id, name, mobile, office and status as text. Only the id, office id and
 * status have getters.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An employee counted in a subscription; status is "1" for an active user.
 */
public class Employee4 {
    String empId;
    String name;
    String mobile;
    String officeId;
    String status;
    String officeName;

    public Employee4(String empId, String name, String mobile, String officeId, String status, String officeName) {
        this.empId = empId;
        this.name = name;
        this.mobile = mobile;
        this.officeId = officeId;
        this.status = status;
        this.officeName = officeName;
    }

    public String getEmpId() {
        return empId;
    }

    public String getOfficeId() {
        return officeId;
    }

    /**
     * Returns the value as passed in; this class itself never interprets it.
     */
    public String getStatus() {
        return status;
    }
}
