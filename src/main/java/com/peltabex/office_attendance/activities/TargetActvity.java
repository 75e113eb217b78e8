/*
 * Shows an employee's monthly, quarterly and yearly targets in a vertical list. onCreate reads the
 * employee id from the local user_detail table. Only when a network is available does it run an
 * AttendanceApiTask with that id, parsing the JSON reply into TargetRecord objects held in the
 * records field. Once every entry of the result array has parsed, the private TargetAdapter wraps
 * that list and formats each record's amount and quantity text for one row.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.TargetRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetActvity extends AppCompatActivity {

    RecyclerView recyclerView;
    Toolbar toolbar;
    AttendanceDbHelper dbHelper;
    /**
     * Stays empty when user_detail has no row, and the empty value is still sent to the task.
     */
    String empId="";

    /**
     * Filled in the task callback and handed to the adapter by reference, so the adapter's count
     * and binding read this same list.
     */
    ArrayList<TargetRecord> records=new ArrayList<>();

    TargetAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_actvity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        getSupportActionBar().setTitle(getResources().getString(R.string.target_n_tasks));



        recyclerView = findViewById(R.id.recyclerViewForTarget);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);



        dbHelper = new AttendanceDbHelper(this);
        // Only the first row's emp_id is used; any further rows are ignored.
        Cursor cursor=dbHelper.runQuery("select emp_id from user_detail");
        if (cursor.moveToFirst()){
            empId = cursor.getString(cursor.getColumnIndex("emp_id"));

        }
        // Closed after reading whether or not a row was found.
        cursor.close();

        DeviceStateHelper helper=new DeviceStateHelper();
        // When offline, no request is made and no adapter is ever set, so the list stays empty
        // apart from the toast.
        if (helper.isNetworkAvailable()){
            // The task is subclassed inline so its reply can be handled here; progressDialog and
            // response are members of the task, and super's handling runs first.
            new AttendanceApiTask(TargetActvity.this, 72){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The task's progress dialog is closed before the reply is examined, whatever
                    // the reply turns out to be.
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }


                    // A null response leaves the screen untouched and shows no message.
                    if (response!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // Status is compared as text, so only the exact string "true" counts
                            // as success; anything else shows the reply's message field instead.
                            if(jsonObject.getString("status").equals("true")){

                                JSONArray jsonArray=jsonObject.getJSONArray("result");
                                // A missing key throws JSONException, caught below; records parsed
                                // before it stay in the list but the adapter is never attached, so
                                // nothing is shown.
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject object=jsonArray.getJSONObject(i);

                                    TargetRecord record=new TargetRecord(object.getString("month_qty"),
                                            object.getString("month_amt"),
                                            object.getString("month_remark"),
                                            object.getString("quatly_qty"),
                                            object.getString("quatly_amt"),
                                            object.getString("quatly_remark"),
                                            object.getString("yearly_qty"),
                                            object.getString("yearly_amt"),
                                            object.getString("yearly_remark"));


                                    records.add(record);
                                }

                                // The adapter is created only after the whole array has been read,
                                // so it receives the complete list at once.
                                adapter=new TargetAdapter(TargetActvity.this,records);
                                recyclerView.setAdapter(adapter);


                            }else {
                                Toast.makeText(TargetActvity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(empId);
        }else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Declared as an inner, non-static class so bindRow can call the activity's getResources for
     * the currency string; it keeps the list it is given rather than a copy.
     */
    private class TargetAdapter extends RecyclerView.Adapter<TargetAdapter.TargetViewHolder>{


        Context context;
        ArrayList<TargetRecord> items;

        public TargetAdapter(Context context, ArrayList<TargetRecord> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType arrives in inflateRow's position parameter but is not used there, so
            // every row inflates target_list_row.
            return inflateRow(parent,viewType);
        }

        @Override
        public void onBindViewHolder(TargetViewHolder holder, int position) {
            bindRow(holder,position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the nine text views once per inflated row, so rebinding does not search the
         * view tree again.
         */
        class TargetViewHolder extends RecyclerView.ViewHolder {

            TextView monthlyQty,monthlyAmt,monthlyRemark,quarterlyQty,quarterlyAmt,quarterlyRemark,
            yearlyQty,yearlyAmt,yearlyRemark;

            public TargetViewHolder(View itemView) {
                super(itemView);
                monthlyQty=itemView.findViewById(R.id.monthlyQty);
                monthlyAmt=itemView.findViewById(R.id.monthlyAmt);
                monthlyRemark=itemView.findViewById(R.id.monthlyRemark);
                quarterlyQty=itemView.findViewById(R.id.quarterlyQty);
                quarterlyAmt=itemView.findViewById(R.id.quarterlyAmt);
                quarterlyRemark=itemView.findViewById(R.id.quarterlyRemark);
                yearlyQty=itemView.findViewById(R.id.yearlyQty);
                yearlyAmt=itemView.findViewById(R.id.yearlyAmt);
                yearlyRemark=itemView.findViewById(R.id.yearlyRemark);
            }
        }

        public TargetViewHolder inflateRow(ViewGroup parents, int position){
            // attachToRoot is false so the RecyclerView attaches the row itself, while layout
            // params still come from the parent.
            View view= LayoutInflater.from(parents.getContext()).inflate(R.layout.target_list_row, parents,false);
            return new TargetViewHolder(view);
        }

        /**
         * Empty amount and quantity strings stay blank instead of showing a bare prefix or suffix.
         * A month amount "500" shows as the rupee string, a space and "500", and a month quantity
         * "10" shows as "10 (in qty)". These getters must not return null, since equals is called
         * on them.
         */
        public void bindRow(TargetViewHolder holder,int position){

            holder.monthlyAmt.setText(!items.get(position).getMonthAmt().equals("")?getResources().getString(R.string.rupee)+" "+items.get(position).getMonthAmt():"");
            holder.quarterlyAmt.setText(!items.get(position).getQuarterlyAmt().equals("")?getResources().getString(R.string.rupee)+" "+items.get(position).getQuarterlyAmt():"");
            holder.yearlyAmt.setText(!items.get(position).getYearlyAmt().equals("")?getResources().getString(R.string.rupee)+" "+items.get(position).getYearlyAmt():"");

            holder.monthlyQty.setText(!items.get(position).getMonthQty().equals("")?items.get(position).getMonthQty()+" (in qty)":"");
            holder.quarterlyQty.setText(!items.get(position).getQuarterlyQty().equals("")?items.get(position).getQuarterlyQty()+" (in qty)":"");
            holder.yearlyQty.setText(!items.get(position).getYearlyQty().equals("")?items.get(position).getYearlyQty()+" (in qty)":"");

            // Remarks are shown exactly as received, with no prefix or empty check.
            holder.monthlyRemark.setText(items.get(position).getMonthRemark());
            holder.quarterlyRemark.setText(items.get(position).getQuarterlyRemark());
            holder.yearlyRemark.setText(items.get(position).getYearlyRemark());

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super's result is returned even after handling the up press, so the item is not reported
        // as consumed here.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }






}
