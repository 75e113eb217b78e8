/*
 * Holds one order's status row as five strings set once in the constructor and read back through
 * getters. There are no setters, so an instance does not change after it is built, and the dates
 * stay as the text given, with no parsing.
 */
package com.peltabex.office_attendance.model_classes;

public class OrderStatusItem {
    String orderId;
    String orderDate;
    String orderStatus;
    String cartDate;
    String dispatchDate;

    public OrderStatusItem(String orderId, String orderDate, String orderStatus, String cartDate, String dispatchDate) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.orderStatus = orderStatus;
        this.cartDate = cartDate;
        this.dispatchDate = dispatchDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getCartDate() {
        return cartDate;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }
}
