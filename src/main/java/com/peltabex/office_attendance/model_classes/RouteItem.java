package com.peltabex.office_attendance.model_classes;

/**
 * A route assigned to the user for a day.
 */
public class RouteItem {
    String date;
    String route;
    String id;

    public RouteItem(String date, String route, String id) {
        this.date = date;
        this.route = route;
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public String getRoute() {
        return route;
    }

    public String getId() {
        return id;
    }
}
