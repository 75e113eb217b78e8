/*
 * Fills a ListView with one row per Complain, showing the employee name, mobile number, attendance
 * date, applied date and remark. A tap on the underlined number opens the phone dialer with that
 * number. Each getView call inflates deviation_list_row_item and reads the Complain at that
 * position from the list passed to the constructor.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.Complain;

import java.util.List;

public class DeviationListAdapter extends BaseAdapter{
    /**
     * These view fields are overwritten on every getView call, so between calls they hold the
     * views of the most recently built row.
     */
    TextView mobileNumber;
    TextView attendanceDate;
    TextView appliedDate;
    TextView remark;
    TextView employeeName;
    Context context;
    List<Complain> items;
    public DeviationListAdapter(Context context, List<Complain> items) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.deviation_list_row_item, null);
             mobileNumber = (TextView) rowView.findViewById(R.id.txtEmpMobileNumber);
             employeeName = (TextView) rowView.findViewById(R.id.empNamWithDesignation);
             attendanceDate = (TextView) rowView.findViewById(R.id.txtAttendanceDate);
             appliedDate = (TextView) rowView.findViewById(R.id.txtAppliedDate);
             remark = (TextView) rowView.findViewById(R.id.txtRemark);
           // Declared final so the click listener below captures this row's Complain rather than
           // reading the shared fields, which later rows overwrite.
           final Complain complain = items.get(position);
                   appliedDate.setText(complain.getAppliedDate());
                   attendanceDate.setText(complain.getAttendanceDate());
                   remark.setText(complain.getRemark());
                   employeeName.setText(complain.getEmployeeName());
            mobileNumber.setText(complain.getMobileNumber());
            // OR-ing in the underline flag keeps any paint flags the layout already set.
            mobileNumber.setPaintFlags(mobileNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mobileNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // starts until the user places it.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:"+complain.getMobileNumber()));
                    context.startActivity(intent);

                }
            });
        return  rowView;
    }



}
