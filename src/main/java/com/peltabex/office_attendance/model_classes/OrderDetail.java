/*
 * Holds one order as eight strings set once in the constructor. customerId and status have no
 * getter and are readable only within this package.
 */
package com.peltabex.office_attendance.model_classes;

public class OrderDetail {
    String orderNumber;
    String customerId;
    String orderDate;
    String status;
    String dispatchDate;
    String customerName;
    String customerMobile;
    /**
     * amount is text, so a caller that sums orders must parse it and handle a blank value.
     */
    String amount;

    /**
     * orderDate comes before status and dispatchDate in the argument list, and customerName comes
     * before customerMobile.
     */
    public OrderDetail(String orderNumber, String customerId, String orderDate, String status, String dispatchDate, String customerName, String customerMobile, String amount) {
        this.orderNumber = orderNumber;
        this.customerId = customerId;
        this.orderDate = orderDate;
        this.status = status;
        this.dispatchDate = dispatchDate;
        this.customerName = customerName;
        this.customerMobile = customerMobile;
        this.amount = amount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getAmount() {
        return amount;
    }
}
