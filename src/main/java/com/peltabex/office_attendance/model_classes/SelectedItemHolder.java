/*
 * Keeps one label and index in static fields; setSelected overwrites both for all callers.
 */
package com.peltabex.office_attendance.model_classes;

public class SelectedItemHolder {
    public static String selectedLabel;
    public static int selectedIndex;
    public void setSelected(String label_,int position_){
        selectedLabel=label_;
        selectedIndex=position_;
    }
}
