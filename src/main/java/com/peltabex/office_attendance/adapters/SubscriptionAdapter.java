/*
 * Lists subscription plans in a RecyclerView, each row showing a date range, a month count and a
 * number of subscribed users from a SubscriptionPlan. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindItem. getItemViewType returns the position, so each row has its own
 * view type and a holder is reused only at that same position.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.SubscriptionPlan;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.PlanViewHolder> {
    private List<SubscriptionPlan> items;
    public Context context;
    SubscriptionPlan cult;


    // Provide a suitable constructor (depends on the kind of dataset)
    public SubscriptionAdapter(Context context, List<SubscriptionPlan> items) {
        this.items = items;
        this.context = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class PlanViewHolder extends RecyclerView.ViewHolder {
        public TextView durationText , monthText ,userText;
        LinearLayout mainLayout;

        public PlanViewHolder(View itemView) {
            super(itemView);
            monthText = (TextView) itemView.findViewById(R.id.txt_month);
            userText = (TextView) itemView.findViewById(R.id.txt_user);
            durationText = (TextView) itemView.findViewById(R.id.txt_duration);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.Linear_Main);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PlanViewHolder createHolder(ViewGroup parent, int viewType) {
        PlanViewHolder viewHolder;
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_pending_plan_child, parent, false);
        viewHolder = new PlanViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PlanViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    int position ;
    /**
     * Stores the position and plan in fields that are overwritten on every bind.
     */
    public void bindItem(PlanViewHolder viewHolder, final int position) {
        this.position = position ;
        Log.e("PosOutside",""+position);
        cult = items.get(position);
        try {
            // Dates go from yyyy-MM-dd to dd-MM-yyyy in Locale.US and the range reads "<from> To
            // <to>"; catching Exception also covers a null date, which makes parse throw.
            String fromDate = new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(cult.getFromDate()));
            String toDate = new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(cult.getToDate()));
            viewHolder.durationText.setText(fromDate+" To "+toDate);
        } catch (Exception e){
            // dates that fail to parse leave the duration unset
        }
        viewHolder.monthText.setText(cult.getMonths());
        // The user count follows a fixed label, e.g. 5 users shows "Subscribed User's-5".
        viewHolder.userText.setText("Subscribed User's-"+cult.getUsers());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
