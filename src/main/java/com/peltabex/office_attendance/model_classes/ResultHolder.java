/*
 * Holds a result string read through getResult; it starts as null.
 */
package com.peltabex.office_attendance.model_classes;

public class ResultHolder {
    String result;
    public String getResult(){
        return result;
    }
}
