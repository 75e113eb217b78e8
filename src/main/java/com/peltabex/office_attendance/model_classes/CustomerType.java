/*
 * Holds a customer type's id and name; only the id has a getter.
 */
package com.peltabex.office_attendance.model_classes;

public class CustomerType {
    String id;
    String name;

    public CustomerType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
