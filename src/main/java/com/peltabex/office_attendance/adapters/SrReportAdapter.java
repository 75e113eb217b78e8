/*
 * Binds OrderDetail rows into crm_order_detail_report_for_sr_level_child for a RecyclerView. Each
 * row shows a serial number, customer name and mobile, order number, amount, and reformatted order
 * and dispatch dates. onCreateViewHolder builds an SrReportViewHolder through inflateViewHolder,
 * and onBindViewHolder casts it back and passes it to bindItem. bindItem records the position and
 * item in the shared position and currentItem fields, so they hold the last row bound.
 */
package com.peltabex.office_attendance.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SrReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SrReportViewHolder instances.
        SrReportAdapter.SrReportViewHolder viewholder=(SrReportAdapter.SrReportViewHolder)holder;
        bindItem(viewholder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SrReportAdapter.SrReportViewHolder mainGroup = inflateViewHolder(parent, viewType);
        return mainGroup;
    }


    private List<OrderDetail> items;
    public Context context;
    OrderDetail currentItem;
    int position;
    public SrReportAdapter(Context context, List<OrderDetail> items) {
        this.items=items;
        this.context = context;
    }


    public SrReportAdapter.SrReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches rows itself; parent is still passed so
        // the row's layout params apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_order_detail_report_for_sr_level_child, parent,false);
        SrReportAdapter.SrReportViewHolder mainGroup = new SrReportAdapter.SrReportViewHolder(v);

        return mainGroup;
    }

    //Set Data here
    public void bindItem(SrReportAdapter.SrReportViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside",position+"");
        currentItem=items.get(position);
        // The serial number is the bare one-based count with no trailing dot, so position 0 shows
        // "1".
        holder.serialNumber.setText(""+(this.position+1));
        holder.customerName.setText(currentItem.getCustomerName());
        holder.customerMobile.setText(currentItem.getCustomerMobile());
        holder.orderNumber.setText(currentItem.getOrderNumber());
        // The amount is the R.string.Rs text followed directly by the raw amount value, with no
        // space between.
        holder.amount.setText(context.getString(R.string.Rs) +currentItem.getAmount());



        // Both dates are cleared first so that a parse failure leaves them blank, rather than
        // showing text from the row this reused holder displayed before.
        holder.orderDate.setText("");
        holder.dispatchDate.setText("");
        // Both dates share one try. If the order date is null or fails to parse, the dispatch date
        // is never reached and stays blank.
        try {
                String originalFormat2 = "yyyy-MM-dd HH:mm:ss";
                String targetFormat2 = "dd-MM-yyyy HH:mm:ss";
                @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormatter2 = new SimpleDateFormat(originalFormat2, Locale.US);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormatter2 = new SimpleDateFormat(targetFormat2, Locale.US);
                holder.orderDate.setText(targetFormatter2.format(originalFormatter2.parse(currentItem.getOrderDate().toString())));

            // A dispatch date of "0" is shown as "NA". Any other value must parse as yyyy-MM-dd
            // HH:mm:ss and is shown as dd-MM-yyyy HH:mm:ss with the same time.
            if(currentItem.getDispatchDate().equals("0")){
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




    }


    /**
     * Looks up the row's views once per holder so each bind only sets their text.
     */
    public class SrReportViewHolder  extends RecyclerView.ViewHolder {

        public TextView serialNumber,customerName,orderNumber,orderDate,dispatchDate,customerMobile,amount;
        ImageView statusImage;

        public SrReportViewHolder(View itemView) {
            super(itemView);

            this.serialNumber = (TextView) itemView.findViewById(R.id.txt_sn);
            this.customerName = (TextView) itemView.findViewById(R.id.txt_custname);
            this.orderNumber = (TextView) itemView.findViewById(R.id.txt_order);
            this.orderDate = (TextView) itemView.findViewById(R.id.txt_orderdate);
            this.dispatchDate = (TextView) itemView.findViewById(R.id.txt_dispatchdate);
            this.statusImage = (ImageView) itemView.findViewById(R.id.img_status);
            this.customerMobile = (TextView) itemView.findViewById(R.id.txt_custmobile);
            this.amount = (TextView) itemView.findViewById(R.id.txt_amt);

        }

    }
}
