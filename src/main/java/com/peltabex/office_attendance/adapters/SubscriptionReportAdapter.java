/*
 * Fills a RecyclerView with SubscriptionPayment records, one row each. A row shows a serial
 * number, plan name, user count, amount, a from/to date range and a status icon. RecyclerView's
 * create and bind callbacks delegate to inflateHolder and bindHolder. The status comes from
 * comparing the plan's end date with the current time, and a shared flag lets only the first
 * unexpired row bound get the active icon. Tapping a row opens a full-screen breakdown dialog that
 * computes basic price × users × months, subtracts an optional percentage discount, adds 18% GST
 * on the remainder and stores these figures in adapter fields.
 */
package com.peltabex.office_attendance.adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.SubscriptionPayment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionReportAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list by reference, and getItemCount and each bind read it directly.
     */
    private List<SubscriptionPayment> plans;
    public Context context;
/**
 * position and selectedPlan are overwritten on every bind, so between binds they hold the last row
 * bound, not the row the user tapped.
 */
int position;
    SubscriptionPayment selectedPlan;
    /**
     * These are written by the row click handler each time a dialog is built.
     */
    String discountPercent = "";
    String couponName = "";
    Double planTotal = 0.0, discountValue = 0.0, gstValue = 0.0;
    /**
     * The flag is set to true the first time an unexpired plan is found and nothing in this class
     * resets it. The order in which rows are bound therefore decides which row counts as running.
     */
    public boolean activeStatusShown=false;

    public SubscriptionReportAdapter(Context context, List<SubscriptionPayment> plans) {
        this.plans = plans;
        this.context = context;
    }

    // "R" for the first plan still running, "P" for later running ones, "E" for expired
      private String getStatusCode(String expiry)
    {
		// Parses the expiry as yyyy-MM-dd in the default locale, which gives midnight at the start
		// of that day, and compares it in milliseconds with now. A plan whose end date is today is
		// therefore already "E" for all of that day.
		long mNow;
		Date mReDate;
        Calendar c = Calendar.getInstance();
        mNow = c.getTime().getTime();

        SimpleDateFormat mReSDF = new SimpleDateFormat("yyyy-MM-dd");
        try {
            mReDate = (Date) mReSDF.parse(expiry);
        } catch (ParseException e) {
            e.printStackTrace();
            mReDate=null;
        }

        long mReDateL = mReDate.getTime();
        if (mReDateL >= mNow) {
            if(activeStatusShown){

                return "P";
            }else{
                activeStatusShown=true;
                return "R";
            }
    } else {
            return  "E";
        }

    }

    /**
     * Inflates one row without attaching it to the parent, because RecyclerView attaches the row
     * itself.
     */
    public ReportViewHolder inflateHolder(ViewGroup parent, int typeView)
 {
        ReportViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.subscription_transaction_report_child, parent, false);
        holder = new ReportViewHolder(view);
        return holder;
    }

    /**
     * Binds one row from plans.get(position). The click listener captures the position parameter,
     * so a tap shows the plan of that row.
     */
    public void bindHolder(final ReportViewHolder holder,final int position)
 {
        this.position=position;
        Log.e("PosOutside",position+"");

        selectedPlan = plans.get(position);
        // The serial number is the 1-based position.
        holder.serialText.setText((this.position + 1) + "");
        holder.planNameText.setText(selectedPlan.getPlanName());
        holder.userCountText.setText(selectedPlan.getUserCount());
        holder.amountText.setText(context.getString(R.string.Rs) + selectedPlan.getAmount());

        // Shows the raw from-date first. If both dates parse, this is replaced with two lines in
        // dd-MM-yyyy form, and if either fails the raw text stays.
        holder.durationText.setText(selectedPlan.getFromDate());
        try {
            String from= new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(selectedPlan.getFromDate().toString()));
            String to= new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(selectedPlan.getToDate().toString()));
            holder.durationText.setText(from + "\n" + to);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

          // Each branch calls getStatusCode again. For the first unexpired row bound, the first
          // call returns "R" and gives the active icon. Later unexpired rows get "P" on the first
          // call and show the pending icon. An expired row returns "E" on all three calls.
          if(getStatusCode(selectedPlan.getToDate()).matches("R")){
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setBackgroundResource(R.drawable.active_icon);
          }else if(getStatusCode(selectedPlan.getToDate()).matches("P")){
              holder.statusImage.setVisibility(View.VISIBLE);
              holder.statusImage.setBackgroundResource(R.drawable.pending_img);
          }
          else if(getStatusCode(selectedPlan.getToDate()).matches("E")){
              holder.statusImage.setVisibility(View.VISIBLE);
              holder.statusImage.setBackgroundResource(R.drawable.expired_icon);
          }
          else{
              holder.statusImage.setVisibility(View.INVISIBLE);
          }

           holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    selectedPlan = plans.get(position);

                    discountPercent = selectedPlan.getDiscountPercent();
                    couponName = selectedPlan.getCouponCode();

                    // Full-screen and not cancelable, so the back key does not close it and only
                    // the OK button does.
                    final Dialog dialog1 = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.subscription_plan_calculation_report_dialog);
                    dialog1.setCancelable(false);
                    LinearLayout couponLinear = (LinearLayout) dialog1.findViewById(R.id.Linear_Coupon_Dialog);
                    TextView planMonths = (TextView) dialog1.findViewById(R.id.txtplan);
                    TextView date_To = (TextView) dialog1.findViewById(R.id.txttodate);
                    TextView date_From = (TextView) dialog1.findViewById(R.id.txtfromdate);
                    final TextView user = (TextView) dialog1.findViewById(R.id.txtuser);
                    final TextView basicPrice = (TextView) dialog1.findViewById(R.id.txtbasicprice);
                    final TextView monthCount = (TextView) dialog1.findViewById(R.id.txtmonthcount);
                    final TextView priceDetail = (TextView) dialog1.findViewById(R.id.txt_subscription_price_detail);
                    final TextView price = (TextView) dialog1.findViewById(R.id.txt_subscription_price);
                    final TextView gstDetail = (TextView) dialog1.findViewById(R.id.gst_details);
                    final TextView gstPrice = (TextView) dialog1.findViewById(R.id.txt_Gst);
                    final TextView couponDetail = (TextView) dialog1.findViewById(R.id.coupon_detail);
                    final TextView couponCode = (TextView) dialog1.findViewById(R.id.txt_coupon);
                    final TextView grandTotal = (TextView) dialog1.findViewById(R.id.txtgrandtotal);
                    final TextView amt_From = (TextView) dialog1.findViewById(R.id.txt_amt);
                    final TextView amt_From_coupon = (TextView) dialog1.findViewById(R.id.txt_coupon_amt);

                    planMonths.setText(selectedPlan.getMonths() + " Month");

                    monthCount.setText(selectedPlan.getMonths());

                    try {
                        String from= new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(selectedPlan.getFromDate().toString()));
                        date_From.setText(from);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        String to= new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(selectedPlan.getToDate().toString()));
                        date_To.setText(to);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Despite its name, userCount holds basic price × users, for example 100 × 5 =
                    // 500. With 12 months, planTotal becomes 500 × 12 = 6000.
                    double userCount = Double.parseDouble(selectedPlan.getBasicPrice()) * Integer.parseInt(selectedPlan.getUserCount());
                    planTotal = userCount * Integer.parseInt(selectedPlan.getMonths());

                    user.setText(selectedPlan.getUserCount());
                    basicPrice.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", Double.parseDouble(selectedPlan.getBasicPrice())));
                    priceDetail.setText(selectedPlan.getUserCount()+" X "+String.format("%.2f", Double.parseDouble(selectedPlan.getBasicPrice()))+" X "+selectedPlan.getMonths());
                    price.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", planTotal));

                    // A non-empty discount percent shows the coupon row, and an empty one hides it
                    // and clears its texts.
                    if (discountPercent.length() > 0) {
                        couponCode.setText(couponName);
                        couponDetail.setText(discountPercent+"% of "+planTotal);
                        // With planTotal 6000 and a 10% discount, the discount is 600, GST is 18%
                        // of 5400 = 972, and the grand total is 6000 + 972 − 600 = 6372.
                        discountValue = (planTotal) * Double.parseDouble(discountPercent) / 100;
                        amt_From_coupon.setText("-"+context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", discountValue));
                        gstValue = (planTotal - discountValue) * 18 / 100;
                        gstDetail.setText("18% GST Of " + String.format("%.2f",(planTotal  - discountValue)));
                        gstPrice.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstValue));
                        grandTotal.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", (planTotal + gstValue - discountValue)));
                        couponLinear.setVisibility(View.VISIBLE);
                    } else {
                        couponCode.setText("");
                        couponDetail.setText("");
                        amt_From_coupon.setText("");
                        // With no discount, a planTotal of 6000 gives 1080 GST and a grand total
                        // of 7080.
                        gstValue = (planTotal) * 18 / 100;
                        gstDetail.setText("18% GST Of " + String.format("%.2f", planTotal));
                        gstPrice.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", gstValue));
                        grandTotal.setText(context.getResources().getString(R.string.rupee_sign) + " " + String.format("%.2f", (planTotal + gstValue)));
                        couponLinear.setVisibility(View.GONE);
                    }

                    Button button = (Button) dialog1.findViewById(R.id.buttonOk);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.cancel();
                        }
                    });

                    dialog1.show();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });

    }
    @Override
    public int getItemCount() {
        return plans.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateHolder, which only creates
        // ReportViewHolder instances.
        ReportViewHolder viewHolder = (ReportViewHolder) holder;
        bindHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        return inflateHolder(parent, typeView);
    }


    /**
     * Looks up the row's views once when a row is inflated, so each bind only has to set their
     * contents.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder
 {
        public TextView serialText, planNameText, durationText, userCountText, amountText;
        ImageView statusImage;
        LinearLayout mainLayout;

        public ReportViewHolder(View itemView)
        {
            super(itemView);
            serialText = (TextView) itemView.findViewById(R.id.txt_sn);
            planNameText = (TextView) itemView.findViewById(R.id.txt_plan_name);
            durationText = (TextView) itemView.findViewById(R.id.txt_duration);
            userCountText = (TextView) itemView.findViewById(R.id.txt_noofuser);
            amountText = (TextView) itemView.findViewById(R.id.txt_amount);
            statusImage = (ImageView) itemView.findViewById(R.id.img_status);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.Linear_Main);
        }
    }
}
