/*
 * Holds one employee's profile as nineteen strings set by the constructor. Twelve have getters,
 * and only marital status and PAN have setters.
 */
package com.peltabex.office_attendance.model_classes;

public class EmployeeRecord {
    String employeeName;
    String employeeId;
    String department;
    String designation;
    String address;
    String phone;
    String gender;
    String bloodGroup;
    String maritalStatus;
    String nationality;
    String email;
    String pan;
    String photoUrl;
    String religion;
    String country;
    String state;
    String district;
    String city;
    String pinCode;

    /**
     * Parameters run from address to employeeName, nearly the reverse of the field declarations,
     * with department, designation, employeeId and employeeName last. All are strings, so a
     * misordered call compiles and silently stores values in the wrong fields.
     */
    public EmployeeRecord(
            String address_,
            String phone_,
            String gender_,
            String bloodGroup_,
            String maritalStatus_,
            String nationality_,
            String religion_,
            String country_,
            String state_,
            String district_,
            String city_,
            String pinCode_,
            String photoUrl_,
            String pan_,
            String email_,
            String department_,
            String designation_,
            String employeeId_,
            String employeeName_


    ){
        // Each field is assigned exactly once, so the order of these assignments has no effect.
        employeeId=employeeId_;
        employeeName=employeeName_;
        department=department_;
        designation=designation_;
        address=address_;
        phone=phone_;
        gender=gender_;
        bloodGroup=bloodGroup_;
        maritalStatus=maritalStatus_;
        nationality=nationality_;
        religion=religion_;
        country=country_;
        city=city_;
         state=state_;
         district=district_;
         pinCode=pinCode_;
         photoUrl=photoUrl_;
         pan=pan_;
         email=email_;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    /**
     * One of only two mutators; every other value is fixed after construction.
     */
    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getEmployeeName() {
        return employeeName;
    }


    /**
     * PAN may be replaced after construction, independently of the other fields.
     */
    public void setPan(String pan_) {
        pan = pan_;
    }

    public String getDesignation() {
        return designation;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * department, bloodGroup, religion, state, district, city and pinCode have no getter and are
     * readable only from this package.
     */
    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public String getNationality() {
        return nationality;
    }

    public String getCountry() {
        return country;
    }

    public String getMaritalStatus() {
        return  maritalStatus;
    }

    public String getEmail() {
        return  email;
    }

    public String getPan() {
        return pan;
    }
}
