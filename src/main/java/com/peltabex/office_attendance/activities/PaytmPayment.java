package com.peltabex.office_attendance.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Paytm payment service. Paytm is a billing service: this stand-in never contacts
 * anything and answers every payment request as unpaid (payment not completed). Only a test's own
 * call to setPaidForTesting(true) makes it answer paid.
 *
 * The answer goes back to the screen that asked, through the same method the payment result
 * always reaches: Subscription_Plan_Calculation.submitSubscription,
 * Subscription_Plan_Calculation_For_Extra.submitPayment or
 * Subscription_Plan_Calculation_For_Update_User_Count.updatePlan. Those post the result to the
 * server, which decides on the plan.
 */
public class PaytmPayment {

    /** Unpaid unless a test sets it. */
    private static boolean paidForTesting = false;

    public static void setPaidForTesting(boolean paid) {
        paidForTesting = paid;
    }

    Activity activity;

    public PaytmPayment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts a payment of amount for the order. The strings are the callers' in their order: a
     * flag, the customer e-mail, a blank, the order id, the customer id, the amount, a blank and
     * the mobile number.
     */
    public void requestChecksum(String flag, String email, String blank1, final String orderId, String customerId,
                                final String amount, String blank2, String mobile) {
        Log.e("PaytmPayment", "order " + orderId + " amount " + amount + (paidForTesting ? " paid" : " unpaid"));
        final String txnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paidForTesting) {
                    deliver("TXN_SUCCESS", orderId, "T" + orderId, txnDate, amount, "Txn Success", "01");
                } else {
                    deliver("TXN_FAILURE", orderId, "", txnDate, amount, "Payment not completed", "");
                }
            }
        });
    }

    /** Hands the result to the screen that asked, in the order its method takes them. */
    void deliver(String status, String orderId, String txnId, String txnDate, String amount, String message, String code) {
        if (activity instanceof Subscription_Plan_Calculation) {
            ((Subscription_Plan_Calculation) activity).submitSubscription(status, "", orderId, txnId, txnDate, amount,
                    message, code, "", "", "INR", "");
        } else if (activity instanceof Subscription_Plan_Calculation_For_Extra) {
            ((Subscription_Plan_Calculation_For_Extra) activity).submitPayment(status, "", orderId, txnId, txnDate, amount,
                    message, code, "", "", "INR", "");
        } else if (activity instanceof Subscription_Plan_Calculation_For_Update_User_Count) {
            ((Subscription_Plan_Calculation_For_Update_User_Count) activity).updatePlan(status, "", orderId, txnId, txnDate,
                    amount, message, code, "", "", "INR", "");
        }
    }
}
