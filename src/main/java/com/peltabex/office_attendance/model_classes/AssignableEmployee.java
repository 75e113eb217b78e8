package com.peltabex.office_attendance.model_classes;

/**
 * An employee that can be assigned to a task; status is "1" while selected.
 */
public class AssignableEmployee {
    String photo;
    String empId;
    String name;
    String mobile;
    String status;

    /**
     * An employee known only by id and name.
     */
    public AssignableEmployee(String empId, String name) {
        this.empId = empId;
        this.name = name;
    }

    public AssignableEmployee(String photo, String empId, String name, String mobile, String status) {
        this.photo = photo;
        this.empId = empId;
        this.name = name;
        this.mobile = mobile;
        this.status = status;
    }

    public String getPhoto() {
        return photo;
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

    public String getStatus() {
        return status;
    }

    public String getEmpName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
