/*
 * Shows attendance correction requests in a ListView, one AttendanceCorrection per row. Each row
 * fills deviation_list_row_item_of_my_request with the applied and attendance dates, in and out
 * times, and a status text coloured by the record. Each getView call inflates a new row and reads
 * the record at that position from the list given to the constructor. The approver and user remark
 * blocks are shown or removed per record.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.AttendanceCorrection;

import java.util.List;

/**
 * ListView adapter that shows one AttendanceCorrection request per row, with optional approver and
 * user remark sections.
 */
public class MyRequestListAdapter extends BaseAdapter {
    private Context context;
    List<AttendanceCorrection> items;
    public MyRequestListAdapter(Context context, List<AttendanceCorrection> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.deviation_list_row_item_of_my_request, null);
        TextView txtAttendanceDate = (TextView) rowView.findViewById(R.id.txtAttendanceDate);
        TextView txtAppliedDate = (TextView) rowView.findViewById(R.id.txtAppliedDate);
        TextView txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
        TextView txtInTime = (TextView) rowView.findViewById(R.id.txtInTime);
        TextView txtOutTime = (TextView) rowView.findViewById(R.id.txtOutTime);
        TextView txtRemarkHeader = (TextView) rowView.findViewById(R.id.txtRemark);
        TextView txtApproverRemark = (TextView) rowView.findViewById(R.id.txtapproverRemark);
        LinearLayout lnrApproverRemark = (LinearLayout)rowView.findViewById(R.id.lnrApproverRemark);
        LinearLayout lnrUserRemark = (LinearLayout)rowView.findViewById(R.id.lnrUserRemark);

        // The remark flags decide visibility. GONE removes a block from the layout so the row
        // shrinks, rather than leaving blank space as INVISIBLE would.
        final AttendanceCorrection attendanceRecord = items.get(position);

        if(attendanceRecord.hasApproverRemark() ){
            lnrApproverRemark.setVisibility(View.VISIBLE);
            txtApproverRemark.setText(attendanceRecord.getApproverRemark());
        }else {
            lnrApproverRemark.setVisibility(View.GONE);
        }

        if(attendanceRecord.hasUserRemark() ){
            lnrUserRemark.setVisibility(View.VISIBLE);
            txtRemarkHeader.setText(attendanceRecord.getUserRemark());
        }else {
            lnrUserRemark.setVisibility(View.GONE);
        }

        txtAppliedDate.setText(attendanceRecord.getAppliedDate());
        txtAttendanceDate.setText(attendanceRecord.getAttendanceDate());
        // getStatusColor must return a string Color.parseColor accepts, such as a hex form like
        // #RRGGBB. Anything else makes parseColor throw IllegalArgumentException, and this row is
        // not built.
        txtStatus.setTextColor(Color.parseColor(attendanceRecord.getStatusColor()));
        txtStatus.setText(attendanceRecord.getStatus());
        txtInTime.setText(attendanceRecord.getInTime());
        txtOutTime.setText(attendanceRecord.getOutTime());
        // The user remark is written whatever the flag says; when hasUserRemark is false the text
        // sits in a hidden block.
        txtRemarkHeader.setText(attendanceRecord.getUserRemark());

        return  rowView;
    }

}
