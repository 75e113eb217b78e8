/*
 * Holds one visit of an employee's day, set by the constructor and read through getters only.
 * Every field is a String, so default Java serialization covers the whole object when it is put
 * into an Intent extra.
 */
package com.peltabex.office_attendance.model_classes;

import java.io.Serializable;

/**
 * One visit of an employee's day track; travels in an Intent extra.
 */
public class AttendanceDetail implements Serializable {
    String srNo;
    String complainerName;
    String complainerAddress;
    String checkInTime;
    String checkOutTime;
    /**
     * Duration text as given; nothing here works it out from the check-in and check-out times.
     */
    String workDuration;
    String workStatus;
    String complainerReason;
    /**
     * Kept apart from workStatus; the two statuses are stored and returned separately.
     */
    String complainStatus;

    public AttendanceDetail(String srNo, String complainerName, String complainerAddress, String checkInTime, String checkOutTime, String workDuration, String workStatus, String complainerReason, String complainStatus) {
        this.srNo = srNo;
        this.complainerName = complainerName;
        this.complainerAddress = complainerAddress;
        this.checkInTime = checkInTime;
        this.checkOutTime = checkOutTime;
        this.workDuration = workDuration;
        this.workStatus = workStatus;
        this.complainerReason = complainerReason;
        this.complainStatus = complainStatus;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getComplainerName() {
        return complainerName;
    }

    public String getComplainerAddress() {
        return complainerAddress;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public String getWorkDuration() {
        return workDuration;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public String getComplainerReason() {
        return complainerReason;
    }

    public String getComplainStatus() {
        return complainStatus;
    }
}
