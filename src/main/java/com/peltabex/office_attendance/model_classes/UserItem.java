/*
 * Holds one employee row for choosing subscription users. Every field is set by the constructor,
 * and only status can change afterwards, through setStatus.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An employee that can be added to the subscription. status is "1" while chosen; activeFlag is
 * the state the server sent.
 */
public class UserItem {
    String empId;
    String name;
    String mobile;
    String officeId;
    String status;
    String officeName;
    String activeFlag;

    public UserItem(String empId, String name, String mobile, String officeId, String status, String officeName, String activeFlag) {
        this.empId = empId;
        this.name = name;
        this.mobile = mobile;
        this.officeId = officeId;
        this.status = status;
        this.officeName = officeName;
        this.activeFlag = activeFlag;
    }

    public String getEmpId() {
        return empId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getStatus() {
        return status;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    /**
     * Changes only the chosen state; activeFlag and the other fields keep their constructor
     * values. The value is not checked, so any string is kept as given.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
