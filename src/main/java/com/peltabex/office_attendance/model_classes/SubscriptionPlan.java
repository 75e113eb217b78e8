/*
 * Holds a bought period that has not started as strings fixed at construction: its start and end
 * dates, months, user count and subscription id. Getters return the dates, months and users.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * A bought subscription period that has not started yet.
 */
public class SubscriptionPlan {
    String fromDate;
    String toDate;
    /**
     * Months and users are text, and they are not checked against the span between the two dates.
     */
    String months;
    String users;
    String subscriptionId;

    public SubscriptionPlan(String fromDate, String toDate, String months, String users, String subscriptionId) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.months = months;
        this.users = users;
        this.subscriptionId = subscriptionId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getMonths() {
        return months;
    }

    public String getUsers() {
        return users;
    }
}
