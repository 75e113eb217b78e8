/*
 * Shows a list of dispatch orders in a RecyclerView, one row per order, with a serial number,
 * customer details, reformatted order and dispatch dates and a pending icon. onCreateViewHolder
 * inflates each row and the holder caches its views, then onBindViewHolder fills them from the
 * list entry at that position. Tapping a row whose status is "P" opens the CRM tab activity for
 * that customer. Taps on other rows do nothing.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.CRM.CRM_Tab_Activity_For_Employee;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.DispatchOrder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DispatchDateAdapter extends RecyclerView.Adapter<DispatchDateAdapter.DispatchViewHolder> {



    /**
     * The caller's list object itself is kept, so later changes to it show here once the adapter
     * is notified.
     */
    private List<DispatchOrder> items;
    /**
     * Overwritten on every bind and every tap, so it holds whichever entry was touched last.
     */
    DispatchOrder currentItem;

    /**
     * Last position bound. The click listener uses the captured method parameter, not this field.
     */
    int position;

    public Context context;


    public DispatchDateAdapter(Context context, List<DispatchOrder> items) {
        this.items = items;
        this.context = context;
    }
    public class DispatchViewHolder extends RecyclerView.ViewHolder{
        public TextView serialNumber;
        public TextView customerName;
        public TextView customerMobile;
        public TextView orderNumber;
        public TextView orderDate;

        public TextView dispatchDate;
        ImageView statusIcon;
        RelativeLayout rowLayout;


        public DispatchViewHolder(View view) {
            super(view);
            serialNumber = view.findViewById(R.id.txt_sn);
            customerName = view.findViewById(R.id.txt_custname);
            orderNumber = view.findViewById(R.id.txt_order);
            orderDate = view.findViewById(R.id.txt_orderdate);
            dispatchDate = view.findViewById(R.id.txt_dispatchdate);
            statusIcon = view.findViewById(R.id.img_status);
            customerMobile = view.findViewById(R.id.txt_custmobile);
            rowLayout=view.findViewById(R.id.Relative_Img);




        }
    }

    @NonNull
    @Override
    public DispatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_expected_dispatch_date_alert_child_list, parent, false);
        return new DispatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DispatchViewHolder holder, int position) {
        this.position=position;


        Log.e("PosOutside",""+position);
        currentItem = items.get(position);

        // Serial numbers are 1-based, so position 0 shows "1".
        holder.serialNumber.setText(""+(this.position+1));
        holder.customerName.setText(currentItem.getCustName());
        holder.customerMobile.setText(currentItem.getCustMobile());
        holder.orderNumber.setText(currentItem.getOrderNo());
        // Both dates are cleared first because rows are recycled. If parsing below fails, the row
        // shows empty dates rather than another order's dates.
        holder.orderDate.setText("");
        holder.dispatchDate.setText("");



        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat format2=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
            SimpleDateFormat format3=new SimpleDateFormat("dd-MM-yyyy",Locale.US);
            SimpleDateFormat format4=new SimpleDateFormat("yyyy-MM-dd",Locale.US);

            // Reorders a year-first date and time into day-first with the same time. If this parse
            // throws, the dispatch date below is never set and stays empty.
            String createdDate=format2.format(format1.parse(currentItem.getOrderDate().toString()));
            holder.orderDate.setText(createdDate);

            // The text "0" means no dispatch date. Any other value must be a date alone,
            // year-first, with no time part.
            if(currentItem.getDispatchDate().equals("0"))
            {
                holder.dispatchDate.setText("NA");
            }
            else
            {
                createdDate=format3.format(format4.parse(currentItem.getDispatchDate().toString()));
                holder.dispatchDate.setText(createdDate);
            }

        }
        catch (Exception ex)
        {
            // A failure is only printed. The row keeps whatever texts were set before the throw.
            ex.printStackTrace();
        }


        // Visibility is set in both branches because a recycled holder may still show the icon
        // from an earlier "P" row. INVISIBLE keeps the icon's layout space.
        if(currentItem.getStatus().equals("P")) {
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.pending_icon);
        }
        else
            holder.statusIcon.setVisibility(View.INVISIBLE);




        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position here is the value captured when this row was bound. The entry is read
                // again on tap, and the shared field is overwritten.
                Log.e("PosInside",""+position);
                currentItem= items.get(position);
                if(currentItem.getStatus().equals("P")) {

                    // The customer id, name and mobile go to the activity as extras, together with
                    // a fixed back status of "OD".
                    Intent intent = new Intent(context, CRM_Tab_Activity_For_Employee.class);
                    intent.putExtra("Cust_Id", currentItem.getCustId());
                    intent.putExtra("Cust_Name", currentItem.getCustName());
                    intent.putExtra("Cust_Mob", currentItem.getCustMobile());
                    intent.putExtra("Back_Status", "OD");
                    context.startActivity(intent);
                }



            }
        });


    }





    @Override
    public int getItemCount() {
        // The count follows the size of the shared list at each call.
        return items.size();
    }

}
