/*
 * Shows the routes assigned to the logged-in office and employee, each with its landmarks and how
 * many of them are done. onCreate reads the office and employee ids from the local user_detail
 * table and binds RouteAdapter to the shared routes list. It then calls loadRoutes, which posts
 * those ids to the server. The reply goes to parseRoutes, which refills that same list and
 * notifies the adapter. onRestart fetches again, so returning to this screen shows fresh status.
 * Tapping a row hands the route's name and id to ShowLandmarks through its static fields, then
 * starts it.
 */
package com.peltabex.office_attendance.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.java_classes.RecyclerItemClickListener;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Landmark;
import com.peltabex.office_attendance.model_classes.RouteModel;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids must be read before loadRoutes runs, because getParams reads officeId and empId only
 * when the request is sent.
 */
public class ShowRoutes extends AppCompatActivity {

    RecyclerView routeList;
    /**
     * The adapter holds this same list object, and parseRoutes clears and refills it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<RouteModel> routes = new ArrayList<>();
    RouteAdapter adapter;

    /**
     * Filled from the first row of user_detail. They stay null when that table has no rows.
     */
    String officeId, empId, userId;
    AttendanceDbHelper dbHelper;
    /**
     * showProgress builds a new dialog on every call and replaces this reference, so only the
     * latest dialog can be dismissed through it.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;

    //Fetch routes of this office and employee from server
    private void loadRoutes() {
        try {
            // The dialog is not cancelable, so only the success or error callback below can take
            // it down.
            showProgress("Getting records");
            // Method 1 is Volley's POST. The raw Listener delivers the body as an Object, so it is
            // cast to String before parsing.
            StringRequest request = new StringRequest(1, ApiUrls.getMyRoutsUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response2) {
                    String response = (String)response2;
                    //stop progress bar
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Log.e("Response", response);
                    // Volley delivers responses on the main thread, so parseRoutes can touch the
                    // adapter directly.
                    parseRoutes(response); //Parse routes and refresh list

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //stop progress bar
                    if(progressDialog.isShowing()){
                        // On failure the list is not touched: it keeps the previous load's routes,
                        // or stays empty on the first load.
                        progressDialog.dismiss();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("ofc_id", officeId);
                    params.put("emp_id", empId);
                    return params;
                }
            };
            // The request goes onto the app-wide queue held by VolleySingleton, which sends it in
            // the background.
            VolleySingleton.getInstance(ShowRoutes.this).addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Parse routes with their landmarks and refresh list
    private void parseRoutes(String response) {
        //First clear older data
        routes.clear();

        // Because the list was cleared first, any parse failure leaves only the routes read before
        // that point.
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without a "routs" array throws straight to the catch, so the list ends up
            // empty.
            JSONArray jsonArray = jsonObject.getJSONArray("routs");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry needs every key read below. getString throws on a missing key and
                // ends the whole loop, so routes after a bad entry are dropped.
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                //get rout id
                String routeId = jsonObject1.getString("rout_id");
                //get route name
                String routeName = jsonObject1.getString("rout_name");
                //get distance
                String distance = jsonObject1.getString("distance");
                //get street sweep flag
                String streetSweep = jsonObject1.getString("street_sweep");
                //get landmark data
                JSONArray jsonArray1 = jsonObject1.getJSONArray("rout_land_mark");
                // A fresh list for each route, so landmarks never leak from one route into the
                // next.
                ArrayList<Landmark> landmarks = new ArrayList<>();

                //for "sbmEntry" show all routes
                if (getIntent().getStringExtra("whichPurpose").equals("sbmEntry")) {
                    // Reached only when whichPurpose is "sbmEntry". The launching Intent must
                    // carry that extra, since a null from getStringExtra would make the equals
                    // check throw outside the JSONException catch.
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                        //get landmark id
                        String lmid = jsonObject2.getString("lmid");
                        //get landmark name
                        String name = jsonObject2.getString("landmark_name");
                        //get latitude
                        String latitude = jsonObject2.getString("lat");
                        //get longitude
                        String longitude = jsonObject2.getString("lon");
                        //get landmark image
                        String image = jsonObject2.getString("lnd_image");
                        //get landmark status
                        String todaysStatus = jsonObject2.getString("checkTodaysStatus");

                        // All values are kept as the server's strings. Latitude and longitude are
                        // not parsed here, and the last constructor argument is always empty from
                        // this screen.
                        landmarks.add(new Landmark(name, image, latitude, longitude, lmid, todaysStatus, ""));

                    }

                    // The landmark count is the array length, e.g. four landmarks gives "4". The
                    // route image is the first landmark's image, or none when there are no
                    // landmarks.
                    routes.add(new RouteModel(routeName, String.valueOf(jsonArray1.length()), distance,
                            landmarks.isEmpty() ? null : landmarks.get(0).getImage(), routeId, streetSweep, landmarks));
                } else {
                    // Only the exact string "1" counts. A route sent with "0" or "true" is skipped
                    // entirely, landmarks and all.
                    if (streetSweep.equals("1")) { //otherwise show only street sweep routes
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                            //get landmark id
                            String lmid = jsonObject2.getString("lmid");
                            //get landmark name
                            String name = jsonObject2.getString("landmark_name");
                            //get latitude
                            String latitude = jsonObject2.getString("lat");
                            //get longitude
                            String longitude = jsonObject2.getString("lon");
                            //get landmark image
                            String image = jsonObject2.getString("lnd_image");
                            //get landmark status
                            String todaysStatus = jsonObject2.getString("checkTodaysStatus");

                            landmarks.add(new Landmark(name, image, latitude, longitude, lmid, todaysStatus, ""));

                        }

                        //now add route to array list
                        routes.add(new RouteModel(routeName, String.valueOf(jsonArray1.length()), distance,
                                landmarks.isEmpty() ? null : landmarks.get(0).getImage(), routeId, streetSweep, landmarks));
                    }
                }

            }

            // One notify after the whole loop, so the list is rebound once and not once per route.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            // Also notifies on failure, so the list shows whatever was parsed before the error,
            // possibly nothing.
            adapter.notifyDataSetChanged();
        }
    }

    //Show progress dialog with the given message
    public void showProgress(String message){
        // A freshly built dialog is never already showing, so the check below always falls to
        // show().
        progressDialog=new ProgressDialog(ShowRoutes.this,R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else{
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_routes);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Called in onCreate, so it sets the animation used when this screen enters.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        getSupportActionBar().setTitle("Route List");

        routeList = findViewById(R.id.recyclerViewForRoute);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        routeList.setLayoutManager(layoutManager);

        // The adapter must exist before loadRoutes, since the response handler calls
        // notifyDataSetChanged on it.
        adapter = new RouteAdapter(routes);
        routeList.setAdapter(adapter);

        //initialize database helper class object
        dbHelper = new AttendanceDbHelper(ShowRoutes.this);

        //read details of the logged in user
        Cursor c = dbHelper.runQuery("select office_id, emp_id, user_id from user_detail");
        // Only the first row is used. If the table is empty, the ids stay null and are sent that
        // way.
        if (c.moveToFirst()) {
            officeId = c.getString(c.getColumnIndex("office_id"));
            empId = c.getString(c.getColumnIndex("emp_id"));
            userId = c.getString(c.getColumnIndex("user_id"));
        }
        // The cursor is closed right after reading, because the ids are copied into fields.
        c.close();

        routeList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title and route id reach ShowLandmarks through its static fields, set before
                // it starts. Route id "1" also gets its first landmark's lmid as an extra, when it
                // has one.
                ShowLandmarks.title = routes.get(position).getRouteName();
                ShowLandmarks.routeId = routes.get(position).getRouteId();
                // Positions index the same list the adapter draws from, so position maps straight
                // to the tapped route.
                if(ShowLandmarks.routeId.equals("1") && !routes.get(position).getLandmarks().isEmpty()){
                    ArrayList<Landmark> oneLandmark = routes.get(position).getLandmarks();
                    startActivity(new Intent(ShowRoutes.this, ShowLandmarks.class).putExtra("lmid",oneLandmark.get(0).getLmid()));
                }else {
                    startActivity(new Intent(ShowRoutes.this, ShowLandmarks.class));
                }
            }
        }));

        // Runs last, after the adapter and ids are set up.
        loadRoutes(); //Fetch routes from server
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the screen comes back from being stopped, for example on return from
        // ShowLandmarks. Reloading here refreshes the work-done counts that onCreate's first load
        // showed.
        loadRoutes();//Fetch routes from server again
        super.onRestart();

    }

    /**
     * An inner, non-static class, so it can reach the activity's getResources for the placeholder
     * images.
     */
    public class RouteAdapter extends RecyclerView.Adapter<ShowRoutes.RouteAdapter.RouteViewHolder> {

