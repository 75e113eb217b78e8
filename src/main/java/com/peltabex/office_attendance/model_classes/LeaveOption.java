/*
 * Pairs a leave key with its display value; the constructor takes key first.
 */
package com.peltabex.office_attendance.model_classes;

public class LeaveOption {
    String key;
    String value;
    public LeaveOption(String key_,String value_){
        key=key_;
        value=value_;
    }
    public String getValue(){
        return value;
    }
    public String getKey(){
        return key;
    }
}
