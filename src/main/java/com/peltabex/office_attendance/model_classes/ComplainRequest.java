/*
 * A serializable record of one complaint. It combines the complainer's details and address, the
 * customer and complaint types, the reason, and the assigned employee's name, mobile, remark,
 * status and working hours. All twenty-five String values are set once by the constructor and only
 * read afterwards. A second set of getters (getEmpName, getEmpMobile, getCompId, getComplain,
 * getWorkStatus, getWorkDuration) returns the same fields under shorter names, so each of those
 * fields has two readers.
 */
package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * A service complaint with the employee assigned to it and the work done. images holds
 * comma-separated file names under imagePath. Lists of these travel in Intent extras.
 */
public class ComplainRequest implements Serializable {
    String serialNo;
    String employeeName;
    String employeeMobile;
    String employeeRemark;
    String complainId;
    String checkInStatus;
    String complainDate;
    String complainerName;
    /**
     * This is the complainer's number, kept apart from employeeMobile, which belongs to the
     * assigned employee.
     */
    String mobile;
    String optMobile;
    /**
     * The address is stored separately from street, locality, city and state. Nothing here builds
     * one from the others, so they can disagree.
     */
    String address;
    String reason;
    String employeeId;
    String status;
    String workingHour;
    String images;
    String imagePath;
    /**
     * Customer type and complaint type are each kept twice, as an id and as display text; for
     * example, customerTypeId goes with customerType. The two values are taken as given and never
     * checked against each other.
     */
    String customerTypeId;
    String complainTypeId;
    String customerType;
    String complainType;
    String street;
    String locality;
    String city;
    String state;

    /**
     * Twenty-five String parameters in a fixed order. A swapped pair still compiles, so callers
     * must match this order exactly.
     */
    public ComplainRequest(String serialNo, String employeeName, String employeeMobile, String employeeRemark, String complainId, String checkInStatus, String complainDate, String complainerName, String mobile, String optMobile, String address, String reason, String employeeId, String status, String workingHour, String images, String imagePath, String customerTypeId, String complainTypeId, String customerType, String complainType, String street, String locality, String city, String state) {
        this.serialNo = serialNo;
        this.employeeName = employeeName;
        this.employeeMobile = employeeMobile;
        this.employeeRemark = employeeRemark;
        this.complainId = complainId;
        this.checkInStatus = checkInStatus;
        this.complainDate = complainDate;
        this.complainerName = complainerName;
        this.mobile = mobile;
        this.optMobile = optMobile;
        this.address = address;
        this.reason = reason;
        this.employeeId = employeeId;
        this.status = status;
        this.workingHour = workingHour;
        this.images = images;
        this.imagePath = imagePath;
        this.customerTypeId = customerTypeId;
        this.complainTypeId = complainTypeId;
        this.customerType = customerType;
        this.complainType = complainType;
        this.street = street;
        this.locality = locality;
        this.city = city;
        this.state = state;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeMobile() {
        return employeeMobile;
    }

    public String getEmployeeRemark() {
        return employeeRemark;
    }

    public String getComplainId() {
        return complainId;
    }

    public String getCheckInStatus() {
        return checkInStatus;
    }

    public String getComplainDate() {
        return complainDate;
    }

    public String getComplainerName() {
        return complainerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOptMobile() {
        return optMobile;
    }

    public String getAddress() {
        return address;
    }

    public String getReason() {
        return reason;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getStatus() {
        return status;
    }

    public String getWorkingHour() {
        return workingHour;
    }

    public String getImages() {
        return images;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getCustomerTypeId() {
        return customerTypeId;
    }

    public String getComplainTypeId() {
        return complainTypeId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getComplainType() {
        return complainType;
    }

    public String getStreet() {
        return street;
    }

    public String getLocality() {
        return locality;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getEmpName() {
        return employeeName;
    }

    public String getEmpMobile() {
        return employeeMobile;
    }

    /**
     * Returns the complaint id.
     */
    public String getCompId() {
        return complainId;
    }

    /**
     * Returns the reason field under another name.
     */
    public String getComplain() {
        return reason;
    }

    public String getWorkStatus() {
        return status;
    }

    /**
     * Returns workingHour unchanged, in whatever format it was received.
     */
    public String getWorkDuration() {
        return workingHour;
    }
}
