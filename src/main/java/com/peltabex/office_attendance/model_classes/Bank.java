/*
 * Holds one bank's id, full name and short name, all set once by the constructor and read only
 * through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class Bank {
    String id;
    String name;
    String shortName;

    public Bank(String id, String name, String shortName) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
