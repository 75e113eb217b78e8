/*
 * Lists officers in a report with their visit-only, delivered and total counts, and opens a
 * drill-down screen when a row is tapped. For level ids "16" and "216" the tap opens the order
 * detail report at once. For any other level it first posts the officer's id, date range and
 * tkc_id to the product-wise officer report URL while a progress dialog is shown. Only a reply
 * with status "true" and a non-empty response array opens the product count report; anything else
 * shows a toast or, on a parse failure, nothing. Both screens receive the same four extras taken
 * from the tapped row.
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

import com.peltabex.office_attendance.CRM.CRM_Officer_Level_Product_Count_Wise_Report;
import com.peltabex.office_attendance.CRM.CRM_Order_Detail_Report;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.OfficerReportItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

public class OfficerReportAdapter extends RecyclerView.Adapter<OfficerReportAdapter.ReportViewHolder> {
    OfficerReportItem currentItem;
    /**
     * Public and held by reference. Rows are read from it by index on bind and again on click.
     */
    public List<OfficerReportItem> items;
    public Context context;
    int position;


    public OfficerReportAdapter(Context context, List<OfficerReportItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_officer_level_product_wise_report_child, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, final int pos) {
       // position and currentItem are shared fields that each bind overwrites. The click handler
       // below reads its row by the captured pos into a local instead.
       position = pos;
       Log.e("PosOutside", pos+"");

        // position was just set to pos, so this reads the row being bound.
        currentItem = items.get(position);
        // Serial is one-based: pos 0 shows "1".
        holder.serialNumber.setText(position + 1 + "");
        // Shown as the name followed by the designation in brackets, e.g. "A (Manager)".
        holder.name.setText(currentItem.getName() + " ("+currentItem.getDesignation()+")");
        holder.mobile.setText(currentItem.getMobile());
        holder.visitOnly.setText(currentItem.getVisitOnlyCount());
        holder.delivered.setText(currentItem.getDeliveredCount());
        holder.total.setText(currentItem.getTotalCount());

        // A new listener replaces the old one on each bind, so a recycled row opens the officer it
        // now shows.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched by pos into a local because currentItem may hold another row after later
                // binds, before the request is sent or answered.
                final OfficerReportItem currentItem = items.get(pos);
             // Any failure while building the intent or the request, such as a null level id, is
             // printed, and the tap does nothing.
             try {
                    // levels 16 and 216 open the order details directly
                    if (currentItem.getLevelId().equals("16") || currentItem.getLevelId().equals("216")){
                        // The four extras carry the tapped officer's id, name and date range to
                        // the next screen.
                        Intent intent = new Intent(context, CRM_Order_Detail_Report.class);
                        intent.putExtra("ChildEmp_Id", currentItem.getEmployeeId());
                        intent.putExtra("ChildEmp_Name", currentItem.getName());
                        intent.putExtra("From_Date", currentItem.getFromDate());
                        intent.putExtra("To_Date",currentItem.getToDate());
                        context.startActivity(intent);

                    }else {
                            // Not cancelable, so it stays up until one of the two listeners
                            // dismisses it.
                            final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Please Wait", false, false);
                            ProgressBar pbar = progressDialog.findViewById(android.R.id.progress);
                            // Tints the dialog's spinner. This runs after show, once the dialog's
                            // views exist.
                            pbar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);
                            // Method 1 is POST in Volley. The listener is raw, so the reply
                            // arrives as an Object and is cast to String in onResponse.
                            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(1, ApiUrls.getProductWiseOfficerReportUrl, new com.android.volley.Response.Listener() {
                                public void handleResponse(String response) {
                                    progressDialog.dismiss();
                                    Log.e("RessUser", response);
                                    try {

                                        // Only the status and the array's length are checked. The
                                        // array's contents are not passed on; the next screen gets
                                        // the same extras as on the direct path. Malformed JSON or
                                        // a missing key is printed without a toast.
                                        JSONObject obj = new JSONObject(response);
                                        if (obj.getString("status").equals("true")) {
                                            JSONArray array = obj.getJSONArray("response");
                                            if (array.length() > 0) {
                                                Intent intent = new Intent(context, CRM_Officer_Level_Product_Count_Wise_Report.class);
                                                intent.putExtra("ChildEmp_Id", currentItem.getEmployeeId());
                                                intent.putExtra("ChildEmp_Name", currentItem.getName());
                                                intent.putExtra("From_Date", currentItem.getFromDate());
                                                intent.putExtra("To_Date",currentItem.getToDate());
                                                context.startActivity(intent);
                                            } else {
                                                Toast.makeText(context, "Child User Not Available", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "Child User Not Available", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponse(Object response) {
                                    handleResponse((String) response);
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                    // The dialog is dismissed on failure too, so the screen is not
                                    // left blocked.
                                    progressDialog.dismiss();
                                    Log.e("RessUser", "Error");
                                    Toast.makeText(context, "Unable to load child users, please try again", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    // Sent as the POST form body. parent_id is the tapped
                                    // officer's employee id, and the dates and tkc_id also come
                                    // from that row.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("parent_id", currentItem.getEmployeeId());
                                    params.put("from_date", currentItem.getFromDate());
                                    params.put("to_date", currentItem.getToDate());
                                    params.put("tkc_id", currentItem.getTkcId());
                                    return params;
                                }
                            };

                            // Queued on the app-wide queue. Volley runs the listeners on the main
                            // thread, so they can touch the dialog and start activities.
                            VolleySingleton.getInstance(context).addToRequestQueue(request);
                    }
                } catch (Exception e) {
                e.printStackTrace();
               }

            }
        });
    }

    public class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView serialNumber, name, mobile, total, delivered, visitOnly;
        public LinearLayout mainLayout;

        public ReportViewHolder(View v) {
            super(v);
            serialNumber = v.findViewById(R.id.txt_sn);
            name = (TextView) v.findViewById(R.id.txt_name);
            mobile = (TextView) v.findViewById(R.id.txt_mobile);
            total = (TextView) v.findViewById(R.id.txt_total);
            delivered = v.findViewById(R.id.txt_delivered);
            visitOnly = (TextView) v.findViewById(R.id.txt_visitonly);
            // The whole row layout is the click target.
            mainLayout = v.findViewById(R.id.Linear_Main);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
