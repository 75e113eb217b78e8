/*
 * Shows the current user's own leave requests in a ListView, one row per OwnLeaveRecord. getView
 * inflates a new row on each call and shows the dates, leave type, approver remark, status colour
 * and an optional letter image that opens in a zoomable dialog. Deleting goes through
 * MyLeaveRequest.cancelLeave, reached by casting the context, so the adapter must be created with
 * a MyLeaveRequest activity as its context. Both the delete button and a tap on the row call it,
 * and only when the record's canDelete flag is "Y".
 */
package com.peltabex.office_attendance.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.MyLeaveRequest;
import com.peltabex.office_attendance.model_classes.OwnLeaveRecord;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LeaveStatusAdapter extends BaseAdapter {
    Context context;
    List<OwnLeaveRecord> item;
    /**
     * These views are reassigned on every getView call and end up pointing at the latest row
     * built.
     */
    TextView employeeName, toDate,applyDateLabel , applyDate,fromDate,statusText,leaveTypeText,approverRemarkText,deleteButton;
    LinearLayout approverRemarkLayout;
    ImageView letterImage;
    public LeaveStatusAdapter(Context ctx,List<OwnLeaveRecord> item) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        final OwnLeaveRecord leaveRecord ;
        vi = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leave_status_list_item, null);
        approverRemarkLayout = (LinearLayout) vi.findViewById(R.id.lnrapproverRemark);
        deleteButton = (TextView) vi.findViewById(R.id.btnDeleteLeave);
        applyDate = (TextView) vi.findViewById(R.id.apply_date);
        approverRemarkText = (TextView) vi.findViewById(R.id.txtapproverRemark);
        fromDate = (TextView) vi.findViewById(R.id.fromdate);
        leaveTypeText = (TextView) vi.findViewById(R.id.leaveType);
        toDate = (TextView) vi.findViewById(R.id.todate);
        statusText = (TextView) vi.findViewById(R.id.status);
        applyDateLabel = (TextView) vi.findViewById(R.id.txt_apply_date);
        employeeName = (TextView) vi.findViewById(R.id.name);
        letterImage = (ImageView) vi.findViewById(R.id.imgViewLetter);
        leaveRecord = item.get(position);
        try {
            // An empty letter name hides the image; otherwise the letter URL loads, with the
            // placeholder drawable shown until it arrives or if it fails.
            if(leaveRecord.getLetter().equals("")) {
                letterImage.setVisibility(View.GONE);
            } else {
                letterImage.setVisibility(View.VISIBLE);
                Picasso.get().load(leaveRecord.getLetterUrl()).placeholder(context.getResources().getDrawable(R.drawable.no_letter_found)).into(letterImage);
            }
            // The listener is set even when the image is hidden; a GONE view cannot be tapped, so
            // it only matters for rows with a letter.
            letterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog imageDialog = new Dialog(context);
                    imageDialog.setContentView(R.layout.zoom_image_dialog);
                    ImageView fullImage = (ImageView)imageDialog.findViewById(R.id.imgViewForZoomImage);
                    Picasso.get().load(leaveRecord.getLetterUrl()).placeholder(context.getResources().getDrawable(R.drawable.no_letter_found)).into(fullImage);
                    // PhotoViewAttacher adds pinch zoom to the dialog image, and update refreshes
                    // it for the current drawable.
                    new PhotoViewAttacher(fullImage).update(); // For applying zoom
                    imageDialog.show();
                }
            });
            // The remark block is shown only for a non-empty remark.
            if(!leaveRecord.getApproverRemark().equals("")) {
                approverRemarkLayout.setVisibility(View.VISIBLE);
                approverRemarkText.setText(leaveRecord.getApproverRemark());
            }
            else
                approverRemarkLayout.setVisibility(View.GONE);
            leaveTypeText.setText(leaveRecord.getLeaveType());
            applyDate.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getApplyDate())));
            // The range becomes one string "<from> TO <to>", each date reformatted from yyyy-MM-dd
            // to dd-MM-yyyy; a ParseException on any of the dates skips the rest of the try block.
            fromDate.setText(new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getFromDate()))+" TO "+ new SimpleDateFormat("dd-MM-yyyy",Locale.US).format(new SimpleDateFormat("yyyy-MM-dd",Locale.US).parse(leaveRecord.getToDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only the exact text "Y" shows the button; any other value, including "y", hides it.
        if(leaveRecord.getCanDelete().equals("Y")){
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }
        // The listener is set either way; a GONE button cannot be clicked.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyLeaveRequest)context).cancelLeave(leaveRecord.getLeaveId());
            }
        });
        // Five case-insensitive spellings are matched; any other status leaves the status view's
        // text and background as inflated.
        if (leaveRecord.getStatus().equalsIgnoreCase("PENDING")) {
            statusText.setBackgroundColor(context.getResources().getColor(R.color.samajcolorprimary));
            statusText.setText(leaveRecord.getStatus());
        }else if(leaveRecord.getStatus().equalsIgnoreCase("APPROVE")) {

            statusText.setBackgroundColor(context.getResources().getColor(R.color.green));
            statusText.setText(leaveRecord.getStatus());
        }else if(leaveRecord.getStatus().equalsIgnoreCase("Rejected")) {

            statusText.setBackgroundColor(context.getResources().getColor(R.color.red));
            statusText.setText(leaveRecord.getStatus());
        }else if(leaveRecord.getStatus().equalsIgnoreCase("APPROVED")) {

            statusText.setBackgroundColor(context.getResources().getColor(R.color.green));
            statusText.setText(leaveRecord.getStatus());
        }else if(leaveRecord.getStatus().equalsIgnoreCase("Reject")) {

            statusText.setBackgroundColor(context.getResources().getColor(R.color.red));
            statusText.setText(leaveRecord.getStatus());
        }
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // same condition that shows this row's delete button
                if(leaveRecord.getCanDelete().equals("Y"))
                    ((MyLeaveRequest)context).cancelLeave(leaveRecord.getLeaveId());
            }
        });
        return vi;
    }

}
