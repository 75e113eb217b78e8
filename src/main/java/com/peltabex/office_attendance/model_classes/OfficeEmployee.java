package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * An employee of the office as listed in reports and searches; serial is his 1-based place in
 * the list. Lists of these travel in a Bundle.
 */
public class OfficeEmployee implements Serializable {
    String serial;
    String name;
    String mobile;
    String profilePic;
    String empId;
    String officeName;

    /**
     * An employee known only by id and name.
     */
    public OfficeEmployee(String empId, String name) {
        this.empId = empId;
        this.name = name;
    }

    public OfficeEmployee(String serial, String name, String mobile, String profilePic) {
        this.serial = serial;
        this.name = name;
        this.mobile = mobile;
        this.profilePic = profilePic;
    }

    public OfficeEmployee(String serial, String name, String mobile, String profilePic, String empId) {
        this.serial = serial;
        this.name = name;
        this.mobile = mobile;
        this.profilePic = profilePic;
        this.empId = empId;
    }

    public OfficeEmployee(String serial, String name, String mobile, String profilePic, String empId, String officeName) {
        this.serial = serial;
        this.name = name;
        this.mobile = mobile;
        this.profilePic = profilePic;
        this.empId = empId;
        this.officeName = officeName;
    }

    public String getSerial() {
        return serial;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getEmpId() {
        return empId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getEmployeeName() {
        return name;
    }

    public String getDisplayText() {
        return name;
    }

    /** The serial number shown in front of the name. */
    public String getDisplayPrefix() {
        return serial;
    }

    public String getImageUrl() {
        return profilePic;
    }

    public String getEmployeeId() {
        return empId;
    }

    /** The code shown after the name is the employee id. */
    public String getEmployeeCode() {
        return empId;
    }

    /** A broadcast message goes to the employee id. */
    public String getRecipientId() {
        return empId;
    }
}
