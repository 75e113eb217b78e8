/*
 * Holds one day of a report together with the employee it belongs to, so a row can show the day
 * and the person without another lookup. Every value comes from the constructor and is only read
 * afterwards. Times, duration and remark are kept as the text to display.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * One day of an attendance report. The two colours are colour ints, ready for setTextColor and
 * setBackgroundColor.
 */
public class AttendanceDay {
    String date;
    String punchIn;
    String punchOut;
    String duration;
    String remark;
    String abbr;
    String fullForAbbr;
    /**
     * Stored as given and never checked here. A colour int of 0 is fully transparent, so a caller
     * that passes 0 gets invisible text.
     */
    int abbrTextColor;
    /**
     * The same rule applies: 0 gives a transparent background.
     */
    int backgroundColor;
    /**
     * The employee fields repeat on every day of the same report.
     */
    String empId;
    String employeeName;
    String mobile;
    String profilePic;

    public AttendanceDay(String date, String punchIn, String punchOut, String duration, String remark, String abbr, String fullForAbbr, int abbrTextColor, int backgroundColor, String empId, String employeeName, String mobile, String profilePic) {
        this.date = date;
        this.punchIn = punchIn;
        this.punchOut = punchOut;
        this.duration = duration;
        this.remark = remark;
        this.abbr = abbr;
        this.fullForAbbr = fullForAbbr;
        this.abbrTextColor = abbrTextColor;
        this.backgroundColor = backgroundColor;
        this.empId = empId;
        this.employeeName = employeeName;
        this.mobile = mobile;
        this.profilePic = profilePic;
    }

    public String getDate() {
        return date;
    }

    public String getPunchIn() {
        return punchIn;
    }

    public String getPunchOut() {
        return punchOut;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemark() {
        return remark;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getFullForAbbr() {
        return fullForAbbr;
    }

    public int getAbbrTextColor() {
        return abbrTextColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
