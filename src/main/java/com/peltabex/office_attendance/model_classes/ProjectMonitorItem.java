/*
 * Holds one row of project monitoring as strings fixed at construction: an image address, the
 * project and employee names, total hours, working period and status. Getters read each of them
 * back.
 */
package com.peltabex.office_attendance.model_classes;

public class ProjectMonitorItem {
    String imageUrl;
    String projectName;
    String employeeName;
    /**
     * Hours stay text, with no parsing and no unit applied here.
     */
    String totalHours;
    String workingPeriod;
    String status;

    public ProjectMonitorItem(String imageUrl, String projectName, String employeeName, String totalHours, String workingPeriod, String status) {
        this.imageUrl = imageUrl;
        this.projectName = projectName;
        this.employeeName = employeeName;
        this.totalHours = totalHours;
        this.workingPeriod = workingPeriod;
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getTotalHours() {
        return totalHours;
    }

    public String getWorkingPeriod() {
        return workingPeriod;
    }

    public String getStatus() {
        return status;
    }
}
