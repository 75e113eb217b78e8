/*
 * Pairs a string key with a string value; both are package-private and set only by the
 * constructor.
 */
package com.peltabex.office_attendance.model_classes;

public class KeyValuePair
{
    String key;
    String value;
    public KeyValuePair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

}
