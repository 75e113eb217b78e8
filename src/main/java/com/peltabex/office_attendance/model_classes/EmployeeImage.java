package com.peltabex.office_attendance.model_classes;

/**
 * The face cut out of a group photo for one employee.
 */
public class EmployeeImage {
    String empId;
    String imagePath;

    public EmployeeImage(String empId, String imagePath) {
        this.empId = empId;
        this.imagePath = imagePath;
    }

    public String getEmpId() {
        return empId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
