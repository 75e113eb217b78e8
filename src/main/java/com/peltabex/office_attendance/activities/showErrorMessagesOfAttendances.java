/*
 * Lists colleague attendance records that carry a problem message, newest id first, then updates
 * the table's isSeen column. onCreate reads the rows with a raw query, wraps each in an
 * OfficeLocation, closes the cursor, runs the update, closes the helper and hands the list to
 * ErrorMessageAdapter. The adapter binds the message, attendance type, date-time and mobile number
 * into row_for_error_message_list views through ErrorMessageViewHolder. The list is loaded once
 * per onCreate, and the adapter holds the same ArrayList.
 */
package com.peltabex.office_attendance.activities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.OfficeLocation;

import java.util.ArrayList;
import java.util.List;

public class showErrorMessagesOfAttendances extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<OfficeLocation> errorMessages = new ArrayList<>();
    ErrorMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_attendance_error_messages);
        Toolbar toolbar=((Toolbar)findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerViewForErrorMessages);
        //load from the database
        AttendanceDbHelper attendanceDbHelper=new AttendanceDbHelper(this);
        // The query returns the constant 'colligue attendance' as attType and joins the date
        // (formatted day-month-year) and in_time with a space into dateTime. problem!='' drops
        // empty problems, and in SQL a NULL problem also fails this test, so those rows are left
        // out too.
        Cursor cursor=attendanceDbHelper.runQuery("select id,  'colligue attendance' as attType, colligue_attendance_table.problem , colligue_attendance_table.coligue_mobile_number,  (strftime('%d-%m-%Y', date)||' '|| colligue_attendance_table.in_time) as dateTime from colligue_attendance_table where problem!='' order by id desc");

        while (cursor.moveToNext()) {

            // Values go into OfficeLocation in the order id, type, problem, date-time, mobile.
            // onBindViewHolder reads them back through getCode, getName, getLatitude and
            // getLongitude, so those getters must keep matching these positions.
            OfficeLocation officeLocation = new OfficeLocation(cursor.getString(cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("attType")),
                    cursor.getString(cursor.getColumnIndex("problem")),
                    cursor.getString(cursor.getColumnIndex("dateTime")),
                    cursor.getString(cursor.getColumnIndex("coligue_mobile_number"))
            );
            errorMessages.add(officeLocation);

        }
        // All rows are copied into errorMessages before this point, so the adapter never touches
        // the database.
        cursor.close();

        // mark all colleague attendance messages as seen
        ContentValues contentValues=new ContentValues();
        contentValues.put("isSeen","Y");
        // Runs after the rows are copied, so this visit still lists them. The query doesn't filter
        // on isSeen, so rows marked here still appear on later visits.
        attendanceDbHelper.updateRows("colligue_attendance_table", contentValues,"");
        attendanceDbHelper.close();


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ErrorMessageAdapter(this, errorMessages);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();


        if (id == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public class ErrorMessageAdapter extends RecyclerView.Adapter<ErrorMessageAdapter.ErrorMessageViewHolder> {

        private List<OfficeLocation> items;
        private Context context;


        public ErrorMessageAdapter(Context context, List<OfficeLocation> items) {
            this.context = context;
            this.items = items;

        }


        /**
         * Inflated with attachToRoot false because RecyclerView attaches each row itself.
         */
        @NonNull
        @Override
        public ErrorMessageAdapter.ErrorMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_for_error_message_list, parent, false);
            ErrorMessageAdapter.ErrorMessageViewHolder viewHolder = new ErrorMessageAdapter.ErrorMessageViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ErrorMessageAdapter.ErrorMessageViewHolder holder, int position) {
            // The message comes from getCode, the type from getName, the date-time from
            // getLatitude and the mobile number from getLongitude, matching how onCreate filled
            // each OfficeLocation.
            holder.messageText.setText(items.get(position).getCode());
            holder.attendTypeText.setText(items.get(position).getName());
            holder.dateText.setText(items.get(position).getLatitude());
            holder.mobileText.setText(items.get(position).getLongitude());


        }

        @Override
        public int getItemCount() {
            // Counts the list passed in. Adding to errorMessages later would need a notify call
            // before the view shows the change.
            return items.size();
        }


        /**
         * Looks up the four TextViews once per inflated row, so binding doesn't search the view
         * tree again.
         */
        public class ErrorMessageViewHolder extends RecyclerView.ViewHolder {

            TextView attendTypeText, messageText, dateText, mobileText;


            public ErrorMessageViewHolder(View view) {
                super(view);

                attendTypeText = (TextView) view.findViewById(R.id.txtAttendType);
                messageText =  view.findViewById(R.id.txtMessage);
                dateText = view.findViewById(R.id.txtDate);
                mobileText = view.findViewById(R.id.txtMobileNumber);


            }

        }
    }
}
