/*
 * Keeps one title and position in static fields shared by every instance; setActive overwrites
 * both.
 */
package com.peltabex.office_attendance.model_classes;

public class ActiveTitleHolder {
    public static String activeTitle;
    public static int activePosition;

    public void setActive(String title_, int position_) {
        activeTitle = title_;
        activePosition = position_;
    }
}
