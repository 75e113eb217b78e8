package com.peltabex.office_attendance.model_classes;

/**
 * An officer below the selected one, with his sales target for the month.
 */
public class ChildLevelItem {
    String empId;
    String empName;
    String mobile;
    String target;
    String tillDateTarget;
    String balance;
    String average;
    String designation;
    String month;
    String year;
    String tkcId;
    String designationId;

    public ChildLevelItem(String empId, String empName, String mobile, String target, String tillDateTarget, String balance, String average, String designation, String month, String year, String tkcId, String designationId) {
        this.empId = empId;
        this.empName = empName;
        this.mobile = mobile;
        this.target = target;
        this.tillDateTarget = tillDateTarget;
        this.balance = balance;
        this.average = average;
        this.designation = designation;
        this.month = month;
        this.year = year;
        this.tkcId = tkcId;
        this.designationId = designationId;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTarget() {
        return target;
    }

    public String getTillDateTarget() {
        return tillDateTarget;
    }

    public String getBalance() {
        return balance;
    }

    public String getAverage() {
        return average;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getTkcId() {
        return tkcId;
    }

    public String getDesignationId() {
        return designationId;
    }
}
