/*
 * Prices the extra users added to a subscription, lets the user apply an offer coupon and starts
 * the payment for the result. onCreate reads the employee, office and tkc ids from the local
 * user_detail table. It reads the plan price, end date and user count from static fields of
 * Subscription_Plan_Update_User_Count. It then prices the days left at a thirtieth of the monthly
 * price per day, multiplies by the user count, adds 18% GST and stores the sum in totalAmount.
 * applyCoupon may lower totalAmount, and the buy button sends it to PaytmPayment. updatePlan posts
 * a payment result and the same totalAmount to the server, then shows a dialog based on the reply.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.OfferItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Subscription_Plan_Calculation_For_Update_User_Count extends AppCompatActivity {

    /**
     * Breakdown views filled once in onCreate; only totalPayableText is rewritten later, by
     * applyCoupon.
     */
    TextView subscriptionDaysText, numberOfUsersText, totalDayAmountText, dayWiseCalText, basicPlanPriceText, fromDateText, toDateText, subscriptionAmountText, gstText, totalPayableText, offerListText, companyText, subCalText, gstCalText;
    EditText gstNoEdit;

    RecyclerView offerRecyclerView;
    ArrayList<OfferItem> offers = new ArrayList<>();
    /**
     * Static, so the last computed amount before GST stays readable from other classes after this
     * screen closes.
     */
    public static Double subscriptionAmount = 0.0;
    Double discountAmount = 0.0;
    /**
     * Amount to pay, GST included. It is set in onCreate, reset by the coupon click handler and
     * lowered by applyCoupon. The buy click and updatePlan's request parameters read its value at
     * that moment.
     */
    Double totalAmount = 0.0;
    /**
     * 18% of subscriptionAmount; the coupon click handler adds it back when it resets totalAmount.
     */
    Double gstAmount = 0.0;
    String empId = "";
    String officeId = "";
    String tkcId = "";
    String planKey = "";
    String invoiceNote = "";
    String couponCode = "";
    /**
     * Parsed from the quantity text of Subscription_Plan_Update_User_Count; stays 0 if parsing
     * fails, which makes the buy button refuse to pay.
     */
    int numberOfUsers = 0;
    /**
     * Price of one user for the remaining days, before GST; static like subscriptionAmount.
     */
    public static Double proratedAmount = 0.0;
    OfferAdapter offerAdapter;
    Button applyButton;
    AttendanceDbHelper dbHelper;
    ProgressBar progressBar;
    CardView buyCard;
    /**
     * Set on each buy click, so every payment attempt gets a new id.
     */
    String orderId = "";
    String mobileNumber = "";
    String customerEmail = "";
    PaytmPayment paymentRequester;
    Toolbar toolbar;


   /**
     *
     * This generate the order id.
     */
    private String generateOrderId() {

        // The pattern gives seventeen digits from year down to milliseconds, so the id is tkcId
        // followed by those digits; two calls within the same millisecond would give the same id.
        String orderId = tkcId + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        Log.e("orderids", orderId);
        return orderId;
    }

    /**
     *
     * This function is used for getting the day between from and to date.
     */
    public int daysBetween(String fromString, String toString) {

        // Both strings must be yyyy-MM-dd. Only the date part is parsed, so both values fall at
        // midnight in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date newFromDate = null;
        Date newToDate = null;


        try {
            newFromDate = format.parse(fromString);
            newToDate = format.parse(toString);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Calendar startDate = new GregorianCalendar();
        startDate.setTime(newFromDate);

        Calendar endDate = new GregorianCalendar();
        endDate.setTime(newToDate);
        // The millisecond gap is divided by a day's length and cast to int, which drops any
        // fraction. A gap of 2.5 days gives 2. The result is negative when toString is before
        // fromString, and a one-hour daylight-saving shift can make a 10-day gap count as 9.
        return (int) ((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000.f);
    }


    /**
     *
     * this function will show an internet error
     */
    void showInternetError() {

        try {
            // The dialog is not cancelable, so the only way out is the OK button, which closes it
            // and leaves the screen.
            final Dialog alertDialog = new Dialog(this);
            alertDialog.setContentView(R.layout.dialog_free_plan_expired);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.setCancelable(false);

            TextView msgTxt = alertDialog.findViewById(R.id.txt_msg);
            Button btnOk = alertDialog.findViewById(R.id.buttonOk);
            msgTxt.setText("Internet Not Available");
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    onBackPressed();
                }
            });

            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *
     * This function is used for updating the plan detail with the transaction result.
     */
    void updatePlan(final String STATUS,
                    final String WALLET,
                    final String ORDERID,
                    final String TXNID,
                    final String TXNDATE,
                    final String TXNAMOUNT,
                    final String RESPMSG,
                    final String RESPCODE,
                    final String PAYMENTMODE,
                    final String BANKTXNID,
                    final String CURRENCY,
                    final String GATEWAYNAME) {

        try {

            // Not cancelable, so the user cannot act on the screen until the request succeeds or
            // fails; both listeners dismiss it first.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.updateSubscriptionPlanForUserCountUpdateDetailUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    progressDialog.dismiss();
                    Log.e("RessUser", response);
                    try {
                        // The reply must be JSON with "status" and "msg"; if either is missing,
                        // the exception is caught and no dialog appears.
                        JSONObject jsonObject = new JSONObject(response);
                        Dialog alertDialog;
                        // Three outcomes: "true" shows a smiley and restarts at CheckPermission;
                        // "true_1" shows a sad face and only goes back; any other status shows a
                        // sad face and also restarts.
                        if (jsonObject.getString("status").equals("true")) {

                            alertDialog = new Dialog(Subscription_Plan_Calculation_For_Update_User_Count.this);
                            alertDialog.setContentView(R.layout.dialog_subscription_message);
                            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            alertDialog.setCancelable(false);

                            TextView msgTxt = alertDialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = alertDialog.findViewById(R.id.txt_title);
                            ImageView imageView = alertDialog.findViewById(R.id.image);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.smiley_img);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(jsonObject.getString("msg"));
                            Button btnOk = alertDialog.findViewById(R.id.buttonOk);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // finishAffinity closes this activity and the ones below it in
                                    // the task, so CheckPermission starts as the only screen and
                                    // back cannot return to the payment.
                                    finishAffinity();
                                    Intent intent = new Intent(Subscription_Plan_Calculation_For_Update_User_Count.this, CheckPermission.class);
                                    startActivity(intent);
                                }
                            });

                        } else if (jsonObject.getString("status").equals("true_1")) {
                            alertDialog = new Dialog(Subscription_Plan_Calculation_For_Update_User_Count.this);
                            alertDialog.setContentView(R.layout.dialog_subscription_message);
                            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            alertDialog.setCancelable(false);

                            TextView msgTxt = alertDialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = alertDialog.findViewById(R.id.txt_title);
                            ImageView imageView = alertDialog.findViewById(R.id.image);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.sad_emoji);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(jsonObject.getString("msg"));
                            Button btnOk = alertDialog.findViewById(R.id.buttonOk);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Only this branch keeps the earlier screens, so the user
                                    // returns to the previous page.
                                    onBackPressed();
                                }
                            });
                        } else {

                            alertDialog = new Dialog(Subscription_Plan_Calculation_For_Update_User_Count.this);
                            alertDialog.setContentView(R.layout.dialog_subscription_message);
                            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            alertDialog.setCancelable(false);

                            TextView msgTxt = alertDialog.findViewById(R.id.txt_msg);
                            TextView titleTxt = alertDialog.findViewById(R.id.txt_title);
                            ImageView imageView = alertDialog.findViewById(R.id.image);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.sad_emoji);
                            titleTxt.setText("MESSAGE");
                            msgTxt.setText(jsonObject.getString("msg"));
                            Button btnOk = alertDialog.findViewById(R.id.buttonOk);
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    finishAffinity();
                                    Intent intent = new Intent(Subscription_Plan_Calculation_For_Update_User_Count.this, CheckPermission.class);
                                    startActivity(intent);
                                }
                            });
                        }

                        // Shown once for whichever branch built the dialog.
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                    // On a network or server error, the progress dialog closes and only a toast
                    // appears; the plan is not retried from here.
                    progressDialog.dismiss();
                    Log.e("RessUser", "Error");
                    Toast.makeText(Subscription_Plan_Calculation_For_Update_User_Count.this, "Plan Updation Failed. Please Try Again...", Toast.LENGTH_SHORT).show();
                }
            }

            ) {
                @Override
                protected Map<String, String> getParams() {

                    final Map<String, String> params = new HashMap<String, String>();

                    params.put("tkc_id", tkcId);
                    params.put("plan_id", Subscription_Plan_Update_User_Count.subId);
                    // Sends totalAmount as it is when Volley builds the body, so a coupon applied
                    // earlier is included.
                    params.put("amount", String.valueOf(totalAmount));
                    // The user count comes from the other screen's selectedUserTotal, not from the
                    // numberOfUsers field parsed in onCreate.
                    params.put("number_of_users", String.valueOf(Subscription_Plan_Update_User_Count.selectedUserTotal));
                    params.put("empid", empId);
                    params.put("status", "1");
                    // The upper-case keys pass on the gateway fields exactly as given to
                    // updatePlan, next to the lower-case plan fields.
                    params.put("STATUS", STATUS);
                    params.put("WALLET", WALLET);
                    params.put("ORDERID", ORDERID);
                    params.put("TXNID", TXNID);
                    params.put("TXNDATE", TXNDATE);
                    params.put("TXNAMOUNT", TXNAMOUNT);
                    params.put("RESPMSG", RESPMSG);
                    params.put("RESPCODE", RESPCODE);
                    params.put("PAYMENTMODE", PAYMENTMODE);
                    params.put("BANKTXNID", BANKTXNID);
                    params.put("CURRENCY", CURRENCY);
                    params.put("GATEWAYNAME", GATEWAYNAME);
                    params.put("FLAGS", "2");

                    return params;
                }

            };

            // Waits up to 50 seconds per try before Volley's default retry and backoff apply.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     *
     * This function used for applying the coupon.
     */
    void applyCoupon(String discount, String code) {

        try {

            // An empty or zero discount changes nothing. A value that is not a number throws, the
            // exception is caught, and the total stays the same.
            if (discount.length() > 0 && Double.parseDouble(discount) > 0) {
                Double offerValue = Double.parseDouble(discount);
                // Discount is a percent of the GST-inclusive total: with totalAmount 590 and
                // discount "10", discountAmount is 59 and the payable becomes 531.00.
                discountAmount = totalAmount * offerValue / 100;
                totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " "
                        + String.format("%.2f", (totalAmount - discountAmount)));
                // Lowered after the text is set so both show the same value; the code argument is
                // not used.
                totalAmount -= discountAmount;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_plan_calculation_for_update_user_count);


        applyButton = findViewById(R.id.btn_apply);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Payment");
        paymentRequester = new PaytmPayment(this);


        subscriptionDaysText = findViewById(R.id.txtSubscriptionDays);
        numberOfUsersText = findViewById(R.id.txtNumberUser);
        totalDayAmountText = findViewById(R.id.txtTotalDayAmount);
        dayWiseCalText = findViewById(R.id.txt_sub_cal_day_wise);
        gstNoEdit = findViewById(R.id.edit_gst_no);
        subCalText = findViewById(R.id.txt_sub_cal);
        companyText = findViewById(R.id.txt_company);
        basicPlanPriceText = findViewById(R.id.txtBasicPlanPrice);
        fromDateText = findViewById(R.id.txtFromDate);
        toDateText = findViewById(R.id.txtToDate);
        subscriptionAmountText = findViewById(R.id.txtSubscriptionAmount);
        gstCalText = findViewById(R.id.txt_gst_cal);
        gstText = findViewById(R.id.txtGst);
        totalPayableText = findViewById(R.id.txtTotalPayableAmount);
        offerListText = findViewById(R.id.txtOfferList);
        progressBar = findViewById(R.id.progress_barWhileProcess);
        buyCard = findViewById(R.id.btnBuy);

        dbHelper = new AttendanceDbHelper(this);
        // Only the first row of user_detail is read; if the table is empty, the ids and mobile
        // number stay empty strings.
        try {
            //Getting the user info.
            Cursor c1 = dbHelper.runQuery("select mobile_number,name,tkcid,emp_id,office_id,main_designation_id,user_id from user_detail");
            if (c1.moveToFirst()) {
                empId = c1.getString(c1.getColumnIndex("emp_id"));
                officeId = c1.getString(c1.getColumnIndex("office_id"));
                tkcId = c1.getString(c1.getColumnIndex("tkcid"));
                mobileNumber = c1.getString(c1.getColumnIndex("mobile_number"));
            }
            // Closed inside the try, so if a column read throws, the cursor is left open.
            c1.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the quantity text is not a whole number, the jump to the catch skips the whole
            // price block, so every amount stays 0 and the views keep their layout text.
            numberOfUsers = Integer.parseInt(Subscription_Plan_Update_User_Count.textViewQtyValue.getText().toString().trim());
            gstNoEdit.setText(Subscription_Plan_Update_User_Count.gst_no);
            companyText.setText("Company-" + Subscription_Plan_Update_User_Count.companyName);
            fromDateText.setText("(" + Subscription_Plan_Update_User_Count.fromDate);
            toDateText.setText(Subscription_Plan_Update_User_Count.toDate + ")");
            basicPlanPriceText.setText(getResources().getString(R.string.rupee_sign) + " " + Subscription_Plan_Update_User_Count.planActualPrice + " Per Month");


            //Getting then number of days between from and to date.
            int days = daysBetween(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), Subscription_Plan_Update_User_Count.toDate);
            if (days == 0) {
                days = 1;
            }

            // Per-day price is the monthly price divided by 30: with a monthly price of 300 and 10
            // days left, proratedAmount is 10 × 10 = 100.
            proratedAmount = ((Double.parseDouble(Subscription_Plan_Update_User_Count.planActualPrice) / 30) * days);
            // Shows the raw per-day double, so 300 gives "10.0X10" and prices that don't divide by
            // 30 show many decimals.
            dayWiseCalText.setText((Double.parseDouble(Subscription_Plan_Update_User_Count.planActualPrice) / 30) + "X" + days);

            // Continuing the example, 5 users give subscriptionAmount 500, GST 90 and totalAmount
            // 590.
            subscriptionAmount = proratedAmount * numberOfUsers;

            subscriptionAmountText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", subscriptionAmount));

            gstAmount = subscriptionAmount * 18 / 100;

            gstText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstAmount));

            gstCalText.setText("18% of " + String.format("%.2f", subscriptionAmount));

            totalPayableText.setText(getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", (subscriptionAmount + gstAmount)));

            // The starting value that the buy button sends unless a coupon changes it.
            totalAmount = subscriptionAmount + gstAmount;

            subCalText.setText("(" + numberOfUsers + "X" + String.format("%.2f", proratedAmount) + ")");

            subscriptionDaysText.setText(days + "");
            numberOfUsersText.setText(numberOfUsers + "");
            // Printed without formatting, unlike the other amounts, so it may show many decimals.
            totalDayAmountText.setText(getResources().getString(R.string.rupee_sign) + " " + proratedAmount);


        } catch (Exception e) {
            e.printStackTrace();
        }

        offerRecyclerView = findViewById(R.id.recyclerViewForOfferList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        offerRecyclerView.setLayoutManager(layoutManager);
        // The list is empty when created and nothing here fills it, so no rows appear unless
        // offers is filled and the adapter is notified.
        offerAdapter = new OfferAdapter(this, offers);
        offerRecyclerView.setAdapter(offerAdapter);

        buyCard.setOnClickListener(new View.OnClickListener() {

            /*
             *This is for checking and buy the computed plan.
             */
            @Override
            public void onClick(View v) {

                try {
                    // Pays only when a user count greater than zero was parsed; otherwise it shows
                    // a toast.
                    if (numberOfUsers > 0) {
                        orderId = generateOrderId();
                        // The email is built from the quantity text on the other screen; the
                        // request gets the fresh orderId and the current totalAmount.
                        customerEmail = "1_" + Subscription_Plan_Update_User_Count.textViewQtyValue.getText().toString().trim() + "@gmail.com";
                        paymentRequester.requestChecksum("3", customerEmail, "", orderId, tkcId, String.valueOf(totalAmount), "", mobileNumber);
                    } else {
                        Toast.makeText(Subscription_Plan_Calculation_For_Update_User_Count.this, "Users not available.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        gstNoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gstNoEdit.setCursorVisible(true);

            }
        });

        // Runs after setup, so the prices are already filled when the no-internet dialog covers
        // them.
        if (!new DeviceStateHelper().isNetworkAvailable()) {
            showInternetError();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {

            // Handles Up like the back key; the result of super is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /*
     * This is a adapter class for view the offer.
     */
    public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

        private ArrayList<OfferItem> offerItems;
        private Context context;
        /**
         * Shared by all rows and overwritten each time a row binds, so it only holds the last
         * bound offer.
         */
        OfferItem selectedOffer;


        public class OfferViewHolder extends RecyclerView.ViewHolder {

            TextView descriptionText, couponCodeText, applyText;


            public OfferViewHolder(View itemView) {
                super(itemView);

                descriptionText = itemView.findViewById(R.id.txtOfferDescription);
                couponCodeText = itemView.findViewById(R.id.txtCoupanCode);
                applyText = itemView.findViewById(R.id.txtApply);


            }
        }

        public OfferAdapter(Context context, ArrayList<OfferItem> items) {
            this.context = context;
            this.offerItems = items;
        }

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_offer_list, parent, false);

            // create ViewHolder

            OfferViewHolder viewHolder = new OfferViewHolder(itemLayoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final OfferViewHolder holder, final int position) {

            try {
                // Sets the row text from the offer at this position; a failure is caught and
                // leaves the row partly bound.
                selectedOffer = offerItems.get(position);


                holder.couponCodeText.setText(selectedOffer.getCouponCode());
                holder.descriptionText.setText(selectedOffer.getDescription());


                /*
                 * This for selecting the coupon for get the offer.
                 */
                holder.applyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        try {

                            String discount = "";
                            String couponCode = "";

                            // Reads the offer again by the saved position, because selectedOffer
                            // may by now belong to a different row.
                            selectedOffer = offerItems.get(position);

                            Double min_amount = 0.0;
                            Double total_amount = 0.0;
                            int min_user = 0;
                            int number_of_user = 0;

                            // Resets the total from ShowSubscriptionPage.totalAmount plus this
                            // screen's GST before any check. So a second coupon tap starts again
                            // from that base and does not stack on the first discount, whatever
                            // onCreate computed.
                            totalAmount = ShowSubscriptionPage.totalAmount + gstAmount;

                            min_user = Integer.parseInt(selectedOffer.getMinUsers().toString().trim());
                            // The user count for the minimum-users check comes from
                            // ShowSubscriptionPage's input, not from numberOfUsers.
                            number_of_user = Integer.parseInt(ShowSubscriptionPage.userCountInput.getText().toString().trim());
                            min_amount = Double.parseDouble(selectedOffer.getMinAmount().toString().trim());
                            total_amount = totalAmount;


                            // A zero minimum means no limit. With min_user 0 and min_amount 500, a
                            // total of 590 passes; with min_user 10 and 5 users it fails with a
                            // toast. A negative minimum matches no case and exits silently.
                            if (min_user == 0 && min_amount == 0) {
                                discount = selectedOffer.getDiscount().toString().trim();
                                couponCode = selectedOffer.getCouponCode().toString().trim();
                            } else if (min_user == 0 && min_amount > 0) {
                                if (total_amount >= min_amount) {
                                    discount = selectedOffer.getDiscount().toString().trim();
                                    couponCode = selectedOffer.getCouponCode().toString().trim();
                                } else {
                                    Toast.makeText(Subscription_Plan_Calculation_For_Update_User_Count.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else if (min_user > 0 && min_amount == 0) {
                                if (number_of_user >= min_user) {
                                    discount = selectedOffer.getDiscount().toString().trim();
                                    couponCode = selectedOffer.getCouponCode().toString().trim();
                                } else {
                                    Toast.makeText(Subscription_Plan_Calculation_For_Update_User_Count.this, "You are unable to select this coupon", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                            } else if (min_user > 0 && min_amount > 0) {
                                if (number_of_user >= min_user && total_amount >= min_amount) {
                                    discount = selectedOffer.getDiscount().toString().trim();
                                    couponCode = selectedOffer.getCouponCode().toString().trim();
                                } else {
                                    Toast.makeText(Subscription_Plan_Calculation_For_Update_User_Count.this, "You are not applicable to select this coupon", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                return;
                            }
                            // Runs only when the offer passes its limits; a parse error in any
                            // limit is logged and stops the tap with nothing applied.
                            applyCoupon(discount, couponCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("MsgError", e.getMessage());
                        }
                    }
                });


            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // Row count follows the offers list passed to the constructor, which the adapter holds
            // by reference.
            return offerItems.size();
        }

    }

}
