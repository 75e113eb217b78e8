/*
 * Lists the signed-in employee's tasks under one of two filters, lets the user complete a task
 * with a remark and up to four camera photos, and opens a task's remark history. The employee id
 * is read once from the local user_detail table. loadTasks then sends that id with filterStatus
 * through AttendanceApiTask and rebuilds the RecyclerView from the reply. Under filter "0", a row
 * tap or its radio button opens a completion dialog. Each capture tap queues an empty slot in
 * remarkImages and starts the camera, and onActivityResult encodes the photo into that slot and
 * shows it in a new row. Submitting posts the remark, completeStatus and the photos through
 * submitRemark, which reloads the list on success, and closing the dialog resets all capture
 * state.
 */
package com.peltabex.office_attendance.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.TaskRow;
import com.peltabex.office_attendance.model_classes.ValueHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends Fragment implements View.OnTouchListener {

    RecyclerView recyclerView;
    AttendanceDbHelper dbHelper;
    String empId = "";
    FloatingActionButton fabFilter;
    /**
     * Index in remarkImages of the photo removed by the latest cancel tap, or -1 when that tap's
     * tag matched no entry.
     */
    int selectedIndex;
    TaskAdapter adapter;
    /**
     * Only one completion dialog is tracked: dialog, cameraLayout, imageRow and cancelImage are
     * overwritten by each row tap or capture tap. onActivityResult works on whatever they hold
     * when the camera returns.
     */
    Dialog dialog;
    LinearLayout cameraLayout;
    ImageView cancelImage;
    View imageRow;
    ImageView remarkPreview;
    ArrayList<TaskRow> tasks = new ArrayList<>();
    /**
     * Sent with every task load. The filter sheet's Complete button sets "1" and its Incomplete
     * button sets "0", and only under "0" can a task be opened for completion.
     */
    String filterStatus = "0";
    /**
     * Number of photos captured and kept in the open dialog. It rises only in onActivityResult,
     * falls on a cancel tap, and caps captures at four.
     */
    int photoCount = 0;
    /**
     * Holds one ValueHolder per kept photo with its base64 JPEG, in the same order as the rows in
     * cameraLayout. While the camera is open, one trailing empty placeholder is added.
     */
    ArrayList<ValueHolder> remarkImages = new ArrayList<>();
    /**
     * Holds "1" while the dialog's completion checkbox is ticked and "0" otherwise; the value is
     * sent with the remark.
     */
    String completeStatus = "0";
    /**
     * Holds the most recently encoded photo; it is cleared at each capture tap and when the dialog
     * closes.
     */
    String base64Image = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_task, null);
        fabFilter = view.findViewById(R.id.fabFilterTask);
        recyclerView = view.findViewById(R.id.recyclerViewForTask);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        dbHelper = new AttendanceDbHelper(getActivity());
        // Only the first row's emp_id is used. If user_detail is empty, empId keeps its initial
        // empty string, and every load and submit goes out with that empty id.
        Cursor cursor = dbHelper.runQuery("select emp_id from user_detail");
        if (cursor.moveToFirst()) {
            empId = cursor.getString(cursor.getColumnIndex("emp_id"));
        }
        cursor.close();
        // Each sheet button stores the new filter before reloading. loadTasks reads filterStatus
        // when it sends the request, and bindRow reads it when deciding whether to show the
        // completion radio.
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialog sheet = new BottomSheetDialog(getActivity());
                sheet.setContentView(R.layout.complete_incomplete_layout);
                sheet.show();
                Button btnComplete = sheet.findViewById(R.id.btnComplete);
                Button btnIncomplete = sheet.findViewById(R.id.btnIncomplete);
                btnComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.dismiss();
                        filterStatus = "1";
                        loadTasks();
                    }
                });
                btnIncomplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheet.dismiss();
                        filterStatus = "0";
                        loadTasks();
                    }
                });
            }
        });
        DeviceStateHelper helper = new DeviceStateHelper();
        // With no network at start-up, only a toast is shown and the list stays empty until a
        // filter choice calls loadTasks.
        if (helper.isNetworkAvailable()) {
            loadTasks();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Clears the list and notifies the current adapter before the request, so stale rows disappear
     * while it runs. Rows from the reply are then appended to this same list.
     */
    private void loadTasks() {
        tasks.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        new AttendanceApiTask(getActivity(), 73) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject data = result.getJSONObject(i);
                                // Each entry needs id, date and task. A missing key throws
                                // JSONException, which ends the loop and keeps the rows added so
                                // far without setting a new adapter.
                                TaskRow taskRow = new TaskRow(data.getString("id"), data.getString("date"), data.getString("task"));
                                tasks.add(taskRow);
                            }
                            // A new adapter wraps the refilled list on each successful load.
                            adapter = new TaskAdapter(getActivity(), tasks);
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Any status other than "true" removes the adapter so nothing is
                            // listed, and the reply's "message" is toasted; getString requires
                            // that key to be present.
                            tasks.clear();
                            recyclerView.setAdapter(null);
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(empId, filterStatus);
    }

    /**
     * Binds TaskRow entries to task_list_row views with a single view type. Its tasks field is the
     * fragment's own list, so clearing that list in loadTasks empties this adapter too.
     */
    private class TaskAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<TaskRow> tasks;

        public TaskAdapter(Context context, ArrayList<TaskRow> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        public TaskViewHolder inflateRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row, parent, false);
            TaskAdapter.TaskViewHolder viewHolder = new TaskAdapter.TaskViewHolder(view);
            return viewHolder;
        }

        /**
         * position is captured as a final value by the radio and history listeners, so they act on
         * the row's position at bind time. Rebinding after notifyDataSetChanged gives them the new
         * value.
         */
        public void bindRow(TaskViewHolder viewHolder, final int position) {
            // Dates arrive as year-month-day and are shown as day-month-year with two-digit day
            // and month. A date that fails to parse leaves the date text empty.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date dt1 = null;
            String formatedDate = "";
            try {
                dt1 = format1.parse(tasks.get(position).getDate());
                SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                formatedDate = format2.format(dt1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.dateText.setText(formatedDate);
            viewHolder.taskText.setText(tasks.get(position).getTask());
            // The completion radio is shown only under filter "0", and its click listener below
            // also does nothing under any other filter.
            if (filterStatus.equals("0")) {
                viewHolder.completeRadio.setVisibility(View.VISIBLE);
            } else {
                viewHolder.completeRadio.setVisibility(View.GONE);
            }
            viewHolder.completeRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterStatus.equals("0")) {
                        // The radio stays checked while the dialog is open. The dismiss listener
                        // unchecks it, so a closed dialog leaves the row looking as before.
                        viewHolder.completeRadio.setChecked(true);
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialog_for_comlete_task);
                        // Copying the current window attributes and overriding three fields makes
                        // the dialog span the screen width, fit its content's height and sit
                        // centred.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(dialog.getWindow().getAttributes());
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER;
                        dialog.getWindow().setAttributes(params);
                        dialog.show();
                        final EditText edtRemark = dialog.findViewById(R.id.edtRemark);
                        ImageView imgViewCapture = dialog.findViewById(R.id.imageViewCapture);
                        remarkPreview = dialog.findViewById(R.id.imageViewRemark);
                        Button btnSubmitRemark = dialog.findViewById(R.id.btnSubmitRemark);
                        final CheckBox chkBoxCompeteTask = dialog.findViewById(R.id.chkBoxCompleteTask);
                        cameraLayout = dialog.findViewById(R.id.lnrForAddCamera);
                        imgViewCapture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // photoCount counts only photos already returned by the camera, so
                                // the cap is reached after four successful captures. For example,
                                // with four rows kept, a fifth tap only shows the toast.
                                if (photoCount < 4) {
                                    // The empty slot is queued before the camera starts.
                                    // onActivityResult can then fill it at index photoCount, or
                                    // drop it if no photo comes back.
                                    base64Image = "";
                                    ValueHolder holder = new ValueHolder("");
                                    remarkImages.add(holder);
                                    // startActivityForResult returns at once. The row view and
                                    // cancel button built below therefore already exist when
                                    // onActivityResult attaches them to cameraLayout.
                                    openCamera();
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    imageRow = inflater.inflate(R.layout.row_for_imageview, null);
                                    ImageView imageViewRemart = imageRow.findViewById(R.id.imageViewRemarkMultiple);
                                    cancelImage = imageRow.findViewById(R.id.imageViewCancel);
                                    // The tag records this entry's index in remarkImages;
                                    // onActivityResult then sets it to the entry itself.
                                    cancelImage.setTag(remarkImages.size() - 1);
                                    cancelImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The cancel icon's grandparent is removed from
                                            // cameraLayout. This requires the icon to sit two
                                            // levels inside the row root that onActivityResult
                                            // added.
                                            cameraLayout.removeView((LinearLayout) v.getParent().getParent());
                                            // indexOf finds the photo's current slot, and the loop
                                            // removes only the element at selectedIndex, keeping
                                            // remarkImages in step with the remaining rows. For
                                            // example, cancelling the first of three photos leaves
                                            // two rows, two entries and photoCount 2. A tag that
                                            // matches nothing gives -1, so nothing is removed and
                                            // photoCount stays the same.
                                            selectedIndex = remarkImages.indexOf(v.getTag());
                                            for (int i = 0; i < remarkImages.size(); i++) {
                                                if (i == selectedIndex) {
                                                    remarkImages.remove(i);
                                                }
                                            }
                                            if (selectedIndex >= 0) {
                                                photoCount--;
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), "You can take only 4 photos!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        btnSubmitRemark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A blank or whitespace-only remark does nothing and leaves the
                                // dialog open, so photos cannot be submitted without text.
                                if (!edtRemark.getText().toString().trim().equals("")) {
                                    // Each kept photo becomes an object whose "image" key holds
                                    // its base64 text, in capture order. With no photos the list
                                    // is an empty JSON array.
                                    JSONArray jsonArray = new JSONArray();
                                    for (int i = 0; i < remarkImages.size(); i++) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("image", remarkImages.get(i).getValue());
                                            jsonArray.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // submitRemark runs before dismiss because it reads
                                    // completeStatus when starting the request, and the dismiss
                                    // listener below resets completeStatus to "0".
                                    submitRemark(edtRemark.getText().toString().trim(), tasks.get(position).getId(), jsonArray.toString());
                                    dialog.dismiss();
                                }
                            }
                        });
                        // Every way of closing the dialog, a submit included, resets the capture
                        // state. The next dialog then starts with no photos, status "0" and an
                        // unchecked radio.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                viewHolder.completeRadio.setChecked(false);
                                base64Image = "";
                                completeStatus = "0";
                                photoCount = 0;
                                remarkImages.clear();
                            }
                        });
                        // Ticking the checkbox marks the submitted remark as completing the task;
                        // unticking it reverts to "0".
                        chkBoxCompeteTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    completeStatus = "1";
                                } else {
                                    completeStatus = "0";
                                }
                            }
                        });
                    }

                }
            });
            // Opens TaskHistoryFragment for this row's task in the relativeTask container, which
            // the host activity must contain. Adding the transaction to the back stack lets back
            // return to this list. The two bundle keys are the ones TaskHistoryFragment reads.
            viewHolder.historyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    Fragment fragment = new TaskHistoryFragment();
                    bundle.putString("task_id", tasks.get(position).getId());
                    bundle.putString("emp_id", empId);
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relativeTask, fragment).addToBackStack((String) null).commit();

                }
            });
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates TaskViewHolder instances.
            bindRow((TaskViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        /**
         * Besides holding the row's views, it makes a tap anywhere on the row open the same
         * completion dialog as the radio button.
         */
        class TaskViewHolder extends RecyclerView.ViewHolder {

            TextView taskText, historyText, dateText;
            RadioButton completeRadio;
            CardView cardView;

            public TaskViewHolder(View view) {
                super(view);
                taskText = view.findViewById(R.id.txtTask);
                dateText = view.findViewById(R.id.txtDate);
                historyText = view.findViewById(R.id.txtHistory);
                completeRadio = view.findViewById(R.id.radioButton);
                cardView = view.findViewById(R.id.cardViewMain);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (filterStatus.equals("0")) {
                            completeRadio.setChecked(true);
                            // Here the position is read at click time with getLayoutPosition,
                            // unlike the radio listener, which uses the value captured at bind
                            // time.
                            final int position = getLayoutPosition();
                            dialog = new Dialog(context);
                            dialog.setContentView(R.layout.dialog_for_comlete_task);
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;
                            dialog.getWindow().setAttributes(params);
                            dialog.show();
                            final EditText edtRemark = dialog.findViewById(R.id.edtRemark);
                            ImageView imgViewCapture = dialog.findViewById(R.id.imageViewCapture);
                            remarkPreview = dialog.findViewById(R.id.imageViewRemark);
                            Button btnSubmitRemark = dialog.findViewById(R.id.btnSubmitRemark);
                            final CheckBox chkBoxCompeteTask = dialog.findViewById(R.id.chkBoxCompleteTask);
                            cameraLayout = dialog.findViewById(R.id.lnrForAddCamera);
                            // Capture, cancel, submit, dismiss and checkbox handling repeat the
                            // radio-button dialog and share the same fragment fields, so a change
                            // to one copy needs the same change in the other.
                            imgViewCapture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (photoCount < 4) {
                                        base64Image = "";
                                        ValueHolder holder = new ValueHolder("");
                                        remarkImages.add(holder);
                                        openCamera();
                                        LayoutInflater inflater = getActivity().getLayoutInflater();
                                        imageRow = inflater.inflate(R.layout.row_for_imageview, null);
                                        ImageView imageViewRemart = imageRow.findViewById(R.id.imageViewRemarkMultiple);
                                        cancelImage = imageRow.findViewById(R.id.imageViewCancel);
                                        cancelImage.setTag(remarkImages.size() - 1);
                                        cancelImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cameraLayout.removeView((LinearLayout) v.getParent().getParent());
                                                selectedIndex = remarkImages.indexOf(v.getTag());
                                                for (int i = 0; i < remarkImages.size(); i++) {
                                                    if (i == selectedIndex) {
                                                        remarkImages.remove(i);
                                                    }
                                                }
                                                if (selectedIndex >= 0) {
                                                    photoCount--;
                                                }
                                            }
                                        });
                                    } else {
                                        Toast.makeText(getActivity(), "You can take only 4 photos!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            btnSubmitRemark.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!edtRemark.getText().toString().trim().equals("")) {
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < remarkImages.size(); i++) {
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("image", remarkImages.get(i).getValue());
                                                jsonArray.put(jsonObject);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // As in the radio dialog, the remark is submitted before
                                        // dismissing so that the current completeStatus is the one
                                        // sent.
                                        submitRemark(edtRemark.getText().toString().trim(), tasks.get(position).getId(), jsonArray.toString());
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    completeRadio.setChecked(false);
                                    base64Image = "";
                                    completeStatus = "0";
                                    photoCount = 0;
                                    remarkImages.clear();
                                }
                            });
                            chkBoxCompeteTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        completeStatus = "1";
                                    } else {
                                        completeStatus = "0";
                                    }
                                }
                            });
                        }
                    }
                });

            }
        }
    }

    /**
     * Posts one task's remark with the employee id, the current completeStatus and the photo JSON.
     * A "true" reply toasts the server's message and reloads the list with the current filter; any
     * other reply shows nothing. Without a network only a toast appears, and the caller still
     * closes the dialog, so the typed remark and photos are discarded.
     */
    private void submitRemark(String remark, String taskId, String imageList) {
        DeviceStateHelper helper = new DeviceStateHelper();
        if (helper.isNetworkAvailable()) {
            new AttendanceApiTask(getActivity(), 84) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                loadTasks();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(empId, remark, "", completeStatus, taskId, imageList);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no output location given, the capture intent returns only a small thumbnail bitmap in
     * the result's "data" extra, which onActivityResult reads. Request code 1 ties the result to
     * this call.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(captureIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result without the "data" extra, adds no row, leaves
        // photoCount unchanged and drops its placeholder.
        if (requestCode == 1 && data != null && data.hasExtra("data")) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The thumbnail is compressed as JPEG at quality 50, then encoded with Base64.DEFAULT,
            // which wraps the encoded text with line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            // Add the row prepared for this photo and show the captured bitmap in it
            cameraLayout.addView(imageRow);
            // The lookup requires cameraLayout's children to be exactly the photo rows in capture
            // order, each a LinearLayout whose first child is a RelativeLayout. After addView the
            // new row sits at index photoCount; for example, with two photos kept it is child 2.
            ImageView remarkPreview = ((RelativeLayout) ((LinearLayout) cameraLayout.getChildAt(photoCount)).getChildAt(0)).getChildAt(0).findViewById(R.id.imageViewRemarkMultiple);
            remarkPreview.setImageBitmap(bitmap);
            ValueHolder photoHolder = new ValueHolder(base64Image);
            // The slot queued at the capture tap sits at index photoCount, so set replaces it.
            // Re-tagging the cancel button with this holder lets indexOf find the slot even after
            // earlier photos are removed and indices shift.
            remarkImages.set(photoCount, photoHolder);
            cancelImage.setTag(photoHolder);
            photoCount++;
        } else if (requestCode == 1 && remarkImages.size() > photoCount) {
            remarkImages.remove(remarkImages.size() - 1);
        }
    }
}
