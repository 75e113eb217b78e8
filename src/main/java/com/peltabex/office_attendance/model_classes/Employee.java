/*
 * Holds a registered employee's ids, mobile, photo and name, along with approval and OTP status, a
 * display colour, office details, a live-track setting and addresses. All are text set once by the
 * constructor.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An employee who registered with the office, with his approval and OTP state. backColor is a
 * "#RRGGBB" string.
 */
public class Employee {
    String empId;
    /**
     * mobile, officeId and officeAddress have no getters, so only code in this package can read
     * them.
     */
    String mobile;
    String officeId;
    String photo;
    String name;
    String approvalStatus;
    String otpStatus;
    String backColor;
    String officeName;
    String liveTrack;
    String homeAddress;
    String officeAddress;

    /**
     * Twelve String parameters in a fixed order. Any swap compiles, so callers must match this
     * order exactly.
     */
    public Employee(String empId, String mobile, String officeId, String photo, String name, String approvalStatus, String otpStatus, String backColor, String officeName, String liveTrack, String homeAddress, String officeAddress) {
        this.empId = empId;
        this.mobile = mobile;
        this.officeId = officeId;
        this.photo = photo;
        this.name = name;
        this.approvalStatus = approvalStatus;
        this.otpStatus = otpStatus;
        this.backColor = backColor;
        this.officeName = officeName;
        this.liveTrack = liveTrack;
        this.homeAddress = homeAddress;
        this.officeAddress = officeAddress;
    }

    public String getEmpId() {
        return empId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getOtpStatus() {
        return otpStatus;
    }

    /**
     * Returned as the raw string; turning it into a colour value is left to the caller.
     */
    public String getBackColor() {
        return backColor;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getLiveTrack() {
        return liveTrack;
    }

    public String getHomeAddress() {
        return homeAddress;
    }
}
