package com.peltabex.office_attendance.model_classes;

/**
 * A filter choice (a locality or a customer category); flag is "1" when it is ticked.
 */
public class CustomerItem {
    String name;
    String id;
    String flag;

    public CustomerItem(String name, String id, String flag) {
        this.name = name;
        this.id = id;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getFlag() {
        return flag;
    }

    public String getSelected() {
        return flag;
    }

    public String getCheckedFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
