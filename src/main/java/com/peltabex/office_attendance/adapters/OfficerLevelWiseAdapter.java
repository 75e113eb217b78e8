/*
 * Fills crm_officer_level_wise_report_child rows from OfficerLevelItem objects and runs the same
 * tap logic as ChildListAdapter. onCreateViewHolder and onBindViewHolder delegate to inflateHolder
 * and bindHolder, which sets each row's text and attaches a click listener. A designation id of
 * "16" or "216" goes straight to the SR-level order detail screen. Any other id sends a POST with
 * the employee id, year, month and tkc id to ApiUrls.getMyChildDetailsUrl. A non-empty result
 * opens CRM_Officer_Level_Wise_Child_Report for that person; otherwise a toast is shown. A
 * blocking progress dialog covers the wait and is closed by whichever Volley listener fires.
 */
package com.peltabex.office_attendance.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.peltabex.office_attendance.CRM.CRM_Officer_Level_Wise_Child_Report;
import com.peltabex.office_attendance.CRM.CRM_Order_Detail_Report_For_SR_Level;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficerLevelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficerLevelWiseAdapter extends RecyclerView.Adapter<OfficerLevelWiseAdapter.ChildViewHolder> {

    /**
     * These two fields are shared by every row and overwritten on each bind. A tap reads its own
     * row into a local, so the network callbacks below use the row tapped.
     */
    OfficerLevelItem selectedItem;
    /**
     * Index of the row being bound; it only feeds the displayed sequence number.
     */
    int position;
    /**
     * Public and held by reference, so outside code can change the list. The adapter reads its
     * current contents on each bind, on each tap and in getItemCount.
     */
    public List<OfficerLevelItem> items;
    public Context context;

    /**
     * Caches the row views once per inflated row. mainLayout is the tap target for the whole row.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView sequenceText, nameText, mobileText, targetText, tillDateTargetText, balanceText, avgText;
        public LinearLayout mainLayout;

        public ChildViewHolder(View itemView) {
            super(itemView);
            sequenceText = (TextView) itemView.findViewById(R.id.txt_sn);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            mobileText = (TextView) itemView.findViewById(R.id.txt_mobile);
            targetText = (TextView) itemView.findViewById(R.id.txt_target);
            tillDateTargetText = (TextView) itemView.findViewById(R.id.txt_tilldatetarget);
            balanceText = (TextView) itemView.findViewById(R.id.txt_balance);
            avgText = (TextView) itemView.findViewById(R.id.txt_avg);
            mainLayout=(LinearLayout)itemView.findViewById(R.id.Linear_Main);

        }
    }

    public OfficerLevelWiseAdapter(Context context, List<OfficerLevelItem> items) {
        this.items = items;
        this.context = context;
    }

    public ChildViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here; RecyclerView adds the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_officer_level_wise_report_child, parent, false);
        return new ChildViewHolder(view);
    }

    public void bindHolder(final ChildViewHolder holder, final int index) {
        position = index;
        Log.e("PosOutside", "" + index);
        // Filled first because the text lines below read the shared field.
        selectedItem = items.get(index);

        // Shows the index plus one, so the first row reads "1".
        holder.sequenceText.setText("" + (position + 1));
        holder.nameText.setText(selectedItem.getEmpName() + " (" + selectedItem.getDesignation() + ")");
        holder.mobileText.setText(selectedItem.getMobile());
        // Each amount is the item's string with the Rs resource text in front, shown without
        // formatting.
        holder.targetText.setText(context.getString(R.string.Rs) + "" + selectedItem.getTarget());
        holder.tillDateTargetText.setText(context.getString(R.string.Rs) + "" + selectedItem.getTillDateTarget());

        holder.balanceText.setText(context.getString(R.string.Rs) + "" + selectedItem.getBalance());
        holder.avgText.setText(context.getString(R.string.Rs) + "" + selectedItem.getAverage());

        // Replaces any listener left on the recycled layout, so the tap uses the index captured by
        // this bind.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time into a local because the shared field may hold another row's
                // item by the time the request is sent or answered.
                final OfficerLevelItem selectedItem = items.get(index);
                try {

                    // Ids "16" and "216" open the detail screen with no network call. Any other
                    // id, including an empty one, goes through the child check.
                    if (selectedItem.getDesignationId().equals("16") || selectedItem.getDesignationId().equals("216")) {

                        // The extras carry the tapped person's id, name, year and month under the
                        // same keys used for the child report below.
                        Intent in = new Intent(context, CRM_Order_Detail_Report_For_SR_Level.class);
                        in.putExtra("ChildEmp_Id", selectedItem.getEmpId());
                        in.putExtra("ChildEmp_Name", selectedItem.getEmpName());
                        in.putExtra("ChildYear", selectedItem.getYear());
                        in.putExtra("ChildMonth", selectedItem.getMonth());
                        context.startActivity(in);
                    } else {

                        // Display a progress dialog
                        final ProgressDialog bar = ProgressDialog.show(context, "", "Please Wait", false, false);
                        // The dialog was created non-cancelable, so only a Volley listener can
                        // close it. The spinner is found by the platform progress id and tinted
                        // with SRC_IN.
                        ProgressBar mProgressBar = (ProgressBar) bar.findViewById(android.R.id.progress);
                        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                        //Making a Volley Request
                        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.getMyChildDetailsUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                //Dismisses the progress dialog
                                bar.dismiss();

                                Log.e("RessUser", response);

                                try {
                                    // A body that does not parse, or lacks status or response,
                                    // lands in the catch below after the dialog has already
                                    // closed, so no toast appears.
                                    JSONObject jObj = new JSONObject(response);
                                    // The comparison is on text; getString returns "true" for
                                    // either the string or the JSON boolean.
                                    if (jObj.getString("status").equals("true")) {

                                        JSONArray childUserArr = jObj.getJSONArray("response");
                                        // Only whether the array has entries decides the outcome;
                                        // its contents are not read.
                                        if (childUserArr.length() > 0) {
                                            Intent in = new Intent(context, CRM_Officer_Level_Wise_Child_Report.class);
                                            in.putExtra("ChildEmp_Id", selectedItem.getEmpId());
                                            in.putExtra("ChildEmp_Name", selectedItem.getEmpName());
                                            in.putExtra("ChildYear", selectedItem.getYear());
                                            in.putExtra("ChildMonth", selectedItem.getMonth());
                                            context.startActivity(in);

                                        } else {
                                            Toast.makeText(context, "Child User Not Available", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A false status shows the same message as an empty list.
                                        Toast.makeText(context, "Child User Not Available", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                //Dismisses the progress dialog
                                bar.dismiss();

                                Log.e("RessUser", "Error");
                                Toast.makeText(context, "Unable to load child users, please try again", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                            // Volley builds the POST body from this when it sends, from the row
                            // tapped.
                            @Override
                            protected Map<String, String> getParams() {
                                // Sent as form-encoded POST fields built from the local item
                                // captured at tap time.
                                Map<String, String> params = new HashMap<>();
                                params.put("parent_id", selectedItem.getEmpId());
                                params.put("year", selectedItem.getYear());
                                params.put("month", selectedItem.getMonth());
                                params.put("tkc_id", selectedItem.getTkcId());
                                return params;
                            }
                        };
                        // Queued on the app-wide queue; the listeners run later on the main
                        // thread.
                        VolleySingleton.getInstance(context).addToRequestQueue(request);

                    }

                } catch (Exception e) {
                    // Catches only failures that occur before or while the request is queued; the
                    // listeners handle their own failures.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per entry in the public list.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        // Binding is delegated so all row logic is in bindHolder.
        bindHolder(holder, position);
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
