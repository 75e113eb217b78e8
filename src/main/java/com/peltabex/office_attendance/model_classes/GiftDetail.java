/*
 * Holds a gift dispatched to a customer: the customer id, name and mobile, the dispatch date, the
 * quantity and the gift description.
 */
package com.peltabex.office_attendance.model_classes;

public class GiftDetail {
    String customerId;
    String customerName;
    String dispatchDate;
    String customerMobile;
    /**
     * customerId and quantity have no getters, so only code in this package can read them.
     */
    String quantity;
    String giftDetail;

    public GiftDetail(String customerId, String customerName, String dispatchDate, String customerMobile, String quantity, String giftDetail) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.dispatchDate = dispatchDate;
        this.customerMobile = customerMobile;
        this.quantity = quantity;
        this.giftDetail = giftDetail;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public String getDispatchDate() {
        return dispatchDate;
    }

    public String getGiftDetail() {
        return giftDetail;
    }
}
