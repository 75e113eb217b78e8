/*
 * Holds a company's id and name. getCompanyId and getCompanyName return the same fields as getId
 * and getName.
 */
package com.peltabex.office_attendance.model_classes;

public class Company {
    String id;
    String name;

    public Company(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return id;
    }

    public String getCompanyName() {
        return name;
    }
}
