/*
 * Lists every employee of the office and filters the list as the user types in a search box.
 * onCreate starts an AttendanceApiTask, and its onPostExecute parses the reply, fills employees
 * with serial numbers, sets the total count and only then creates the adapter. The toolbar
 * SearchView sends each change of text to onQueryTextChange. That method filters the full
 * employees list and swaps the result into the adapter, so filtering never alters the loaded list.
 * Typing before the load finishes does nothing, because the adapter is still null.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.OfficeEmployee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Show_All_Employee_Of_This_Office extends AppCompatActivity implements SearchView.OnQueryTextListener {


    RecyclerView employeeList;
    /**
     * The full list as loaded. The adapter starts out pointing at it and later receives filtered
     * copies.
     */
    List<OfficeEmployee> employees = new ArrayList<>();
    EmployeeAdapter adapter;
    ProgressBar progressBar;
    TextView totalCountText,headOfficeText;
    Toolbar toolbar;

    //This is a method for search
    private List<OfficeEmployee> filterEmployees(String text) {
        // Names match case-insensitively anywhere in the text, while mobiles match by prefix, so
        // "98" finds numbers starting 98. Empty text matches everyone, so clearing the search
        // brings back the full list.
        text = text.toLowerCase();
        List<OfficeEmployee> filteredEmployees = new ArrayList<>();
        for (OfficeEmployee employee : employees) {
            if (employee.getName().toLowerCase().contains(text) || employee.getMobile().startsWith(text)) {
                filteredEmployees.add(employee);
            }
        }
        return filteredEmployees;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling, since matching already
        // happens on each change of text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<OfficeEmployee> filteredEmployees = filterEmployees(newText);
        if (adapter != null) {
            adapter.updateEmployees(filteredEmployees);
            // The count shows the number of matches, not the overall total.
            totalCountText.setText(String.valueOf(filteredEmployees.size()));
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_list_with_todays_present_time);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.employee_detail));

        progressBar = findViewById(R.id.toolbar_progress_bar_for_list_loading);
        employeeList = findViewById(R.id.recyclerViewForTodaysSummaryReport);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Show_All_Employee_Of_This_Office.this);
        employeeList.setLayoutManager(layoutManager);


        totalCountText = findViewById(R.id.txtGradTotalRegistered);
        headOfficeText = findViewById(R.id.txtMainHeadOffice);

        //Call API to get employee list
        progressBar.setVisibility(View.VISIBLE);
        // The number 37 is passed to the task as given. Inside the override, progressDialog and
        // response belong to the task, since this activity declares neither.
        new AttendanceApiTask(this,37){

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                //If progress bar is showing then stop it
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try{
                    // A null response skips parsing, hides the bar and leaves the list without an
                    // adapter.
                    if(response!=null) {

                        JSONObject jsonObject = new JSONObject(response);
                        // Status is compared as the string "true".
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("employee_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // The serial is the 1-based position in the server's order, fixed
                                // at load time. A filtered row keeps its number, so the third
                                // employee still shows "3" when it is the only match.
                                OfficeEmployee employee = new OfficeEmployee(String.valueOf(i + 1), jsonObject1.getString("employeeName"), jsonObject1.getString("mobile_one"), jsonObject1.getString("profilePic"));
                                employees.add(employee);
                            }

                            totalCountText.setText(String.valueOf(employees.size()));

                            // The adapter is created only for a successful reply. Until then,
                            // search and the count stay inactive.
                            adapter = new EmployeeAdapter(Show_All_Employee_Of_This_Office.this, employees);
                            Show_All_Employee_Of_This_Office.this.employeeList.setAdapter(adapter);
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    // Any exception, not only a JSON one, hides the bar. Employees added before
                    // the error stay in the list but may never get an adapter.
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    public class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.EmployeeViewHolder> {

        Context context;
        private List<OfficeEmployee> employees;

        /**
         * Keeps the caller's list by reference, not a copy.
         */
        EmployeeAdapter(Context context, List<OfficeEmployee> dayses) {
            this.context = context;
            employees = dayses;
        }

        @Override
        public EmployeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_for_employee_list, viewGroup, false);
            EmployeeViewHolder viewHolder = new EmployeeViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(EmployeeViewHolder viewHolder, final int i) {

            viewHolder.serialText.setText(employees.get(i).getSerial());
            viewHolder.nameText.setText(employees.get(i).getName());
            viewHolder.mobileText.setText(employees.get(i).getMobile());
            Picasso.get().load(employees.get(i).getProfilePic()).placeholder(context.getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(viewHolder.profileImage);

            // A new listener is attached on every bind and captures that row's index, so the
            // dialog opens the photo of the employee shown in the row.
            viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Go to zoom dialog
                    final Dialog dialog = new Dialog(Show_All_Employee_Of_This_Office.this);
                    // Window features must be requested before setContentView, so this call has to
                    // stay first.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.zoom_image_dialog);

                    ImageView imgViewForZoomImage = dialog.findViewById(R.id.imgViewForZoomImage);
                    Picasso.get().load(employees.get(i).getProfilePic()).placeholder(context.getResources().getDrawable(R.drawable.no_profile_pic_available_)).into(imgViewForZoomImage);

                    dialog.show();
                }
            });
        }

        //This is a method for search
        public void updateEmployees(List<OfficeEmployee> filteredEmployees) {
            // Replaces only the adapter's reference. The activity's full list stays intact for the
            // next filter.
            this.employees = filteredEmployees;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return employees.size();
        }


        public class EmployeeViewHolder extends RecyclerView.ViewHolder {

            TextView serialText, nameText, mobileText;
            ImageView profileImage;

            public EmployeeViewHolder(View view) {
                super(view);

                serialText = (TextView) view.findViewById(R.id.txtSrno);
                nameText = (TextView) view.findViewById(R.id.txtEmployeeName);
                mobileText = (TextView) view.findViewById(R.id.txtMobileNumber);
                profileImage = (ImageView) view.findViewById(R.id.imgViewForProfilePic);

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_with_search_view, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint("Employee search");
            searchView.setOnQueryTextListener(this);
            // The search box collapses back to an icon when it is closed.
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
