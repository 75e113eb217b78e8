/*
 * Holds an employee's id, name, mobile and photo, with the designation kept both as an id and as a
 * name.
 */
package com.peltabex.office_attendance.model_classes;

public class EmployeeItem {
    String empId;
    String name;
    String mobile;
    String designationId;
    String designationName;
    String photo;

    /**
     * The designation id and name are taken as given and never checked against each other. All six
     * parameters are Strings, so the argument order must match.
     */
    public EmployeeItem(String empId, String name, String mobile, String designationId, String designationName, String photo) {
        this.empId = empId;
        this.name = name;
        this.mobile = mobile;
        this.designationId = designationId;
        this.designationName = designationName;
        this.photo = photo;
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

    public String getDesignationId() {
        return designationId;
    }

    public String getDesignationName() {
        return designationName;
    }

    public String getPhoto() {
        return photo;
    }
}
