/*
 * Holds one office as fourteen strings passed once to the constructor and read through getters, so
 * nothing changes them afterward from outside the package. tkcId is the only field without a
 * getter.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A main or branch office with its address and category.
 */
public class Office {
    String ofcName;
    String ofcId;
    String tkcId;
    /**
     * ofcCategory and ofcCategoryName are set independently; the class does not check that the
     * name belongs to the id.
     */
    String ofcCategory;
    /**
     * Coordinates are kept as text and never parsed here, so a caller placing the office on a map
     * must convert them and handle a blank value.
     */
    String ofcLatitude;
    String ofcLongitude;
    String mapAddress;
    String postalAddress;
    String state;
    String cityName;
    /**
     * stateCity is a separate argument, not built from state and cityName, so it can disagree with
     * them.
     */
    String stateCity;
    String ofcCategoryName;
    /**
     * The employee count is text and is not kept in step with any list of employees.
     */
    String countOfEmployee;
    String gstNumber;

    /**
     * Arguments follow field order, with ofcLatitude before ofcLongitude; a swap still compiles.
     */
    public Office(String ofcName, String ofcId, String tkcId, String ofcCategory, String ofcLatitude, String ofcLongitude, String mapAddress, String postalAddress, String state, String cityName, String stateCity, String ofcCategoryName, String countOfEmployee, String gstNumber) {
        this.ofcName = ofcName;
        this.ofcId = ofcId;
        this.tkcId = tkcId;
        this.ofcCategory = ofcCategory;
        this.ofcLatitude = ofcLatitude;
        this.ofcLongitude = ofcLongitude;
        this.mapAddress = mapAddress;
        this.postalAddress = postalAddress;
        this.state = state;
        this.cityName = cityName;
        this.stateCity = stateCity;
        this.ofcCategoryName = ofcCategoryName;
        this.countOfEmployee = countOfEmployee;
        this.gstNumber = gstNumber;
    }

    public String getOfcName() {
        return ofcName;
    }

    public String getOfcId() {
        return ofcId;
    }

    public String getOfcCategory() {
        return ofcCategory;
    }

    public String getOfcLatitude() {
        return ofcLatitude;
    }

    public String getOfcLongitude() {
        return ofcLongitude;
    }

    public String getMapAddress() {
        return mapAddress;
    }

    public String getPostalAddress() {
        return postalAddress;
    }

    public String getState() {
        return state;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateCity() {
        return stateCity;
    }

    public String getOfcCategoryName() {
        return ofcCategoryName;
    }

    public String getCountOfEmployee() {
        return countOfEmployee;
    }

    public String getGstNumber() {
        return gstNumber;
    }
}
