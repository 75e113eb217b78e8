/*
 * Wraps one string, set by the constructor and readable only within this package.
 */
package com.peltabex.office_attendance.model_classes;

public class TextHolder {
String text;
    public TextHolder(String _text){
        text=_text;
    }
}
