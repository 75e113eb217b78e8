/*
 * Binds SampleDetailItem rows into crm_sample_detail_report_child for a RecyclerView. Each row
 * shows a serial number, customer name and mobile, item name with its code, quantity and a
 * reformatted dispatch date. onCreateViewHolder goes through inflateViewHolder to build a
 * SampleViewHolder, and onBindViewHolder casts it back and passes it to bindItem with the
 * position. bindItem also stores that position and item in the shared position and currentItem
 * fields, so they hold the last row bound.
 */
package com.peltabex.office_attendance.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.SampleDetailItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SampleDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SampleViewHolder instances.
        SampleDetailAdapter.SampleViewHolder viewholder=(SampleDetailAdapter.SampleViewHolder)holder;
        bindItem(viewholder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SampleDetailAdapter.SampleViewHolder mainGroup = inflateViewHolder(parent, viewType);
        return mainGroup;
    }


    private List<SampleDetailItem> items;
    public Context context;
    SampleDetailItem currentItem;
    int position;
    public SampleDetailAdapter(Context context, List<SampleDetailItem> items) {
        this.items=items;
        this.context = context;
    }


    public SampleDetailAdapter.SampleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; passing
        // parent still gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_sample_detail_report_child, parent,false);
        SampleDetailAdapter.SampleViewHolder mainGroup = new SampleDetailAdapter.SampleViewHolder(v);

        return mainGroup;
    }

    //Set Data here
    public void bindItem(SampleDetailAdapter.SampleViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside",position+"");
        currentItem=items.get(position);
        // Serial numbers start at one: position 0 shows "1. ".
        holder.serialNumber.setText((this.position+1)+". ");
        holder.customerName.setText(currentItem.getCustomerName());
        holder.customerMobile.setText(currentItem.getCustomerMobile());
        // Name and code are joined with no space, so item "Pen" with code "P1" shows as "Pen(P1)".
        holder.itemName.setText(currentItem.getItemName()+"("+currentItem.getItemCode()+")");
        holder.quantity.setText(currentItem.getQuantity());
        // There is no "NA" check here. Any value that does not parse as yyyy-MM-dd HH:mm:ss,
        // including "NA" or null, is logged and the date text is cleared.
        try {

            String originalFormat = "yyyy-MM-dd HH:mm:ss";
            String targetFormat = "dd-MM-yyyy HH:mm:ss";
            @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormatter = new SimpleDateFormat(originalFormat, Locale.US);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormatter = new SimpleDateFormat(targetFormat, Locale.US);
            // The parsed time is kept and only the field order changes, so a yyyy-MM-dd HH:mm:ss
            // value comes out as dd-MM-yyyy HH:mm:ss. Locale.US keeps the digits ASCII whatever
            // the device locale.
            holder.dispatchDate.setText(targetFormatter.format(originalFormatter.parse(currentItem.getDispatchDate().toString())));

        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the text matters because holders are reused; without it, a row whose date
            // fails would keep the date of the row it last showed.
            holder.dispatchDate.setText("");

        }



    }


    /**
     * Finds the six text views once per holder so each bind only sets text.
     */
    public class SampleViewHolder  extends RecyclerView.ViewHolder {

        public TextView serialNumber,customerName,customerMobile,itemName,quantity,dispatchDate;

        public SampleViewHolder(View itemView) {
            super(itemView);

            this.serialNumber = (TextView) itemView.findViewById(R.id.txt_sn);
            this.customerName = (TextView) itemView.findViewById(R.id.txt_custname);
            this.itemName= (TextView) itemView.findViewById(R.id.txt_itemname);
            this.quantity = (TextView) itemView.findViewById(R.id.txt_qty);
            this.dispatchDate = (TextView) itemView.findViewById(R.id.txt_dispatchdate);
            this.customerMobile = (TextView) itemView.findViewById(R.id.txt_custmobile);

        }

    }
}
