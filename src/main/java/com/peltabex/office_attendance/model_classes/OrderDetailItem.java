/*
 * Holds one order row as ten strings, of which only checkStatus can change afterwards.
 * getOrderNumber reads orderId, getOrderStatus reads status and getSelected reads checkStatus.
 * setCheckStatus and setSelected both write checkStatus, so either one updates what getCheckStatus
 * and getSelected return.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * An order in the order report; checkStatus is "1" while it is ticked for approval.
 */
public class OrderDetailItem {
    String orderId;
    String customerId;
    String orderDate;
    String status;
    String dispatchDate;
    String customerName;
    String customerMobile;
    String visitImageUrl;
    String visitDate;
    /**
     * The class comment names "1" as ticked. Any other string, including null, is accepted and
     * stored as given.
     */
    String checkStatus;

    /**
     * visitImageUrl and visitDate come after customerMobile, and checkStatus comes last, giving
     * the row's starting selection.
     */
    public OrderDetailItem(String orderId, String customerId, String orderDate, String status, String dispatchDate, String customerName, String customerMobile, String visitImageUrl, String visitDate, String checkStatus) {
        this.orderId = orderId;
        this.customerId = customerId;
        this.orderDate = orderDate;
        this.status = status;
        this.dispatchDate = dispatchDate;
        this.customerName = customerName;
        this.customerMobile = customerMobile;
        this.visitImageUrl = visitImageUrl;
        this.visitDate = visitDate;
        this.checkStatus = checkStatus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatus() {
        return status;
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

    public String getVisitImageUrl() {
        return visitImageUrl;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getOrderNumber() {
        return orderId;
    }

    public String getOrderStatus() {
        return status;
    }

    public String getSelected() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setSelected(String checkStatus) {
        this.checkStatus = checkStatus;
    }
}
