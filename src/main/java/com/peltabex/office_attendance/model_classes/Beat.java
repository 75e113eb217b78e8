package com.peltabex.office_attendance.model_classes;

/**
 * A beat always has an id and a name; the outlet count is optional and is kept as text.
 */
public class Beat {
    String beatId;
    String name;
    String outletCount;

    /**
     * Leaves outletCount null, so getOutletCount returns null for beats built this way.
     */
    public Beat(String beatId, String name) {
        this.beatId = beatId;
        this.name = name;
    }

    public Beat(String beatId, String name, String outletCount) {
        this.beatId = beatId;
        this.name = name;
        this.outletCount = outletCount;
    }

    public String getBeatId() {
        return beatId;
    }

    public String getName() {
        return name;
    }

    public String getOutletCount() {
        return outletCount;
    }
}