        /**
         * The same list object as the activity's routes, not a copy.
         */
        private ArrayList<RouteModel> routes;

        RouteAdapter(ArrayList<RouteModel> routes_models) {
            routes = routes_models;
        }

        @Override
        public ShowRoutes.RouteAdapter.RouteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_show_singleroute, viewGroup, false);
            ShowRoutes.RouteAdapter.RouteViewHolder viewHolder = new ShowRoutes.RouteAdapter.RouteViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ShowRoutes.RouteAdapter.RouteViewHolder viewHolder, int i) {
            String txt = routes.get(i).getRouteName();
            // Upper-cases the first character and lower-cases the rest, so "MAIN road" shows as
            // "Main road". An empty route name would make substring(0, 1) throw.
            String text = txt.substring(0, 1).toUpperCase() + txt.substring(1).toLowerCase();
            viewHolder.routeName.setText(text);
            viewHolder.landmarkText.setText("Landmark - " + routes.get(i).getLandmarkCount());
            // matches("0") hides only the exact string "0", so "0.0" is still shown. Any distance
            // containing "SC" is hidden as well.
            if (routes.get(i).getDistance().matches("0")) {
                viewHolder.distanceText.setVisibility(View.GONE);
            } else if (routes.get(i).getDistance().contains("SC")) {
                viewHolder.distanceText.setVisibility(View.GONE);
            } else {
                viewHolder.distanceText.setVisibility(View.VISIBLE);
                viewHolder.distanceText.setText("Distance - " + routes.get(i).getDistance());
            }

            // Counts landmarks whose status is exactly "1". For example, 3 done out of 5 gives
            // "Work Done  3/5", with two spaces from the joined literals.
            int workDone = 0;
            for (int j = 0; j < routes.get(i).getLandmarks().size(); j++) {
                if (routes.get(i).getLandmarks().get(j).getStatus().matches("1")) {
                    workDone++;
                }
            }

            viewHolder.workDoneText.setText("Work Done " + " " + workDone + "/" + routes.get(i).getLandmarks().size());

            // A null image URL, used for routes with no landmarks, makes Picasso skip the request
            // and show the placeholder. A URL that fails to load gets the same default image.
            Picasso.get().load(routes.get(i).getImageUrl()).placeholder(getResources().getDrawable(R.drawable.default_image)).error(getResources().getDrawable(R.drawable.default_image)).into(viewHolder.profileImage);


            // Zero is tested first, so a route with no landmarks (0/0) shows the incomplete icon,
            // not complete. Any count between, such as 2/5, falls to partial.
            if (workDone == 0) {
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setBackgroundResource(R.drawable.incomplete);

            } else if (workDone == routes.get(i).getLandmarks().size()) {
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setBackgroundResource(R.drawable.complete);

            } else if (workDone == routes.get(i).getLandmarks().size()) {

            } else {
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setBackgroundResource(R.drawable.partial);

            }

        }

        @Override
        public int getItemCount() {
            return routes.size();
        }


        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        public class RouteViewHolder extends RecyclerView.ViewHolder {

            public TextView routeName, landmarkText, distanceText, workDoneText;
            CircleImageView profileImage;
            ImageView statusImage;

            public RouteViewHolder(View view) {
                super(view);

                routeName =  view.findViewById(R.id.route_name);
                landmarkText =  view.findViewById(R.id.land_mark);
                distanceText =  view.findViewById(R.id.total_distance);
                workDoneText =  view.findViewById(R.id.work_done);
                profileImage =  view.findViewById(R.id.profile_image);
                statusImage =  view.findViewById(R.id.img_status);

            }
        }

    }
}
