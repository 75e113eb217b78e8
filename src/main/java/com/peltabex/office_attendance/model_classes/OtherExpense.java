/*
 * Holds one expense entry as five strings: id, amount, description, bill image and name. Each has
 * a getter, and nothing changes after construction.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An expense entered for a day; expenseImage is the bill photo as Base64.
 */
public class OtherExpense {
    String expenseId;
    /**
     * The amount is kept as text, not as a number.
     */
    String expenseMoney;
    String expenseDesc;
    /**
     * Base64 text of a photo can be long, and getExpenseImage returns this same string.
     */
    String expenseImage;
    String expenseName;

    public OtherExpense(String expenseId, String expenseMoney, String expenseDesc, String expenseImage, String expenseName) {
        this.expenseId = expenseId;
        this.expenseMoney = expenseMoney;
        this.expenseDesc = expenseDesc;
        this.expenseImage = expenseImage;
        this.expenseName = expenseName;
    }

    public String getExpenseId() {
        return expenseId;
    }

    public String getExpenseMoney() {
        return expenseMoney;
    }

    public String getExpenseDesc() {
        return expenseDesc;
    }

    public String getExpenseImage() {
        return expenseImage;
    }

    public String getExpenseName() {
        return expenseName;
    }
}
