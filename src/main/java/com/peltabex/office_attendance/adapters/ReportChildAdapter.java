/*
 * Binds OrderDetailItem rows into crm_order_detail_report_child for a RecyclerView and drives the
 * order report screen from them. bindItem writes the serial number, customer, order number and
 * reformatted dates, picks a status icon, and shows an approval checkbox only for status "P".
 * Listeners attached in bindItem toggle each item's check status and sync the static select-all
 * box and action image of CRM_Order_Detail_Report. Other listeners open order details through the
 * hosting activity, start CRM_Tab_Activity_For_Employee, or show a visit dialog. So the context
 * must be a CRM_Order_Detail_Report, and that activity's static views must exist before rows are
 * bound.
 */
package com.peltabex.office_attendance.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.CRM.CRM_Order_Detail_Report;
import com.peltabex.office_attendance.CRM.CRM_Tab_Activity_For_Employee;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.OrderDetailItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ReportChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ReportViewHolder instances.
        ReportChildAdapter.ReportViewHolder viewholder=(ReportChildAdapter.ReportViewHolder)holder;
        bindItem(viewholder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ReportChildAdapter.ReportViewHolder mainGroup = inflateViewHolder(parent, viewType);
        return mainGroup;
    }


    /**
     * Holds the ImageView of the most recently opened visit dialog; it is reassigned each time a
     * "V" row's image is tapped.
     */
    ImageView statusImage;
    private List<OrderDetailItem> items;
    public Context context;
    /**
     * currentItem and position are shared by all rows. bindItem and every click handler overwrite
     * them, so they describe the last row bound or clicked, not a particular holder.
     */
    OrderDetailItem currentItem;
    int position;
    public ReportChildAdapter(Context context, List<OrderDetailItem> items) {
        this.items=items;
        this.context = context;
    }


    public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_order_detail_report_child, parent,false);
        ReportViewHolder mainGroup = new ReportViewHolder(v);

        return mainGroup;
    }

    //Set Data here
    public void bindItem(ReportViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside",position+"");
        currentItem=items.get(position);
        // Positions are zero-based, so the first row reads "1. ".
        holder.serialNumber.setText((this.position+1)+". ");
        holder.customerName.setText(currentItem.getCustomerName());
        holder.customerMobile.setText(currentItem.getCustomerMobile());
        holder.orderNumber.setText(currentItem.getOrderNumber());


        try {
            // "NA" is shown as-is. Any other value must parse as yyyy-MM-dd HH:mm:ss and is shown
            // day-first with the time unchanged. A parse failure or a null date is only logged,
            // and the text is not set.
            if(currentItem.getDispatchDate().equals("NA")){
                holder.dispatchDate.setText("NA");
            }else {
                String originalFormat = "yyyy-MM-dd HH:mm:ss";
                String targetFormat = "dd-MM-yyyy HH:mm:ss";
                @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormatter = new SimpleDateFormat(originalFormat, Locale.US);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormatter = new SimpleDateFormat(targetFormat, Locale.US);
                holder.dispatchDate.setText(targetFormatter.format(originalFormatter.parse(currentItem.getDispatchDate().toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // Same conversion as the dispatch date, applied to the order date in its own try block
            // so one bad date does not stop the other from being shown.
            if(currentItem.getOrderDate().equals("NA")){
                holder.orderDate.setText("NA");
            }else {
                String originalFormat2 = "yyyy-MM-dd HH:mm:ss";
                String targetFormat2 = "dd-MM-yyyy HH:mm:ss";
                @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormatter2 = new SimpleDateFormat(originalFormat2, Locale.US);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormatter2 = new SimpleDateFormat(targetFormat2, Locale.US);
                holder.orderDate.setText(targetFormatter2.format(originalFormatter2.parse(currentItem.getOrderDate().toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Each status string maps to one icon drawable. Only "P" rows show the checkbox, checked
        // when the check status is "1". Other known statuses use INVISIBLE, which keeps the
        // checkbox's space in the row. An unrecognised status hides the icon too.
        if(currentItem.getStatus().equals("P")){
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.approveCheck.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.pending_icon);
            if(currentItem.getCheckStatus().equals("1")){
                holder.approveCheck.setChecked(true);
            }else {
                holder.approveCheck.setChecked(false);
            }
        }else if(currentItem.getStatus().equals("D")){
            holder.approveCheck.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.fill_circle_green);
        }else if(currentItem.getStatus().equals("V")){
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.visit_image);
            holder.approveCheck.setVisibility(View.INVISIBLE);
        }else if(currentItem.getStatus().equals("H")){
            holder.approveCheck.setVisibility(View.INVISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setBackgroundResource(R.drawable.partial_delivered);

        }else {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.approveCheck.setVisibility(View.INVISIBLE);
        }

        // The listener captures the bind-time position parameter and holder, and reloads the item
        // from the list on each click.
        holder.approveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentItem=items.get(position);
                // A CheckBox toggles itself before onClick runs, and the code then sets it
                // explicitly from the model, flipping "0" to "1" and back. Any other check status
                // leaves the model unchanged and the box in the state the click gave it.
                if(currentItem.getCheckStatus().equals("0")){
                    holder.approveCheck.setChecked(true);
                    currentItem.setCheckStatus("1");
                }else if(currentItem.getCheckStatus().equals("1")){
                    holder.approveCheck.setChecked(false);
                    currentItem.setCheckStatus("0");
                }
                // Sync the report's select-all box and image with the check state of pending items
                int i=1;
                // i starts at 1 and drops to 0 if any "P" item has check status "0"; check rises
                // to 1 if any "P" item has "1". With "P" items at "1", "0", "1", i ends 0 and
                // check 1, so select-all clears and the action image shows. With no "P" items, i
                // stays 1 and check 0, so select-all is checked and the image is hidden.
                int check=0;
                for(int j=0;j<items.size();j++){
                    if(items.get(j).getStatus().equals("P")){
                        if(items.get(j).getCheckStatus().equals("0")){
                            i=0;

                        }
                        if(items.get(j).getCheckStatus().equals("1")){
                            check=1;
                        }
                    }

                }
                if(i==1){
                    CRM_Order_Detail_Report.selectAllCheckBox.setChecked(true);
                }else if(i==0){
                    CRM_Order_Detail_Report.selectAllCheckBox.setChecked(false);
                }

                if(check==0){
                    CRM_Order_Detail_Report.selectedActionImage.setVisibility(View.GONE);

                }else if(check==1){
                    CRM_Order_Detail_Report.selectedActionImage.setVisibility(View.VISIBLE);

                }
            }
        });
//        Order/Dispatch Report Click
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with status "V" do nothing on a main-layout tap. Every other status asks
                // the hosting activity to show details for the order number; that cast throws
                // ClassCastException unless context is a CRM_Order_Detail_Report.
                currentItem=items.get(position);
                if(!currentItem.getStatus().equals("V")){
                    ((CRM_Order_Detail_Report)context).showOrderDetail(currentItem.getOrderNumber());
                }


            }
        });
//        Order/Dispatch Report Image Click
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("PosInside",position+"");
                currentItem=items.get(position);
                // "P" and "H" rows start CRM_Tab_Activity_For_Employee with the same customer
                // extras and Back_Status "OD". "V" rows open the visit dialog, and any other
                // status ignores the tap.
                if(currentItem.getStatus().equals("P")){
                    Intent oIntent=new Intent(context, CRM_Tab_Activity_For_Employee.class);
                    oIntent.putExtra("Cust_Id", currentItem.getCustomerId());
                    oIntent.putExtra("Cust_Name", currentItem.getCustomerName());
                    oIntent.putExtra("Cust_Mob", currentItem.getCustomerMobile());
                    oIntent.putExtra("Back_Status","OD");
                    context.startActivity(oIntent);

                }else if(currentItem.getStatus().equals("H")){
                    Intent oIntent=new Intent(context, CRM_Tab_Activity_For_Employee.class);
                    oIntent.putExtra("Cust_Id", currentItem.getCustomerId());
                    oIntent.putExtra("Cust_Name", currentItem.getCustomerName());
                    oIntent.putExtra("Cust_Mob", currentItem.getCustomerMobile());
                    oIntent.putExtra("Back_Status","OD");
                    context.startActivity(oIntent);

                }else if(currentItem.getStatus().equals("V")){
                    try{
                        // Dialog views are looked up after setContentView. The dialog is not
                        // cancelable, so the back key does not close it and only the cancel button
                        // dismisses it.
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.crm_visit_details_order_wise_dialog);
                        dialog.setCancelable(false);
                        TextView tx = dialog.findViewById(R.id. vist_date);
                        Button cancel=dialog.findViewById(R.id.cancel);
                        dialog.setTitle("Visit Details");
                        dialog.show();
                        statusImage = (ImageView) dialog.findViewById(R.id.pic_attend);
                        // An empty URL or the literal text "null" gets the bundled default image.
                        // A null URL throws here, after the dialog is already showing, and the
                        // outer catch only logs it.
                        if (currentItem.getVisitImageUrl().equals("") || currentItem.getVisitImageUrl().equals("null") || currentItem.getVisitImageUrl().length() == 0) {
                            statusImage.setImageResource(R.drawable.default_image);
                        } else {
                            try {
                                // Picasso loads the image asynchronously into statusImage, so this
                                // try only catches errors raised while starting the request.
                                Picasso.get().load(currentItem.getVisitImageUrl()).into(statusImage);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }


                        try {
                            String originalFormat = "yyyy-MM-dd HH:mm:ss";
                            String targetFormat = "dd-MM-yyyy HH:mm:ss";
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormatter = new SimpleDateFormat(originalFormat, Locale.US);
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormatter = new SimpleDateFormat(targetFormat, Locale.US);
                            // The label has no space after the colon. If the visit date is null or
                            // not in yyyy-MM-dd HH:mm:ss form, the text is cleared instead.
                            tx.setText("Visit Date:" + targetFormatter.format(originalFormatter.parse(currentItem.getVisitDate().toString())));
                        } catch (Exception e) {
                            tx.setText("");
                            e.printStackTrace();
                        }

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();


                            }
                        });


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        });
        // Runs on every bind and only ever makes the action image visible, when some "P" item has
        // check status "1". Hiding it is left to the checkbox handler.
        for(int j=0;j<items.size();j++){
            if(items.get(j).getStatus().equals("P")){
                if(items.get(j).getCheckStatus().equals("1")){
                    CRM_Order_Detail_Report.selectedActionImage.setVisibility(View.VISIBLE);
                }
            }

        }


    }


    /**
     * Looks up the row's views once per holder, so bindItem only sets values and listeners.
     */
    public class ReportViewHolder  extends RecyclerView.ViewHolder {

        public TextView serialNumber,customerName,orderNumber,orderDate,dispatchDate,customerMobile;
        ImageView statusIcon;
        RelativeLayout imageLayout;
        LinearLayout mainLayout;
        CheckBox approveCheck;



        public ReportViewHolder(View itemView) {
            super(itemView);

            this.serialNumber = (TextView) itemView.findViewById(R.id.txt_sn);
            this.customerName = (TextView) itemView.findViewById(R.id.txt_custname);
            this.orderNumber = (TextView) itemView.findViewById(R.id.txt_order);
            this.orderDate = (TextView) itemView.findViewById(R.id.txt_orderdate);
            this.dispatchDate = (TextView) itemView.findViewById(R.id.txt_dispatchdate);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
            this.customerMobile = (TextView) itemView.findViewById(R.id.txt_custmobile);
            this.approveCheck = (CheckBox) itemView.findViewById(R.id.checkBox);
            this.imageLayout=itemView.findViewById(R.id.Relative_Img);
            this.mainLayout=itemView.findViewById(R.id.Main_Layout);



        }

    }
}
