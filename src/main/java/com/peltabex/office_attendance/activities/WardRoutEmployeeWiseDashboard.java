/*
 * Shows one date's summary report as a vertical list, with the kind of report set by the
 * "whichType" intent extra ("1" ward, "2" route, "3" employee and "4" street sweeping, going by
 * the titles). onCreate sets the toolbar title and then, if the network is up, starts one
 * AttendanceApiTask for that type with the selected date as its only argument. The task's callback
 * turns the response's "landmarks" array into LandmarkSummary rows, adds them to the shared
 * landmarks list and attaches a LandmarkAdapter. The adapter draws each row and, on a tap, opens
 * ReportAfterClick with extras that depend on whichType. The whichType and selectedDate fields are
 * read in onCreate and again in the adapter's bind and click code.
 */
package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.LandmarkSummary;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WardRoutEmployeeWiseDashboard extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Comes from the "selected_date" extra; it is passed to the task's execute call and forwarded
     * unchanged to ReportAfterClick.
     */
    String selectedDate;
    /**
     * Expected to be one of "1" to "4". Any other value leaves the layout's default title, starts
     * no request and shows an empty list.
     */
    String whichType;
    /**
     * The adapter is given this same list object, so rows added here are the rows the adapter
     * shows.
     */
    ArrayList<LandmarkSummary> landmarks = new ArrayList<>();
    /**
     * Stays null until a response with status "true" has been parsed.
     */
    LandmarkAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wardroutemployeewise_layout);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        recyclerView=findViewById(R.id.recyclerViewForWardWise);
        LinearLayoutManager manager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        selectedDate = getIntent().getStringExtra("selected_date");
        whichType = getIntent().getStringExtra("whichType");

        // Only the title is chosen here; the request is chosen by the second switch below.
        switch (whichType)
        {
            case "1":
                getSupportActionBar().setTitle("Ward Wise Report");
                break;

            case "2":
                getSupportActionBar().setTitle("Route Wise Report");
                break;

            case "3":
                getSupportActionBar().setTitle("Employee Wise Report");
                break;

            case "4":
                getSupportActionBar().setTitle("Street Sweeping Report");
                break;

        }
        // Without a network no task starts, and the screen shows only the toast and an empty list.
        if (new DeviceStateHelper().isNetworkAvailable()) {

            switch (whichType)
            {
                case "1":
                    // Each report type gives AttendanceApiTask its own integer code along with the
                    // date: 102 for ward, 103 for route, 104 for employee and 106 for street
                    // sweeping.
                    new AttendanceApiTask(WardRoutEmployeeWiseDashboard.this, 102) {
                        @Override
                        protected void onPostExecute(String result) {
                            // progressDialog and response are members inherited from
                            // AttendanceApiTask. This callback dismisses the dialog itself and
                            // parses the response member, not the result parameter.
                            super.onPostExecute(result);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // A null response ends the callback quietly: no rows and no message.
                            if (response != null) {
                                try {
                                    JSONObject mainObject = new JSONObject(response);
                                    // Status is compared as the text "true". Any other value
                                    // leaves the list empty without a message. A missing "status"
                                    // or "landmarks" key throws JSONException and shows the toast.
                                    if (mainObject.getString("status").equals("true")) {
                                        JSONArray array = mainObject.getJSONArray("landmarks");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // Ward rows are read from the keys lmid, ward_name,
                                            // lnd_image, total, completed, type_short and
                                            // landmarktype_id. All values are taken as strings,
                                            // and a missing key in any element throws and stops
                                            // the loop.
                                            LandmarkSummary landmark = new LandmarkSummary(obj.getString("lmid"), obj.getString("ward_name"),
                                                    obj.getString("lnd_image"), obj.getString("total"), obj.getString("completed"),
                                                    obj.getString("type_short"), obj.getString("landmarktype_id"));
                                            landmarks.add(landmark);
                                        }
                                        // The adapter is attached only after the whole loop. If
                                        // parsing fails partway, the rows added so far stay in the
                                        // list but none are shown.
                                        adapter = new LandmarkAdapter(WardRoutEmployeeWiseDashboard.this, landmarks);
                                        recyclerView.setAdapter(adapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Every parse failure is reported with the same short toast;
                                    // the stack trace goes only to the log.
                                    Toast.makeText(WardRoutEmployeeWiseDashboard.this, "Unable to read report data", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }


                    }.execute(selectedDate);
                    break;

                case "2":
                    // The route report uses code 103 and the same parse-then-attach flow as the
                    // ward report.
                    new AttendanceApiTask(WardRoutEmployeeWiseDashboard.this,103) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("status").equals("true")) {
                                        JSONArray array = obj.getJSONArray("landmarks");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            // Route rows fill the first two slots from routId and
                                            // rout_name instead of lmid and ward_name; the other
                                            // five keys are the same.
                                            LandmarkSummary landmark = new LandmarkSummary(jsonObject.getString("routId"), jsonObject.getString("rout_name"),
                                                    jsonObject.getString("lnd_image"), jsonObject.getString("total"), jsonObject.getString("completed")
                                                    , jsonObject.getString("type_short"), jsonObject.getString("landmarktype_id"));

                                            landmarks.add(landmark);
                                        }
                                        adapter = new LandmarkAdapter(WardRoutEmployeeWiseDashboard.this, landmarks);
                                        recyclerView.setAdapter(adapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WardRoutEmployeeWiseDashboard.this, "Unable to read report data", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }


                    }.execute(selectedDate);

                    break;
                case "3":
                    // The employee report uses code 104.
                    new AttendanceApiTask(WardRoutEmployeeWiseDashboard.this, 104) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("status").equals("true")) {
                                        JSONArray array = obj.getJSONArray("landmarks");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            // The employee report reads the same keys as the ward
                                            // report, lmid and ward_name included.
                                            LandmarkSummary landmark = new LandmarkSummary(object.getString("lmid"), object.getString("ward_name"),
                                                    object.getString("lnd_image"), object.getString("total"), object.getString("completed")
                                                    , object.getString("type_short"), object.getString("landmarktype_id"));
                                            landmarks.add(landmark);
                                        }
                                        adapter = new LandmarkAdapter(WardRoutEmployeeWiseDashboard.this, landmarks);
                                        recyclerView.setAdapter(adapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WardRoutEmployeeWiseDashboard.this, "Unable to read report data", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }


                    }.execute(selectedDate);

                    break;
                case "4":
                    // The street-sweeping report uses code 106 and reads the route-style keys
                    // routId and rout_name.
                    new AttendanceApiTask(WardRoutEmployeeWiseDashboard.this, 106) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.getString("status").equals("true")) {
                                        JSONArray array = obj.getJSONArray("landmarks");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject jsonObject = array.getJSONObject(i);
                                            LandmarkSummary landmark = new LandmarkSummary(jsonObject.getString("routId"), jsonObject.getString("rout_name"),
                                                    jsonObject.getString("lnd_image"), jsonObject.getString("total"), jsonObject.getString("completed")
                                                    , jsonObject.getString("type_short"), jsonObject.getString("landmarktype_id"));
                                            landmarks.add(landmark);
                                        }
                                        adapter = new LandmarkAdapter(WardRoutEmployeeWiseDashboard.this, landmarks);
                                        recyclerView.setAdapter(adapter);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WardRoutEmployeeWiseDashboard.this, "Unable to read report data", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }


                    }.execute(selectedDate);

                    break;
            }
        }
        else {
            Toast.makeText(this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Inner class, so its bind and click code read the activity's whichType and selectedDate
     * directly. items is the list passed in, not a copy.
     */
    private class LandmarkAdapter extends RecyclerView.Adapter<LandmarkAdapter.LandmarkViewHolder> {

        Context context;
        ArrayList<LandmarkSummary> items;

        public LandmarkAdapter(Context _context, ArrayList<LandmarkSummary> _items) {
            context = _context;
            items = _items;
        }

        class LandmarkViewHolder extends RecyclerView.ViewHolder {

            public TextView routeName,landmarkText,workDoneText;
            CircleImageView profileImage;
            ImageView statusImage;

            public LandmarkViewHolder(View viewItem) {

                super(viewItem);

                // Binds the row layout's two text views, work-done text, round image and status
                // icon once for each holder.
                routeName = (TextView)viewItem.findViewById(R.id.route_name);
                landmarkText = (TextView)viewItem.findViewById(R.id.land_mark);
                workDoneText = (TextView)viewItem.findViewById(R.id.work_done);
                profileImage = (CircleImageView)viewItem.findViewById(R.id.profile_image);
                statusImage = viewItem.findViewById(R.id.img_status);

                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tapped row's current layout position is used as the index into
                        // items.
                        int position = getLayoutPosition();
                        Intent intent;
                        // Every type opens ReportAfterClick, but the extras differ. Ward sends the
                        // row name as "filter" and an empty route name. Route sends the id and the
                        // short name. Employee sends the id and an empty route name.
                        switch (whichType) {
                            case "1":
                                intent = new Intent(WardRoutEmployeeWiseDashboard.this, ReportAfterClick.class);
                                 intent.putExtra("filter",items.get(position).getName());
                                intent.putExtra("whichType", whichType);
                                intent.putExtra("selected_date", selectedDate);
                                intent.putExtra("landmarktype_id", items.get(position).getLandmarkTypeId());
                                intent.putExtra("route_name", "");
                                startActivity(intent);

                                break;

                            case "2":
                                intent = new Intent(WardRoutEmployeeWiseDashboard.this, ReportAfterClick.class);
                                intent.putExtra("filter",items.get(position).getId());

                                intent.putExtra("whichType", whichType);
                                intent.putExtra("selected_date", selectedDate);
                                intent.putExtra("landmarktype_id", items.get(position).getLandmarkTypeId());
                                intent.putExtra("route_name", items.get(position).getShortName());
                                startActivity(intent);
                                break;

                            case "3":
                                intent = new Intent(WardRoutEmployeeWiseDashboard.this, ReportAfterClick.class);
                                intent.putExtra("filter",items.get(position).getId());
                                intent.putExtra("whichType", whichType);
                                intent.putExtra("selected_date", selectedDate);
                                intent.putExtra("landmarktype_id", items.get(position).getLandmarkTypeId());
                                intent.putExtra("route_name", "");
                                startActivity(intent);

                                break;

                            case "4":
                                intent = new Intent(WardRoutEmployeeWiseDashboard.this, ReportAfterClick.class);
                                intent.putExtra("filter",items.get(position).getId());
                                // Street-sweeping rows open the detail screen as a route report,
                                // with whichType "2", the short name as route name and an empty
                                // landmark type.
                                intent.putExtra("whichType", "2");
                                intent.putExtra("selected_date", selectedDate);
                                intent.putExtra("landmarktype_id", "");
                                intent.putExtra("route_name", items.get(position).getShortName());
                                startActivity(intent);

                                break;
                        }






                    }
                });
            }
        }

        @Override
        public LandmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Inflates the row with attachToRoot false; RecyclerView adds the view to the parent
            // itself.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View viewItem = inflater.inflate(R.layout.layout_show_singleward, parent, false);

            LandmarkViewHolder viewHolder = new LandmarkViewHolder(viewItem);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LandmarkViewHolder holder, int position) {
            // Only in the route report, a row whose id is the string "1" shows its short name
            // instead of its name. Every other row shows its name.
            if(whichType.equals("2") && items.get(position).getId().equals("1"))
            {
                holder.routeName.setText(items.get(position).getShortName());
            }
            else
            {
                holder.routeName.setText(items.get(position).getName());
            }

            // Values are shown as received. For example, total "10" and completed "4" give
            // "Landmark - 10" and "Work Done  4/10".
            holder.landmarkText.setText("Landmark - "+items.get(position).getTotal());
            holder.workDoneText.setText("Work Done  "+items.get(position).getCompleted()+"/"+items.get(position).getTotal());
            // Picasso shows default_image while the image loads and also when the load fails.
            Picasso.get().load(items.get(position).getImageUrl()).placeholder(getResources().getDrawable(R.drawable.default_image)).error(getResources().getDrawable(R.drawable.default_image)).into(holder.profileImage);

            // The icon is chosen by comparing strings. Completed "0" gives incomplete, even when
            // total is also "0". Equal total and completed, such as "10" and "10", gives complete.
            // Anything else, such as "10" and "4", gives partial.
            if (items.get(position).getCompleted().equals("0")) {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setBackgroundResource(R.drawable.incomplete);
            }
            else if(items.get(position).getTotal().equals(items.get(position).getCompleted())){
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setBackgroundResource(R.drawable.complete);
            }
            else {
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setBackgroundResource(R.drawable.partial);

            }

        }

        @Override
        public int getItemCount() { return items.size(); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts like back; super is still called afterwards.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
