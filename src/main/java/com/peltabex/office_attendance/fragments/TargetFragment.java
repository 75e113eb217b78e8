/*
 * Shows the current user's targets as a list of rows, each with monthly, quarterly and yearly
 * quantity, amount and remark. On view creation it reads emp_id from the first user_detail row. If
 * a network is available, it sends task 72 with that id, otherwise it shows a toast. The reply's
 * "result" array is parsed into `targets`, which the inner TargetAdapter displays, formatting
 * amounts and quantities per row.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.TargetRecord;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetFragment extends Fragment {
    RecyclerView targetList;
    TargetAdapter adapter;
    /**
     * Created in onCreateView and used once, to read emp_id.
     */
    AttendanceDbHelper dbHelper;
    /**
     * Shared with each adapter created below, which holds this same list rather than a copy.
     */
    ArrayList<TargetRecord> targets = new ArrayList<TargetRecord>();
    /**
     * Stays "" if user_detail has no rows, and that empty id is then what the request sends.
     */
    String empId = "";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_target, null);
        targetList = view.findViewById(R.id.recyclerViewForTarget);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                                                                          LinearLayoutManager.VERTICAL, false);
        targetList.setLayoutManager(linearLayoutManager);
        dbHelper = new AttendanceDbHelper(getActivity());
        // Only the first row's emp_id is used.
        Cursor cursor = dbHelper.runQuery("select emp_id from user_detail");
        if(cursor.moveToFirst()) {
            empId = cursor.getString(cursor.getColumnIndex("emp_id"));
        }
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        // Without a network, no request is made and the list stays empty apart from the toast.
        if(deviceStateHelper.isNetworkAvailable()) {
            new AttendanceApiTask(getActivity(), 72) {
                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (result != null) {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getString("status").equals("true")) {
                                JSONArray jsonArray = object.getJSONArray("result");
                                // A recreated view fetches again, so the list starts empty.
                                targets.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    TargetRecord targetRecord = new TargetRecord(jsonObject.getString("month_qty"),
                                                                                 jsonObject.getString("month_amt"),
                                                                                 jsonObject.getString("month_remark"),
                                                                                 jsonObject.getString("quatly_qty"),
                                                                                 jsonObject.getString("quatly_amt"),
                                                                                 jsonObject.getString("quatly_remark"),
                                                                                 jsonObject.getString("yearly_qty"),
                                                                                 jsonObject.getString("yearly_amt"),
                                                                                 jsonObject.getString("yearly_remark"));

                                    targets.add(targetRecord);
                                }
                                // A new adapter is attached after every successful reply, so the
                                // RecyclerView rebinds all rows from `targets`.
                                adapter = new TargetAdapter(getActivity(), targets);
                                targetList.setAdapter(adapter);

                            } else {
                                Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }.execute(empId);
        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return  view;
    }
    /**
     * Untyped RecyclerView.Adapter, so holders arrive as RecyclerView.ViewHolder and are cast on
     * bind. Each holder is created by createTargetViewHolder, so the cast holds.
     */
    private class TargetAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList<TargetRecord> items;
        public TargetAdapter(Context context, ArrayList<TargetRecord> items) {
            this.context = context;
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((TargetViewHolder) holder, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTargetViewHolder(parent, viewType);
        }
        /**
         * Inflates with attachToRoot false, so the row takes layout params from the parent but the
         * RecyclerView does the attaching.
         */
        public TargetViewHolder createTargetViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.target_list_row, parent, false);
            TargetViewHolder targetRecord = new TargetViewHolder(view);
            return targetRecord;
        }

        /**
         * Amounts get the rupee string resource and a space in front, quantities get " (in qty)"
         * after, and an empty value shows as empty text. For example, month_amt "5000" shows as
         * the rupee sign, a space and 5000, and month_qty "12" shows as "12 (in qty)". Remarks are
         * shown unchanged. It uses getActivity(), so binding needs an attached fragment.
         */
        public void bindRow(TargetViewHolder holder, int position) {
            holder.monthlyAmt.setText(!items.get(position).getMonthlyAmt().equals("") ? getActivity().getResources().getString(R.string.rupee) + " "+  items.get(position).getMonthlyAmt() : "");
            holder.quarterlyAmt.setText(!items.get(position).getQuarterlyAmt().equals("") ? getActivity().getResources().getString(R.string.rupee) + " "+   items.get(position).getQuarterlyAmt() : "");
            holder.yearlyAmt.setText(!items.get(position).getYearlyAmt().equals("") ? getActivity().getResources().getString(R.string.rupee) + " "+   items.get(position).getYearlyAmt() : "");
            holder.monthlyQty.setText(!items.get(position).getMonthlyQty().equals("") ? items.get(position).getMonthlyQty() + " (in qty)" : "");
            holder.quarterlyQty.setText(!items.get(position).getQuarterlyQty().equals("") ? items.get(position).getQuarterlyQty() + " (in qty)" : "");
            holder.yearlyQty.setText(!items.get(position).getYearlyQty().equals("") ? items.get(position).getYearlyQty() + " (in qty)" : "");
            holder.monthlyRemark.setText(items.get(position).getMonthlyRemark());
            holder.quarterlyRemark.setText(items.get(position).getQuarterlyRemark());
            holder.yearlyRemark.setText(items.get(position).getYearlyRemark());
        }

        /**
         * Looks up the nine TextViews once per row view, so recycled rows skip findViewById on
         * rebind.
         */
        class TargetViewHolder extends RecyclerView.ViewHolder {
            TextView monthlyAmt;
            TextView quarterlyAmt;
            TextView yearlyAmt;
            TextView monthlyQty;
            TextView quarterlyQty;
            TextView yearlyQty;
            TextView monthlyRemark;
            TextView quarterlyRemark;
            TextView yearlyRemark;
            public TargetViewHolder(View itemView) {
                super(itemView);
                monthlyQty = itemView.findViewById(R.id.monthlyQty);
                monthlyAmt = itemView.findViewById(R.id.monthlyAmt);
                monthlyRemark = itemView.findViewById(R.id.monthlyRemark);
                quarterlyQty = itemView.findViewById(R.id.quarterlyQty);
                quarterlyAmt = itemView.findViewById(R.id.quarterlyAmt);
                quarterlyRemark = itemView.findViewById(R.id.quarterlyRemark);
                yearlyQty = itemView.findViewById(R.id.yearlyQty);
                yearlyAmt = itemView.findViewById(R.id.yearlyAmt);
                yearlyRemark = itemView.findViewById(R.id.yearlyRemark);
            }
        }
    }
}
