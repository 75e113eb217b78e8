/*
 * Shows leave requests awaiting approval in a ListView, one row per LeaveApproval. getView
 * inflates a new row on each call without reusing convertView, fills it from the record at that
 * position and colours the status by its text. Dates arrive as yyyy-MM-dd and are shown as
 * dd-MM-yyyy.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.LeaveApproval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LeaveApprovalAdapter extends BaseAdapter {
    Context context;
    List<LeaveApproval> item;
    /**
     * These views are reassigned on every getView call, so after a call they refer only to the
     * latest row built.
     */
    TextView employeeName, toDate,applyDateLabel , applyDate,fromDate,statusText,departmentText,designationText,dayTypeText;

    public LeaveApprovalAdapter(Context ctx,List<LeaveApproval> item) {
        this.context = ctx;
        this.item = item;
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        LeaveApproval leaveRecord ;
        vi = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leave_status_list_item_for_approve, null);
        employeeName = (TextView) vi.findViewById(R.id.name);
        dayTypeText = (TextView) vi.findViewById(R.id.txtdayType);
        applyDate = (TextView) vi.findViewById(R.id.apply_date);
        fromDate = (TextView) vi.findViewById(R.id.fromdate);
        toDate = (TextView) vi.findViewById(R.id.todate);
        statusText = (TextView) vi.findViewById(R.id.status);
        applyDateLabel = (TextView) vi.findViewById(R.id.txt_apply_date);
        departmentText = (TextView) vi.findViewById(R.id.txtDepartment);
        designationText = (TextView) vi.findViewById(R.id.txtDesignation);
        leaveRecord = item.get(position);

        try {

            dayTypeText.setText(leaveRecord.getDayType());
            // Parses yyyy-MM-dd and reformats as dd-MM-yyyy, with Locale.US keeping the digits
            // independent of the device locale; a ParseException skips the rest of this block,
            // leaving later fields as inflated.
            applyDate.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getApplyDate())));
            // The heading reads "<employee name> wants <day type>".
            employeeName.setText(leaveRecord.getEmployeeName()+" wants "+leaveRecord.getDayType());
            departmentText.setText(leaveRecord.getDepartment());
            designationText.setText(leaveRecord.getDesignation());
            designationText.setText(leaveRecord.getDesignation());
            departmentText.setText(leaveRecord.getDepartment());
            fromDate.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getFromDate())));
            toDate.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getToDate())));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Matching ignores case: PENDING gets the primary colour, APPROVED or APPROVE green,
        // REJECTED or REJECT red.
        if (leaveRecord.getStatus().equalsIgnoreCase("PENDING")) {
            statusText.setBackgroundColor(context.getResources().getColor(R.color.samajcolorprimary));
        }else if(leaveRecord.getStatus().equalsIgnoreCase("APPROVED")||leaveRecord.getStatus().equalsIgnoreCase("APPROVE")) {

            statusText.setBackgroundColor(context.getResources().getColor(R.color.green));
        }else if(leaveRecord.getStatus().equalsIgnoreCase("Rejected")||leaveRecord.getStatus().equalsIgnoreCase("Reject")) {
            statusText.setBackgroundColor(context.getResources().getColor(R.color.red));
        }else{
            // unknown status: the status view keeps its layout text
            return vi;
        }
        // Only recognised statuses reach here, so the shown text is the record's own spelling of
        // its status.
        statusText.setText(leaveRecord.getStatus());
        return vi;
    }

}
