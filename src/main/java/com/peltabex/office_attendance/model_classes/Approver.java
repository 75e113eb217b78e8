package com.peltabex.office_attendance.model_classes;

public class Approver {
    String id;
    String name;
    String code;

    public Approver(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /** Shown in the approver list; LeaveRequest reads the part after the "-" back as the code. */
    public String getDisplayName() {
        return name + "-" + code;
    }
}
