/*
 * Holds one day's travelled distance together with its date and serial number, all as text set by
 * the constructor.
 */
package com.peltabex.office_attendance.model_classes;

public class DailyTrackSummary {
    String travellingDate;
    String totalTravelledDistance;
    String sn;

    /**
     * Takes the date first and sn last. All three parameters are Strings, so a swapped order
     * compiles unnoticed.
     */
    public DailyTrackSummary(String travellingDate, String totalTravelledDistance, String sn) {
        this.travellingDate = travellingDate;
        this.totalTravelledDistance = totalTravelledDistance;
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public String getTravellingDate() {
        return travellingDate;
    }

    public String getTotalTravelledDistance() {
        return totalTravelledDistance;
    }
}
