/*
 * Binds a list of gift dispatch records to RecyclerView rows, using one row layout with five text
 * fields per record. onCreateViewHolder inflates the row and caches its text views in a holder.
 * onBindViewHolder casts the holder back and passes it to bindItem, which fills the serial number,
 * customer name, mobile, gift detail and a reformatted dispatch date. The record and position last
 * bound are kept in shared fields that each bind overwrites.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.GiftDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GiftDetailAdapter extends RecyclerView.Adapter {
    private List<GiftDetail> items;
    public Context context;

    public GiftDetailAdapter(Context context, List<GiftDetail> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftDetailAdapter.GiftDetailViewHolder flowViewHolder = (GiftDetailAdapter.GiftDetailViewHolder) holder;
        bindItem(flowViewHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows share one layout whatever the view type passed in.
        GiftDetailAdapter.GiftDetailViewHolder businessFlowViewHolder = inflateViewHolder(viewGroup, i);
        return businessFlowViewHolder;
    }

    GiftDetail gift;
    int position;

    public class GiftDetailViewHolder extends RecyclerView.ViewHolder {

        public TextView serialNumberView;
        public TextView customerNameView;
        public TextView giftDetailView;
        public TextView dispatchDateView;
        public TextView customerMobileView;

        public GiftDetailViewHolder(View view) {
            super(view);
            serialNumberView = view.findViewById(R.id.txt_sn);
            customerNameView = view.findViewById(R.id.txt_custname);
            giftDetailView = view.findViewById(R.id.txt_giftdetail);
            dispatchDateView = view.findViewById(R.id.txt_dispatchdate);
            customerMobileView = view.findViewById(R.id.txt_custmobile);
        }
    }

    public GiftDetailViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the row take its layout
        // parameters from the RecyclerView, which adds the view itself later.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.crm_gift_detail_report_child, viewGroup, false);
        GiftDetailAdapter.GiftDetailViewHolder viewHolder = new GiftDetailAdapter.GiftDetailViewHolder(view);
        return viewHolder;
    }

    public void bindItem(GiftDetailAdapter.GiftDetailViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside", "" + position);
        gift = items.get(position);

        // The addition runs before the string join, so position 0 shows "1. " and position 9 shows
        // "10. ".
        holder.serialNumberView.setText(this.position+1 + ". ");
        holder.customerNameView.setText(gift.getCustomerName());
        holder.customerMobileView.setText(gift.getCustomerMobile());
        holder.giftDetailView.setText(gift.getGiftDetail());

        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The stored date text is read as year-month-day with a 24-hour time and rewritten as
            // day-month-year with the same time. Locale.US keeps parsing and digits independent of
            // the device language.
            Date date = sdf.parse(gift.getDispatchDate().toString());

            SimpleDateFormat sdff = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            String strDate = sdff.format(date);

            holder.dispatchDateView.setText(strDate);
        }catch(Exception e){
            e.printStackTrace();
            // A date that does not parse, or a missing one whose toString throws, blanks the
            // field. This stops a reused holder from keeping the previous row's date.
            holder.dispatchDateView.setText("");
        }



    }
}
