/*
 * Holds three strings set once by the constructor; title and subtitle are read through getters.
 */
package com.peltabex.office_attendance.model_classes;

public class Card {
    String subtitle;
    String detail;
    String title;

    /**
     * Arguments come in title, subtitle, detail order.
     */
    public Card(String title_, String subtitle_, String detail_){
       subtitle=subtitle_;
       detail=detail_;
       title=title_;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
