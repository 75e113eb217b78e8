/*
 * Shows the landmark entries that match one chosen filter. It reads the static list
 * `Dashboard_Information_Details.landMarkList`, which another screen must fill before this one
 * opens. Intent extras choose the filter: ward, then route ("rout"), then employee id, and
 * otherwise the landmark type id saved in `onCreate`. `loadLandMarks` copies each matching entry
 * into a new `LandmarkTask` and hands the result to a `DashboardAdapter` on the RecyclerView, so
 * `onCreate` has to set up the RecyclerView before it calls `loadLandMarks`.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DashboardAdapter;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.LandmarkTask;

import java.util.ArrayList;
import java.util.List;

public class LandMark_Detail_Information extends AppCompatActivity {
    Toolbar toolbar;
    private RecyclerView recyclerView;
    private DashboardAdapter adapter;
    /**
     * Rows shown by the adapter. `loadLandMarks` replaces this list with a new one on every call,
     * so earlier results never carry over.
     */
    private List<LandmarkTask> landMarks = new ArrayList<>();
    AttendanceDbHelper databaseHelper;
    /**
     * Type id used by the fallback filter. It stays at its initial value when `onCreate` skips
     * reading the "LandMarkId" extra, and it becomes null when that extra is absent, because
     * `getStringExtra` returns null for a missing key.
     */
    String landMarkId = "";

    // Filters the dashboard entries by ward, route, employee or landmark id, depending on the extras passed
    public void loadLandMarks() {
        try {
            // When the shared list is empty, the adapter is set to null so the RecyclerView shows
            // no rows.
            if (Dashboard_Information_Details.landMarkList.size() > 0) {
                landMarks = new ArrayList<LandmarkTask>();
                // The filters are checked in a fixed order (ward, "rout", "empid", then type id),
                // and only the first extra present is applied. An intent carrying both "ward" and
                // "empid" is filtered by ward alone.
                if (getIntent().hasExtra("ward")) {
                    for (int i = 0; i <= Dashboard_Information_Details.landMarkList.size() - 1; i++) {
                        // `equals` is called on the entry's own ward, so an entry with a null ward
                        // throws. The catch below then stops the whole load and leaves the
                        // previous adapter in place.
                        if (Dashboard_Information_Details.landMarkList.get(i).getWard().equals(getIntent().getStringExtra("ward"))) {
                            // The new object takes nine fields of the source entry. Ward, route,
                            // employee id and type id are not passed to the constructor, so the
                            // adapter receives only the copied fields.
                            LandmarkTask landMark = new LandmarkTask(
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkId(),
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEmployeeName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getMobile(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getSbmImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEntryDate(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImageFolderUrl(),
                                    Dashboard_Information_Details.landMarkList.get(i).getRemark()
                            );
                            landMarks.add(landMark);
                        }
                    }
                } else if (getIntent().hasExtra("rout")) {
                    for (int i = 0; i <= Dashboard_Information_Details.landMarkList.size() - 1; i++) {
                        if (Dashboard_Information_Details.landMarkList.get(i).getRoute().equals(getIntent().getStringExtra("rout"))) {
                            LandmarkTask landMark = new LandmarkTask(
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkId(),
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEmployeeName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getMobile(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getSbmImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEntryDate(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImageFolderUrl(),
                                    Dashboard_Information_Details.landMarkList.get(i).getRemark()

                            );
                            landMarks.add(landMark);
                        }
                    }
                } else if (getIntent().hasExtra("empid")) {
                    for (int i = 0; i <= Dashboard_Information_Details.landMarkList.size() - 1; i++) {
                        // Here the filter compares the entry's employee id with the "empid" extra.
                        if (Dashboard_Information_Details.landMarkList.get(i).getEmpId().equals(getIntent().getStringExtra("empid"))) {
                            LandmarkTask landMark = new LandmarkTask(
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkId(),
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEmployeeName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getMobile(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getSbmImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEntryDate(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImageFolderUrl(),
                                    Dashboard_Information_Details.landMarkList.get(i).getRemark()
                            );
                            landMarks.add(landMark);
                        }
                    }
                } else {
                    // Fallback when no filter extra is present: it matches on the landmark type
                    // id. If `landMarkId` is null, `equals(null)` is false for every entry, so the
                    // list comes out empty.
                    for (int i = 0; i <= Dashboard_Information_Details.landMarkList.size() - 1; i++) {
                        if (Dashboard_Information_Details.landMarkList.get(i).getLandMarkTypeId().equals(landMarkId)) {
                            LandmarkTask landMark = new LandmarkTask(
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkId(),
                                    Dashboard_Information_Details.landMarkList.get(i).getLandMarkName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEmployeeName(),
                                    Dashboard_Information_Details.landMarkList.get(i).getMobile(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getSbmImage(),
                                    Dashboard_Information_Details.landMarkList.get(i).getEntryDate(),
                                    Dashboard_Information_Details.landMarkList.get(i).getImageFolderUrl(),
                                    Dashboard_Information_Details.landMarkList.get(i).getRemark()
                            );
                            landMarks.add(landMark);
                        }
                    }
                }
                // A new adapter is built on every call, so the RecyclerView always shows the list
                // just filtered.
                adapter = new DashboardAdapter(LandMark_Detail_Information.this, landMarks);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            // Any failure, such as a null field during the comparisons, is only logged, and the
            // RecyclerView keeps whatever adapter it had before.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_details);
        databaseHelper = new AttendanceDbHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title comes from the "LandMarkName" extra passed in by the caller.
        getSupportActionBar().setTitle(getIntent().getStringExtra("LandMarkName"));
        try {
            Intent in = getIntent();
            // When a "which" extra is present, "LandMarkId" is ignored and `landMarkId` keeps its
            // initial value for the fallback filter.
            if (!in.hasExtra("which")) {
                landMarkId = in.getStringExtra("LandMarkId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `loadLandMarks` calls `setAdapter` on this view, so it must be looked up and given a
        // layout manager before the call below.
        recyclerView = (RecyclerView) findViewById(R.id.recycle_landmark);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadLandMarks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like the back button. The result of the superclass call is
        // still returned, because this case does not return on its own.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
