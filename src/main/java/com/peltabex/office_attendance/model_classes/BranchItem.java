/*
 * Holds an office's id, name and TKC id. The id has two getters, and the display text joins the
 * name and the TKC id.
 */
package com.peltabex.office_attendance.model_classes;

public class BranchItem {
    String officeId;
    String name;
    String tkcId;

    public BranchItem(String officeId, String name, String tkcId) {
        this.officeId = officeId;
        this.name = name;
        this.tkcId = tkcId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getOfficeId, for callers that expect a getId method.
     */
    public String getId() {
        return officeId;
    }

    /** The office name and its TKC id; callers match the part before the "~". */
    public String getDisplayName() {
        return name + "~" + tkcId;
    }

    /**
     * Delegates so that both display getters always agree. For example, name "Main" with tkcId
     * "T1" gives "Main~T1", and a null tkcId gives "Main~null".
     */
    public String getDisplayText() {
        return getDisplayName();
    }
}
