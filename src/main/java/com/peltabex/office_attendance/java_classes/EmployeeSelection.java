package com.peltabex.office_attendance.java_classes;

import com.peltabex.office_attendance.model_classes.Employee2;

import java.util.ArrayList;

/**
 * The employee picked on the search screen, handed to the report screen. The values are kept in
 * static fields, so any instance reads what another one stored; getEmployees() is null until an
 * employee has been picked.
 */
public class EmployeeSelection {
    static ArrayList<Employee2> employees;
    static int selectedPosition;

    public void select(ArrayList<Employee2> list, int position) {
        employees = list;
        selectedPosition = position;
    }

    public ArrayList<Employee2> getEmployees() {
        return employees;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
