package com.peltabex.office_attendance.java_classes;

import com.peltabex.office_attendance.model_classes.OfficeEmployee;

import java.util.ArrayList;

/**
 * The employee picked on the search screen, handed to the report screen. The values are kept in
 * static fields, so any instance reads what another one stored; getEmployees() is null until an
 * employee has been picked.
 */
public class EmployeeSelection {
    static ArrayList<OfficeEmployee> employees;
    static int selectedPosition;

    public void select(ArrayList<OfficeEmployee> list, int position) {
        employees = list;
        selectedPosition = position;
    }

    public ArrayList<OfficeEmployee> getEmployees() {
        return employees;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
