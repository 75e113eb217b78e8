/*
 * Links an employee id to one route's id and name. Each object holds a single route, so several
 * routes need several objects.
 */
package com.peltabex.office_attendance.model_classes;

public class EmployeeRoute {
    String empId;
    String routeId;
    String routeName;

    public EmployeeRoute(String empId, String routeId, String routeName) {
        this.empId = empId;
        this.routeId = routeId;
        this.routeName = routeName;
    }

    public String getEmpId() {
        return empId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }
}
