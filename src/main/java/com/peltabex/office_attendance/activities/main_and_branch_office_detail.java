/*
 * Shows the company's offices in a refreshable list and lets the company logo be replaced.
 * loadOffices runs an AttendanceApiTask, parses the office list into the shared offices list, sums
 * each office's employee count into a total, shows the logo through Picasso and hands the list to
 * OfficeAdapter. The logo dialog starts the image picker; onActivityResult turns the chosen
 * picture into Base64 in logoBase64, and uploadCompanyLogo sends that value with the user's ids
 * from the local database and then reloads the list. loadOffices runs after the first layout pass,
 * on every resume, on swipe-to-refresh and after a successful upload.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.Office;
import com.github.abdularis.civ.CircleImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lists the head and branch offices and lets the company logo be changed
public class main_and_branch_office_detail extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addOfficeButton;
    /**
     * Stays null until the first load returns at least one office; loadOffices uses null to tell
     * that no list is bound yet.
     */
    OfficeAdapter adapter;
    /**
     * Reset to zero at the start of each parsed response and rebuilt from every office's
     * countOfEmployee.
     */
    int totalEmployeeCount = 0;
    /**
     * The adapter is given this same list object, and onBindViewHolder reads it directly, so
     * clearing or refilling it changes what the rows show.
     */
    ArrayList<Office> offices = new ArrayList<>();
    GoogleApiClient locationClient;
    TextView totalEmployeesText;
    CircleImageView companyLogoView, dialogLogoView;
    /**
     * Logo address from the last successful load; the logo dialog also loads this value when it
     * opens.
     */
    String companyLogoUrl = "";
    LinearLayout totalEmployeesLayout;
    /**
     * Along with tkcId, this is filled from the local user_detail table just before an upload.
     */
    String officeName = "";
    String tkcId = "";
    /**
     * Base64 JPEG of the last picked image. It is not cleared when the dialog closes, so a later
     * Add can send the same image again.
     */
    String logoBase64 = "";
    /**
     * Created each time the header logo is tapped, and dismissed by Cancel or by a successful
     * upload.
     */
    Dialog logoDialog;

    /**
     * Uploads logoBase64 only when the network is available; otherwise it shows the no-internet
     * toast and leaves the dialog open.
     */
    private void uploadCompanyLogo() {
        DeviceStateHelper deviceStateHelper = new DeviceStateHelper();
        if (deviceStateHelper.isNetworkAvailable()) {
            AttendanceDbHelper attendanceDbHelper = new AttendanceDbHelper(main_and_branch_office_detail.this);
            Cursor cursor = attendanceDbHelper.runQuery("select tkcid,ofc_name from user_detail");
            // Only the first row is read. If the table is empty, the previous values are kept
            // (empty strings the first time).
            if (cursor.moveToFirst()) {
                officeName = cursor.getString(cursor.getColumnIndex("ofc_name"));
                tkcId = cursor.getString(cursor.getColumnIndex("tkcid"));
            }
            cursor.close();
            // The task is built with code 74. The response handler closes the dialog only when the
            // status is "true", so any other status or a null response leaves it open for another
            // try.
            AttendanceApiTask attendanceApiTask = new AttendanceApiTask(main_and_branch_office_detail.this, 74) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // progressDialog and response are fields inherited from AttendanceApiTask.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    try {
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(main_and_branch_office_detail.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                logoDialog.dismiss();
                                // Reloading fetches the office list again, and with it the
                                // company_logo address, so the header shows the new logo.
                                loadOffices();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The arguments go in this order: tkcid, Base64 logo, office name.
            attendanceApiTask.execute(tkcId, logoBase64, officeName);
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a chooser for any image type with request code 2; the chosen image comes back through
     * onActivityResult.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
    }

    /**
     * Builds and connects the location client only once. It also wires the header total to the
     * head-level approval list, so totalEmployeesLayout must already be found before this runs.
     */
    private void setupLocationClient() {

        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // When the connection is suspended, it reconnects at once. Connection
                            // failures are only logged with their error code.
                            locationClient.connect();
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            locationClient.connect();
        }
        totalEmployeesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(main_and_branch_office_detail.this, ApproveRejectEmployeeList.class);
                // The "head" status with no office_id, unlike the "branch" status with an id that
                // each row sends.
                intent.putExtra("ofc_status", "head");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadOffices();
    }

    /**
     * Shows the spinner, then fetches the list. Each of the 14 string fields of an office is
     * required: a missing key throws, and the empty catch skips the rest of that response.
     */
    public void loadOffices() {
        swipeRefresh.setRefreshing(true);
        if (adapter != null) {
            // The adapter is detached before the shared list is cleared, so the view doesn't bind
            // rows from an emptied list while the request runs.
            recyclerView.setAdapter(null);
            offices.clear();
        }
        AttendanceApiTask attendanceApiTask = new AttendanceApiTask(main_and_branch_office_detail.this, 50) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
                try {
                    if (response != null) {
                        // Reset on every non-null response, before the status check, so the sum
                        // never carries over from an earlier load.
                        totalEmployeeCount = 0;
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("office_list");
                            // Cleared again here because the list may have been filled since the
                            // request started.
                            if (!offices.isEmpty())
                                offices.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject singleOffice = jsonArray.getJSONObject(i);
                                Office office = new Office(singleOffice.getString("ofc_name")
                                        , singleOffice.getString("ofc_id")
                                        , singleOffice.getString("ofc_time_kmp_id")
                                        , singleOffice.getString("ofc_category")
                                        , singleOffice.getString("ofc_latitude")
                                        , singleOffice.getString("ofc_longitude")
                                        , singleOffice.getString("mapAddress")
                                        , singleOffice.getString("postalAddress")
                                        , singleOffice.getString("state")
                                        , singleOffice.getString("city_name")
                                        , singleOffice.getString("stateCity")
                                        , singleOffice.getString("ofcCategoryName")
                                        , singleOffice.getString("countOfEmployee")
                                        , singleOffice.getString("gst_number"));

                                offices.add(office);
                                // The counts arrive as strings and are summed; for example "4" and
                                // "6" give 10, shown as "Total Employees 10". A count that isn't
                                // an integer throws, and the remaining offices are skipped.
                                totalEmployeeCount += Integer.valueOf(singleOffice.getString("countOfEmployee"));
                            }
                            companyLogoUrl = jsonObject.getString("company_logo");
                            // The bundled company_logo drawable is shown while loading and also
                            // when the address fails to load.
                            Picasso.get().load(companyLogoUrl).placeholder(getResources().getDrawable(R.drawable.company_logo)).error(getResources().getDrawable(R.drawable.company_logo)).into(companyLogoView);
                            totalEmployeesText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                            totalEmployeesText.setText("Total Employees " + totalEmployeeCount);
                            // With an empty office_list no adapter is set, so the list stays empty
                            // while the total shows 0.
                            if (offices.size() > 0) {
                                adapter = new OfficeAdapter(main_and_branch_office_detail.this, offices);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        };
        attendanceApiTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is treated as the picked image. dialogLogoView must exist, which
        // holds because the picker can only be opened from the dialog.
        if (data != null) {
            try {
                // compress the picked image to JPEG and keep it as Base64 for upload
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Compressed at JPEG quality 90. Flag 0 in the Base64 step is Base64.DEFAULT,
                    // which adds line breaks to the encoded text.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    byte[] byte_arr = byteArrayOutputStream.toByteArray();
                    dialogLogoView.setImageBitmap(bitmap);
                    logoBase64 = Base64.encodeToString(byte_arr, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows one row per office. It is given the activity's offices list, so items and offices are
     * the same object here.
     */
    public class OfficeAdapter extends RecyclerView.Adapter {

        private List<Office> items;
        private Context context;

        public OfficeAdapter(Context context, List<Office> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // Every listener below captures this position and looks the office up again when
            // tapped.
            OfficeViewHolder holder = (OfficeViewHolder) viewHolder;
            holder.officeNameText.setText(offices.get(position).getOfcName());
            holder.headOrBranchText.setText(offices.get(position).getOfcCategoryName());
            holder.stateCityText.setText(offices.get(position).getStateCity());
            holder.employeeCountText.setText(offices.get(position).getCountOfEmployee());
            // An exact match on the category name "Head Office" picks the head marker; every other
            // value gets the branch marker.
            if (offices.get(position).getOfcCategoryName().equals("Head Office"))
                holder.locationButton.setImageDrawable(getResources().getDrawable(R.mipmap.location_marker_head));
            else
                holder.locationButton.setImageDrawable(getResources().getDrawable(R.mipmap.location_marker_branch_new));

            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, latitude 12.9, longitude 77.5 and name "Main (HQ)" give
                    // geo:0,0?q=12.9,77.5(Main%20%28HQ%29). Uri.encode leaves the brackets as they
                    // are, so they are escaped by hand to keep the label's own brackets intact.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + offices.get(position).getOfcLatitude() + "," + offices.get(position).getOfcLongitude() + "(" + Uri.encode(offices.get(position).getOfcName()).replace("(", "%28").replace(")", "%29") + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricted to the Google Maps package, so the intent opens only that app.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });

            // The edit icon and the row open the same edit form, with insertOrUpdate "1" together
            // with coordinates and GST number.
            View.OnClickListener openEditForm = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(main_and_branch_office_detail.this, Office_Correction_Add_Page.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("insertOrUpdate", "1");
                    bundle.putString("add_or_edit", "edit");
                    bundle.putString("ofc_name", offices.get(position).getOfcName());
                    bundle.putString("ofc_id", offices.get(position).getOfcId());
                    bundle.putString("ofc_cate", offices.get(position).getOfcCategory());
                    bundle.putString("ofc_city", offices.get(position).getCityName());
                    bundle.putString("ofc_state", offices.get(position).getState());
                    bundle.putString("ofc_postal_add", offices.get(position).getPostalAddress());
                    bundle.putString("ofc_map_add", offices.get(position).getMapAddress());
                    bundle.putString("ofc_lat", offices.get(position).getOfcLatitude());
                    bundle.putString("ofc_lng", offices.get(position).getOfcLongitude());
                    bundle.putString("gst_number", offices.get(position).getGstNumber());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            };
            holder.editButton.setOnClickListener(openEditForm);
            holder.updateLayout.setOnClickListener(openEditForm);
            // Opens the approval list for this office alone, sending "branch" and its office id.
            holder.approvalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(main_and_branch_office_detail.this, ApproveRejectEmployeeList.class);
                    intent.putExtra("ofc_status", "branch");
                    intent.putExtra("office_id", offices.get(position).getOfcId());
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All rows use one layout. The view type is ignored.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_office_list, parent, false);
            OfficeViewHolder viewHolder = new OfficeViewHolder(view);
            return viewHolder;
        }

        public class OfficeViewHolder extends RecyclerView.ViewHolder {

            public TextView employeeCountText, officeNameText, headOrBranchText, stateCityText;
            ImageView editButton, locationButton;
            LinearLayout updateLayout, approvalLayout;

            /**
             * Looks up the row's views once, so binding only sets text, images and listeners.
             */
            public OfficeViewHolder(View view) {
                super(view);
                employeeCountText = (TextView) view.findViewById(R.id.txtEmployeeCount);
                officeNameText = (TextView) view.findViewById(R.id.txtOfficeName);
                headOrBranchText = (TextView) view.findViewById(R.id.txtHeadOrBranch);
                stateCityText = (TextView) view.findViewById(R.id.txtStateCity);
                editButton = (ImageView) view.findViewById(R.id.imgViewForEdit);
                locationButton = (ImageView) view.findViewById(R.id.imgViewLocation);
                updateLayout = (LinearLayout) view.findViewById(R.id.lnrOfcList);
                approvalLayout = (LinearLayout) view.findViewById(R.id.linearEmp);
            }
        }
    }

    /**
     * Binds the views, sets up the toolbar, refresh colours, list, add button and logo dialog,
     * then schedules the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_and_branch_office_list);
        companyLogoView = (CircleImageView) findViewById(R.id.imgViewCompanyLogo);
        totalEmployeesText = (TextView) findViewById(R.id.txtTotalAllEmployees);
        totalEmployeesLayout = (LinearLayout) findViewById(R.id.linearTotalEmp);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.update_office_detail));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addOfficeButton = (FloatingActionButton) findViewById(R.id.fbtnForAddOffices);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        recyclerView = (RecyclerView) findViewById(R.id.rclViewForOfficeLIst);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Called only after totalEmployeesLayout is found, because it attaches a click listener to
        // that layout.
        setupLocationClient();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addOfficeButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Hides the add button on any downward scroll (dy > 0) and on an upward scroll
                // while it is shown. For example, dy = 5 hides it, dy = -3 hides it only if it is
                // visible, and dy = 0 does nothing. The button returns once scrolling goes idle.
                if (dy > 0 ||dy<0 && addOfficeButton.isShown()) {
                    addOfficeButton.hide();
                }
            }
        });
        addOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add form gets insertOrUpdate "0" and "add" with no office fields, unlike the
                // edit form.
                Intent intent = new Intent(main_and_branch_office_detail.this, Office_Correction_Add_Page.class);
                Bundle bundle = new Bundle();
                bundle.putString("add_or_edit", "add");
                bundle.putString("insertOrUpdate", "0");
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        // Posted so the spinner and the first load start after the layout is attached.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                loadOffices();
            }
        });
        companyLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, and dialogLogoView is pointed at its image
                // for onActivityResult to fill.
                logoDialog = new Dialog(main_and_branch_office_detail.this);
                logoDialog.setContentView(R.layout.add_company_logo);
                // Not cancelable, so only the Cancel button or a successful upload closes it.
                logoDialog.setCancelable(false);
                logoDialog.show();
                dialogLogoView = (CircleImageView) logoDialog.findViewById(R.id.imgCompany);
                Button cancelButton = (Button) logoDialog.findViewById(R.id.btnCancel);
                Button addButton = (Button) logoDialog.findViewById(R.id.btnAdd);
                Picasso.get().load(companyLogoUrl).placeholder(getResources().getDrawable(R.drawable.company_logo)).error(getResources().getDrawable(R.drawable.company_logo)).into(dialogLogoView);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logoDialog.dismiss();
                    }
                });
                dialogLogoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickImage();
                    }
                });
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Upload is allowed only after an image has been encoded into logoBase64.
                        if (!logoBase64.equals("")) {
                            uploadCompanyLogo();
                        } else {
                            Toast.makeText(main_and_branch_office_detail.this, "Please Add Company Logo", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded each time the screen returns to the foreground, so offices edited
        // or added in the form show up.
        loadOffices();
    }

    @Override
    protected void onDestroy() {
        // The client exists only once setupLocationClient has run, hence the null check.
        if (locationClient != null)
            locationClient.disconnect();
        super.onDestroy();
    }
}
