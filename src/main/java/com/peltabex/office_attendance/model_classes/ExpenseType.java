package com.peltabex.office_attendance.model_classes;

/**
 * An allowance that can be claimed, with its fixed amount.
 */
public class ExpenseType {
    String id;
    String title;
    String money;

    public ExpenseType(String id, String title, String money) {
        this.id = id;
        this.title = title;
        this.money = money;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
