/*
 * Wraps a single string, set at construction and returned unchanged by getValue.
 */
package com.peltabex.office_attendance.model_classes;

public class ValueHolder {
    String value;

    public ValueHolder( String value) {

        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
