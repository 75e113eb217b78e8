/*
 * Shows a scrolling list of AttendanceEntry records from the fragment arguments, drawing each row
 * as either a live-track entry or a GPS on/off entry. onCreate reads the lists out of the
 * arguments. onCreateView builds a vertical RecyclerView backed by a TrackRecordAdapter over
 * trackRecords. The adapter's bindHolder uses each record's GPS status to choose which of the
 * row's two layouts is visible.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.peltabex.office_attendance.model_classes.DistanceRecord;

import java.util.ArrayList;
import java.util.List;

public class FullTrackFragment extends Fragment {

    RecyclerView trackList;
    Bundle arguments;

    ArrayList<DistanceRecord>travelTracks=new ArrayList<>();
    ArrayList<AttendanceEntry> trackRecords =new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments=getArguments();
        travelTracks= (ArrayList<DistanceRecord>) arguments.getSerializable("arraylist");

       // This list is the one the adapter displays; it must not be null, because getItemCount
       // calls size on it and Bundle.getSerializable returns null for a missing key.
       trackRecords = ( ArrayList<AttendanceEntry>) arguments.getSerializable("full_live_track_record");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView=inflater.inflate(R.layout.show_full_traveling_track,null);
        trackList= (RecyclerView) parentView.findViewById(R.id.recyclerViewForFullTrackDetail);
        LinearLayoutManager mng=new LinearLayoutManager(getActivity());
        trackList.setLayoutManager(mng);

        TrackRecordAdapter adapter=new TrackRecordAdapter(getActivity(),trackRecords);
        trackList.setAdapter(adapter);


        return parentView;
    }

    /**
     * Each row inflates both a live-track layout and a GPS-status layout, and bindHolder shows
     * exactly one of them.
     */
    public class TrackRecordAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<AttendanceEntry> records;



        public class TrackRecordViewHolder extends RecyclerView.ViewHolder {

            public TextView dateTimeGpsText;
            public TextView gpsStatusText;
            public TextView distanceText;

            public TextView liveTrackDateTimeText;
            public TextView onlineStatusText;
            public TextView activityDoneText;
            public TextView addressText;
            public TextView gpsOrNetText;

            LinearLayout gpsStatusLayout;
            LinearLayout liveTrackLayout;


            public TrackRecordViewHolder(View itemView) {
                super(itemView);

                dateTimeGpsText=(TextView)itemView.findViewById(R.id.txtDateTimeGPS);
                gpsStatusText=(TextView)itemView.findViewById(R.id.txtGpsStatus);
                distanceText=(TextView)itemView.findViewById(R.id.txtDistance);

                liveTrackDateTimeText=(TextView)itemView.findViewById(R.id.txtDateTimeLiveTrack);
                onlineStatusText=(TextView)itemView.findViewById(R.id.txtOnlineOrOffline);
                activityDoneText=(TextView)itemView.findViewById(R.id.txtIsActivityDone);
                addressText=(TextView)itemView.findViewById(R.id.txtAddress);

                liveTrackLayout=(LinearLayout)itemView.findViewById(R.id.lnrForLive_trackrecord);
                gpsStatusLayout=(LinearLayout)itemView.findViewById(R.id.lnrForGpsStatus);

                gpsOrNetText=(TextView)itemView.findViewById(R.id.txtIsGPSORNET);

            }
        }

        public TrackRecordAdapter(Context context,List<AttendanceEntry> records){
                this.context=context;
            this.records=records;
        }



        @Override
        public TrackRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }


        public TrackRecordViewHolder createHolder(ViewGroup parent, int viewType){

            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_live_track_full_gps_live_track_status_record,parent,false);
            TrackRecordViewHolder holder=new TrackRecordViewHolder(v);
            return holder;
        }

        /**
         * The date and time go into both layouts, so whichever one ends up visible shows them.
         */
        public void bindHolder(TrackRecordViewHolder holder, int position){

             AttendanceEntry r=records.get(position);
             holder.dateTimeGpsText.setText(r.getDateTime());

             holder.liveTrackDateTimeText.setText(r.getDateTime());

            //this condition represents live track record
             if(r.getGpsStatus().equals("")){


                       // An empty GPS status marks a live-track record, and getGpsStatus must not
                       // be null or equals throws. Both layouts get their visibility set in each
                       // branch, because recycled rows otherwise keep the previous record's
                       // layout.
                       holder.liveTrackLayout.setVisibility(View.VISIBLE);
                        holder.gpsStatusLayout.setVisibility(View.GONE);

                        holder.gpsOrNetText.setText(r.getGpsOrNet());
                        // A distance of 3.5 shows as "3.5 KM".
                        holder.distanceText.setText(r.getDistance()+" KM");
                        holder.addressText.setText(r.getAddress());

                        // Only "N" counts as online and shows green; any other value, including an
                        // empty one, shows OFFLINE in red.
                        if (r.getOfflineStatus().equals("N")) {
                            holder.onlineStatusText.setText("ONLINE");
                            holder.onlineStatusText.setTextColor(Color.GREEN);
                        } else {
                            holder.onlineStatusText.setText("OFFLINE");
                            holder.onlineStatusText.setTextColor(Color.RED);
                        }

                        // "0" shows DIRECT and any other value shows BY ACTIVITY.
                        if (r.getActivityStatus().equals("0")) {
                            holder.activityDoneText.setText("DIRECT");
                        } else {
                            holder.activityDoneText.setText("BY ACTIVITY");
                        }


            }

            else{

                 // A non-empty GPS status makes this a GPS on/off row.
                 holder.liveTrackLayout.setVisibility(View.GONE);
                 holder.gpsStatusLayout.setVisibility(View.VISIBLE);

                    // "0" means GPS off in red, and any other non-empty value shows GPS ON in
                    // green; onlineStatusText is given the same colour.
                    if(r.getGpsStatus().equals("0")){
                        holder.gpsStatusText.setText("GPS OFF");
                        holder.gpsStatusText.setTextColor(Color.RED);
                        holder.onlineStatusText.setTextColor(Color.RED);
                    }

                    else{
                        holder.gpsStatusText.setText("GPS ON");
                        holder.gpsStatusText.setTextColor(Color.GREEN);
                        holder.onlineStatusText.setTextColor(Color.GREEN);
                    }


            }





        }



        @Override
        public int getItemCount() {
            // One row per record.
            return records.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so the cast to TrackRecordViewHolder holds.
            bindHolder((TrackRecordViewHolder)holder,position);

        }
    }




}
