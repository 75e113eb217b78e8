/*
 * Holds one order's number, customer id, name and mobile, order date, status and dispatch date.
 * All are text fixed in the constructor.
 */
package com.peltabex.office_attendance.model_classes;

public class DispatchOrder {
    String orderNo;
    String custId;
    String orderDate;
    String status;
    String dispatchDate;
    String custName;
    String custMobile;

    /**
     * Seven String parameters, with the customer name and mobile coming last, after the dates. A
     * wrong order still compiles.
     */
    public DispatchOrder(String orderNo, String custId, String orderDate, String status, String dispatchDate, String custName, String custMobile) {
        this.orderNo = orderNo;
        this.custId = custId;
        this.orderDate = orderDate;
        this.status = status;
        this.dispatchDate = dispatchDate;
        this.custName = custName;
        this.custMobile = custMobile;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCustId() {
        return custId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returned as received; nothing here compares it with the order date or ties it to the status.
     */
    public String getDispatchDate() {
        return dispatchDate;
    }

    public String getCustName() {
        return custName;
    }

    public String getCustMobile() {
        return custMobile;
    }
}
