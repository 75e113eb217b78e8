/*
 * Turns a list of menu entries into clickable tiles, each showing a name and an image loaded by
 * Picasso, or a default drawable when no address is given. A tap plays the shake animation and
 * then branches on the entry's menu id. One id broadcasts the current coordinates held by
 * Drawer_Activity and opens its screen with them. Another asks for a month and year, and
 * dateSetListener then starts a background API task and opens the returned PDF address in a
 * viewer. All other ids open the activity whose class name the entry holds.
 */
package com.peltabex.office_attendance.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.model_classes.MonthYearPickerDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuAdapter extends RecyclerView.Adapter {
    private List<LocationItem> items;
    public Context context;

    public MainMenuAdapter(Context context, List<LocationItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainMenuAdapter.MainMenuViewHolder mainMenuViewHolder = (MainMenuAdapter.MainMenuViewHolder) holder;
        bindItem(mainMenuViewHolder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MainMenuAdapter.MainMenuViewHolder businessFlowViewHolder = inflateViewHolder(viewGroup, i);
        return businessFlowViewHolder;
    }

    /**
     * Shared by every row and rewritten on each bind and each click, so it holds only the entry
     * most recently bound or tapped.
     */
    LocationItem selectedItem;

    /**
     * The listener below writes the chosen year and month here.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Called when the month-year picker confirms a choice. The picker is shown only after the
     * network check in the click handler.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);

            // The task is built with request code 107 and given the month, then the year, as
            // string arguments. The month is passed exactly as the picker reports it.
            new AttendanceApiTask(context, 107){
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The task's own progress dialog is closed before the reply is read, whether
                    // or not the reply is usable.
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(response!=null){
                        try {
                            JSONObject object = new JSONObject(response);
                            // The reply is read as JSON. A status equal to the string "true" comes
                            // with a url that is handed to any app able to view PDFs. Any other
                            // status shows the reply's msg text as a toast. A reply that is not
                            // valid JSON, or lacks these keys, only logs a stack trace.
                            if(object.getString("status").equals("true")){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(object.getString("url")), "application/pdf");
                                context.startActivity(intent);
                            }else{
                                Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(String.valueOf(monthOfYear), String.valueOf(year));
        }
    };

    /**
     * bindItem writes this field, but the click listener reads the bindItem parameter of the same
     * name instead.
     */
    int position;
    public class MainMenuViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        ImageView imageView;

        LinearLayout layout;

        public MainMenuViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.name);
            imageView = view.findViewById(R.id.image);
            layout = view.findViewById(R.id.Linear_Main);
        }
    }

    public MainMenuViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_bottom_menu_child, viewGroup, false);
        MainMenuAdapter.MainMenuViewHolder viewHolder = new MainMenuAdapter.MainMenuViewHolder(view);
        return viewHolder;
    }

    public void bindItem(MainMenuAdapter.MainMenuViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside", "" + position);
        selectedItem = items.get(position);
        holder.titleView.setText(selectedItem.getName());
        // Every tile gets the same shared animation object from Drawer_Activity.
        holder.layout.setAnimation(Drawer_Activity.shakeAnimation);
        Log.e("IMGURL", selectedItem.getImageUrl());


        // An empty address or the literal text "null" shows the bundled default image instead of
        // starting a Picasso load.
        if (selectedItem.getImageUrl().equals("") || selectedItem.getImageUrl().equals("null") || selectedItem.getImageUrl().length() == 0) {
            holder.imageView.setImageResource(R.drawable.default_image);
        } else {
            try {
              com.squareup.picasso.Picasso.get().load(selectedItem.getImageUrl()).into(holder.imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here position is the bindItem parameter captured by this listener. A tap
                // therefore resolves the entry of its own tile, even after other rows were bound
                // and overwrote the shared fields.
                selectedItem = items.get(position);
                try {
                    v.startAnimation(Drawer_Activity.shakeAnimation);
                    // Menu "34" opens its screen with the current location, menu "28" asks for a month and year first
                    if (selectedItem.getMenuId().equals("34")) {

                        Class<?> aClass = Class.forName(selectedItem.getActivityClassName());
                        // The broadcast is limited to this app's package and is sent before the
                        // screen opens. It carries the same coordinates that the intent passes.
                        context.sendBroadcast(new Intent("Add_Landmark").setPackage(context.getPackageName()).putExtra("lat",Drawer_Activity.currentLatitude).putExtra("lng",Drawer_Activity.currentLongitude));
                         Intent intent = new Intent(context, aClass);

                        intent.putExtra("lat",Drawer_Activity.currentLatitude);
                        intent.putExtra("lng",Drawer_Activity.currentLongitude);

                        context.startActivity(intent);
                    } else if (selectedItem.getMenuId().equals("28")){
                        try {
                            DeviceStateHelper helper = new DeviceStateHelper();
                            // Without a network the picker is not shown and a no-internet toast
                            // appears instead. Any exception in this branch is swallowed, for
                            // example when the context is not an AppCompatActivity.
                            if(helper.isNetworkAvailable()){
                                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                                pd.setOnDateSetListener(dateSetListener);
                                pd.show(((AppCompatActivity) context).getSupportFragmentManager(), "MonthYearPickerDialog");
                            }else{
                                Toast.makeText((Activity) context, com.thefinestartist.utils.content.ContextUtil.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){

                        }
                    }else {
                        String select = selectedItem.getActivityClassName();
                        // An entry with an empty class name only shows a toast. Otherwise the name
                        // must be a fully qualified class; a name that does not resolve throws
                        // ClassNotFoundException, and the outer catch logs it.
                        if (select.equals("")) {
                            Toast.makeText(context, "Coming Soon..", Toast.LENGTH_LONG).show();
                        } else {
                            Class<?> aClass = Class.forName(select);
                            Intent intent = new Intent(context, aClass);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }
}
