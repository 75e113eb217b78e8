/*
 * Holds one planned town visit as strings set by the constructor and read through getters: the
 * tour id, work date, town name and a visited flag.
 */
package com.peltabex.office_attendance.model_classes;

public class TourPlan {
    String tourId;
    String workDate;
    String townName;
    /**
     * The visited flag is text, so callers compare strings rather than test a boolean.
     */
    String isVisited;

    public TourPlan(String tourId, String workDate, String townName, String isVisited) {
        this.tourId = tourId;
        this.workDate = workDate;
        this.townName = townName;
        this.isVisited = isVisited;
    }

    public String getTourId() {
        return tourId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public String getTownName() {
        return townName;
    }

    public String getIsVisited() {
        return isVisited;
    }
}
