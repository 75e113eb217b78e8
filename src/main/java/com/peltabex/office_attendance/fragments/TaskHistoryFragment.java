/*
 * Shows the remark history of one task for one employee. When a network is available, it requests
 * the history through AttendanceApiTask with the "task_id" and "emp_id" arguments, turns each
 * entry of the reply's "result" array into a RouteRemark and lists them in a vertical
 * RecyclerView. Each row shows the remark text, its creation time and a thumbnail. Tapping a row
 * that has a second image opens a dialog with up to four of that remark's images. The toolbar's
 * back arrow hands control back to the host TargetNTasks activity.
 */
package com.peltabex.office_attendance.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.TargetNTasks;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.RouteRemark;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHistoryFragment extends Fragment {

    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * The adapter built after a successful load holds this same list object, so the fragment and
     * the adapter read one shared list.
     */
    ArrayList<RouteRemark> remarks = new ArrayList<>();
    TaskHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_history, null);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Task Remark History");
        recyclerView = view.findViewById(R.id.recyclerViewForTaskHistory);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The cast requires the host activity to be TargetNTasks; any other host would fail with a
        // ClassCastException when the back arrow is tapped.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TargetNTasks) getActivity()).goBack();
            }
        });
        DeviceStateHelper helper = new DeviceStateHelper();
        // Without a network no request is sent and only a toast reports it, so the list stays
        // empty for the life of this view.
        if (helper.isNetworkAvailable()) {
            new AttendanceApiTask(getActivity(), 92) {
                // Called once the request has finished; response and progressDialog come from
                // AttendanceApiTask. A null response, or a status other than "true", leaves the
                // list without an adapter and shows no message.
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The progress dialog is closed before parsing, so it goes away even when the
                    // reply is rejected or malformed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("true")) {
                                JSONArray result = jsonObject.getJSONArray("result");
                                remarks.clear();
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject data = result.getJSONObject(i);
                                    // getString throws JSONException when any of these eight keys
                                    // is missing. One incomplete entry therefore ends the loop in
                                    // the catch below, and the adapter is never set for this
                                    // reply.
                                    RouteRemark remark = new RouteRemark(data.getString("id"),
                                            data.getString("remark_image"),
                                            data.getString("remark"),
                                            data.getString("created_at"),
                                            data.getString("image_one"),
                                            data.getString("image_two"),
                                            data.getString("image_three"),
                                            data.getString("image_four"));
                                    // remarks is a field that outlives the view, so it is
                                    // cleared above before each load.
                                    remarks.add(remark);
                                }
                                // A fresh adapter is created for each load instead of notifying an
                                // existing one; it wraps the same remarks list.
                                adapter = new TaskHistoryAdapter(getActivity(), remarks);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(getArguments().getString("task_id"), getArguments().getString("emp_id"));
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Binds the RouteRemark list to task_history_row views. It has a single view type, so viewType
     * is passed along but never used to choose a layout.
     */
    private class TaskHistoryAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList<RouteRemark> remarks;

        public TaskHistoryAdapter(Context context, ArrayList<RouteRemark> remarks) {
            this.context = context;
            this.remarks = remarks;
        }

        public TaskHistoryViewHolder inflateRow(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_history_row, parent, false);
            TaskHistoryViewHolder viewHolder = new TaskHistoryViewHolder(view);
            return viewHolder;
        }

        /**
         * The thumbnail falls back in three steps: the remark image if it is non-empty, else the
         * first image if it is non-empty, else the no_icon_found drawable. For example, an entry
         * with an empty remark_image and a set image_one shows image_one.
         */
        public void bindRow(TaskHistoryViewHolder viewHolder, int position) {
            viewHolder.titleText.setText(remarks.get(position).getRemark());
            try {
                if (!remarks.get(position).getRemarkImage().equals("")) {
                    Picasso.get().load(remarks.get(position).getRemarkImage()).into(viewHolder.remarkThumb);
                } else {
                    if (remarks.get(position).getImageOne().equals("")) {
                        viewHolder.remarkThumb.setImageDrawable(getResources().getDrawable(R.drawable.no_icon_found));
                    } else {
                        Picasso.get().load(remarks.get(position).getImageOne()).into(viewHolder.remarkThumb);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.timeText.setText(remarks.get(position).getCreatedAt());
        }

        @Override
        public int getItemCount() {
            return remarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((TaskHistoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }

        class TaskHistoryViewHolder extends RecyclerView.ViewHolder {

            ImageView remarkThumb;
            TextView titleText, timeText;

            public TaskHistoryViewHolder(View view) {
                super(view);
                remarkThumb = view.findViewById(R.id.imageViewTask);
                titleText = view.findViewById(R.id.txtTask);
                timeText = view.findViewById(R.id.txtCreatedTime);
                // The position is read at click time through getLayoutPosition, so it follows the
                // row's current place in the list rather than the place it had when bound.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getLayoutPosition();
                        // The dialog opens only when image_two is non-empty. A remark with just
                        // image_one, or only a remark_image, does nothing when tapped.
                        if (!remarks.get(position).getImageTwo().equals("")) {
                            Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.remark_image_layout);
                            dialog.show();
                            ImageView imageOne = dialog.findViewById(R.id.imageOne);
                            ImageView imageTwo = dialog.findViewById(R.id.imageTwo);
                            ImageView imageThree = dialog.findViewById(R.id.imageThree);
                            ImageView imageFour = dialog.findViewById(R.id.imageFour);
                            try {
                                Picasso.get().load(remarks.get(position).getImageOne()).into(imageOne);
                                Picasso.get().load(remarks.get(position).getImageTwo()).into(imageTwo);
                                // The third and fourth views are made visible only for non-empty
                                // paths, so a remark with exactly two images loads just the first
                                // pair.
                                if (!remarks.get(position).getImageThree().equals("")) {
                                    imageThree.setVisibility(View.VISIBLE);
                                    Picasso.get().load(remarks.get(position).getImageThree()).into(imageThree);
                                }
                                if (!remarks.get(position).getImageFour().equals("")) {
                                    imageFour.setVisibility(View.VISIBLE);
                                    Picasso.get().load(remarks.get(position).getImageFour()).into(imageFour);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }
}
