/*
 * Shows one employee's full list of attendance and complaint records, which arrive through the
 * Intent that opened the screen. onCreate sets up the toolbar, reads the employee name and a
 * serialized list of AttendanceDetail records from the Intent, and passes the list to an inner
 * adapter that draws it in a vertical RecyclerView. The adapter inflates one row layout per
 * record. bindRow changes the check-in and check-out timestamps from yyyy-MM-dd HH:mm:ss to
 * dd-MM-yyyy hh:mm:ss a, and shows placeholders when the work duration is empty. The home item
 * returns through onBackPressed.
 */
package com.peltabex.office_attendance.ServiceCRM;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.AttendanceDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FullTrackRecord extends AppCompatActivity { Toolbar toolbar;
    Button empNameButton;
    RecyclerView trackRecyclerView;
    TrackRecordAdapter adapter;
    /**
     * The empty list is only a starting value; onCreate replaces it with the list taken from the
     * Intent.
     */
    ArrayList<AttendanceDetail> tracks = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_track_record);

        toolbar=findViewById(R.id.toolbar);
        // This has to run before getSupportActionBar, or the title below would not be set on this
        // toolbar.
        this.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        this.getSupportActionBar().setTitle("Full Track Record");

        empNameButton=findViewById(R.id.btnEmpName);
        trackRecyclerView=findViewById(R.id.recyclerViewForTrackList);
        LinearLayoutManager sliderLayoutManager =new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        trackRecyclerView.setLayoutManager(sliderLayoutManager);

        empNameButton.setText(getIntent().getStringExtra("empName"));
        // The extra must have been stored as an ArrayList of AttendanceDetail. Any other
        // Serializable type makes this cast throw ClassCastException.
        tracks= (ArrayList<AttendanceDetail>) getIntent().getSerializableExtra("empFullTrackList");
        adapter = new TrackRecordAdapter(FullTrackRecord.this, tracks);
        trackRecyclerView.setAdapter(adapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break or return here, so the home item still goes on to super after
                // onBackPressed has run.
                onBackPressed();


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter keeps its own reference to the list it is given, and that reference hides the
     * activity's field of the same name.
     */
    private class TrackRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<AttendanceDetail> tracks;

        public TrackRecordAdapter(Context context, ArrayList<AttendanceDetail> tracks) {
            this.context = context;
            this.tracks = tracks;


        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // viewType is ignored because every row uses the same layout.
            return inflateRow(parent, viewType);
        }


        public RowViewHolder inflateRow(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself. The parent is
            // passed only so the row gets the right layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.full_track_record_list_row, parent, false);
            return new RowViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            // The cast always holds because inflateRow only ever creates RowViewHolder instances.
            bindRow((RowViewHolder) holder, position);

        }

        public void bindRow(RowViewHolder holder, int position) {
            holder.srNo.setText(tracks.get(position).getSrNo());
            holder.complainerName.setText(tracks.get(position).getComplainerName());
            holder.complainerAddress.setText(tracks.get(position).getComplainerAddress());
            holder.complainerReason.setText(tracks.get(position).getComplainerReason());

            // Both strings stay empty if parsing fails, so a bad timestamp shows as blank text
            // instead of crashing the bind.
            String inTime = "";
            String outTime = "";
            SimpleDateFormat sdf;
            Date d = null;
            try {
                // Convert the stored timestamps into the display format
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Check-in is parsed first, so if it fails the check-out conversion is skipped
                // too. If only check-out fails, for example on an empty string, inTime is kept and
                // outTime stays empty.
                d = sdf.parse(tracks.get(position).getCheckInTime());
                // The output uses 12-hour hh with an AM/PM marker, so 14:05:09 is shown as
                // 02:05:09 PM. Locale.US keeps the marker and digits independent of the device
                // locale.
                sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);
                inTime = sdf.format(d);
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                d = sdf.parse(tracks.get(position).getCheckOutTime());
                sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.US);
                outTime = sdf.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.workStatus.setText(tracks.get(position).getWorkStatus());
            // An empty work duration puts a placeholder in the check-out slot.
            if (!tracks.get(position).getWorkDuration().equals("")) {
                holder.checkInTime.setText(inTime);
                holder.checkOutTime.setText(outTime);

            } else {
                holder.checkInTime.setText(inTime);
                holder.checkOutTime.setText("--:--:--");
            }

            // A duration of 03:15:00 is shown as 03:15:00 Hrs, and an empty one is shown as
            // 00:00:00 Hrs.
            if (!tracks.get(position).getWorkDuration().equals(""))
                holder.workDuration.setText(tracks.get(position).getWorkDuration() + " Hrs");
            else
                holder.workDuration.setText("00:00:00 Hrs");
            holder.complainStatus.setText(tracks.get(position).getComplainStatus());


        }

        @Override
        public int getItemCount() {
            // The count comes from the list passed into the constructor, so the number of rows
            // matches the records sent through the Intent.
            return tracks.size();
        }


        /**
         * The nine TextViews are looked up once for each inflated row, so bindRow can fill
         * recycled rows without searching the view tree again.
         */
        class RowViewHolder extends RecyclerView.ViewHolder{
             TextView complainStatus ,srNo,complainerName,complainerAddress,complainerReason,checkInTime ,checkOutTime ,workStatus,workDuration;

            public RowViewHolder(@NonNull View itemView) {
                super(itemView);

                complainStatus=itemView.findViewById(R.id.txtComplainStatus);
                srNo=itemView.findViewById(R.id.txtSrNo);
                workDuration=itemView.findViewById(R.id.txtWorkDuration);
                workStatus=itemView.findViewById(R.id.txtWorkStatus);
                checkOutTime=itemView.findViewById(R.id.txtCheckOutTime);
                checkInTime=itemView.findViewById(R.id.txtCheckInTime);
                complainerReason=itemView.findViewById(R.id.txtComplainerReason);
                complainerAddress=itemView.findViewById(R.id.txtComplainerAddress);
                complainerName=itemView.findViewById(R.id.txtComplainerName);

            }
        }



    }
}
