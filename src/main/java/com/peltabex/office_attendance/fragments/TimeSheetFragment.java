/*
 * Shows one employee's attendance for one date. The employee, date and labels come from the
 * fragment's arguments bundle. onCreateView fills the header views and calls loadTimeSheet, which
 * converts the date from dd-MM-yyyy to yyyy-MM-dd and runs an AttendanceApiTask with the employee
 * id. The task's JSON reply is parsed into three lists: the full track record, the live-track
 * points and the attendance entries. The attendance entries feed the RecyclerView through the
 * inner adapter. The map button sends the lists to AllMapActivity. onDetach reports back to the
 * hosting My_Attendance_Report, so the fragment has to be hosted by that activity.
 */
package com.peltabex.office_attendance.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.AllMapActivity;
import com.peltabex.office_attendance.activities.My_Attendance_Report;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.AttendanceEntry;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSheetFragment extends Fragment
{
	Bundle arguments;
	/**
	 * These lists are only appended to and never cleared, so every call of loadTimeSheet adds to
	 * the entries already present.
	 */
	ArrayList<AttendanceEntry> attendanceList=new ArrayList<AttendanceEntry>();
	ArrayList<AttendanceEntry> liveTrackList=new ArrayList<AttendanceEntry>();
	ArrayList<AttendanceEntry> fullTrackList=new ArrayList<AttendanceEntry>();
	RecyclerView recyclerView;
	TextView dateView,nameView,fullMsgView,fullFormView,abbrView,mapButton;
	LinearLayout container;
	ProgressBar progressBar;
	Toolbar toolbar;
	/**
	 * Stays empty when the response has no "total_distance".
	 */
	String totalDistance="";

	public TimeSheetFragment()
	{
		// Required empty public constructor
	}

	public void openMap() {
		final String[] newdata = new String[attendanceList.size()];
		for (int i = 0; i < attendanceList.size(); i++) {
			newdata[i] = (attendanceList.get(i).getLatitude() + "," + attendanceList.get(i).getLongitude());
		}
		Intent mapAll = new Intent(getActivity(), AllMapActivity.class);
		// An empty live-track list selects the attendance list as "full_array_list" and sends
		// isLiveTrack false without a distance. Otherwise the live-track list and totalDistance
		// are sent with isLiveTrack true.
		if (liveTrackList.isEmpty()) {
			mapAll.putExtra("full_track_record", fullTrackList);
			mapAll.putExtra("full_array_list", attendanceList);
			mapAll.putExtra("isLiveTrack", false);
		} else {
			mapAll.putExtra("full_track_record", fullTrackList);
			mapAll.putExtra("full_distance", totalDistance);
			mapAll.putExtra("isLiveTrack", true);
			mapAll.putExtra("full_array_list", liveTrackList);

		}
		// The date is passed in the original dd-MM-yyyy form from the arguments, not the converted
		// form.
		mapAll.putExtra("date", arguments.getString("date"));
		mapAll.putExtra("emp_name", arguments.getString("emp_name"));
		startActivity(mapAll);
	}

	public void loadTimeSheet() {
		progressBar.setVisibility(View.VISIBLE);
		String date="";
		try {
			// Reformats dd-MM-yyyy into yyyy-MM-dd for the request. If the argument is missing or
			// does not parse, date stays empty and the empty string is sent.
			date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd-MM-yyyy",Locale.US).parse(arguments.getString("date")));
		}catch (Exception ignored){

		}


		new AttendanceApiTask(getActivity(),45)
		{
			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				progressBar.setVisibility(View.GONE);
				// progressDialog and jsonResponse belong to the AttendanceApiTask this class
				// extends.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (jsonResponse != null) {
				    try
						{

							JSONObject jsonObject = new JSONObject(jsonResponse);
							String status = jsonObject.getString("status");
							// The status is compared as the string "true"; any other value shows
							// the server's "message" instead.
							if (status.equals("true")) {
								// All three arrays are read before any list is filled. If one is
								// missing, getJSONArray throws, the outer catch logs it, and no
								// list receives entries.
								JSONArray detailsArray = jsonObject.getJSONArray("result");
								JSONArray detailsArrayLive = jsonObject.getJSONArray("liveTrackResult");
								JSONArray totalActivityRecord = jsonObject.getJSONArray("full_track_record");

								try {
									// total_distance is optional; when it is absent, the previous
									// value is kept.
									totalDistance = jsonObject.getString("total_distance");
								}catch (Exception ignored){

								}

								for (int i = 0; i < totalActivityRecord.length(); i++) {
									JSONObject c = totalActivityRecord.getJSONObject(i);
									// The first field is a 1-based serial number, so the third
									// record gets "3". Any missing key throws and stops the loop,
									// leaving the entries added so far in the list.
									AttendanceEntry attendanceEntry = new AttendanceEntry(String.valueOf(i + 1), c.getString("gps"), c.getString("distance"), c.getString("lat"), c.getString("lng"), c.getString("address"), c.getString("travellingDateTime"), c.getString("onlineOrOffline"),c.getString("isActivity"),c.getString("net_or_gps"));
									fullTrackList.add(attendanceEntry);
								}
								for (int i = 0; i < detailsArrayLive.length(); i++) {
									JSONObject c = detailsArrayLive.getJSONObject(i);
									// Live points read longitude from "lon", not "lng", and leave
									// the fields they do not use empty.
									AttendanceEntry attendanceEntry = new AttendanceEntry(String.valueOf(i + 1), "", "", c.getString("lat"), c.getString("lon"), "", "", "", c.getString("ofc_lat"), c.getString("ofc_lng"), c.getString("google_address"));
									liveTrackList.add(attendanceEntry);
								}
								for (int i = 0; i < detailsArray.length(); i++) {
									JSONObject c = detailsArray.getJSONObject(i);
									AttendanceEntry attendanceEntry = new AttendanceEntry(String.valueOf(i + 1), c.getString("attid"), c.getString("attTime"), c.getString("lat"), c.getString("lon"), c.getString("remark"), c.getString("image"), c.getString("distance"), c.getString("ofc_lat"), c.getString("ofc_lng"), c.getString("google_address"));
									attendanceList.add(attendanceEntry);
								}
								// With no attendance entries, no adapter is attached and the list
								// stays blank.
								if (attendanceList.size()>0) {

									TimeSheetAdapter timeSheetAdapter = new TimeSheetAdapter(getActivity(),attendanceList);
									recyclerView.setAdapter(timeSheetAdapter);
								}

							} else {

								Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
						 catch (Exception e)
						{
							e.printStackTrace();
						}
					
				}

			}
		}.execute(arguments.getString("empid"),date);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		arguments=this.getArguments();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	/**
	 * Keeps the list reference it is given, which here is the fragment's attendanceList.
	 */
	public class TimeSheetAdapter extends RecyclerView.Adapter<TimeSheetAdapter.TimeSheetViewHolder>
	{
		private Context context;
		private List<AttendanceEntry> items;
		public TimeSheetAdapter(Context context, List<AttendanceEntry> list) {
			this.context = context;
			this.items = list;
		}
		public TimeSheetViewHolder createHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_time_sheet_list, parent, false);
			return new TimeSheetViewHolder(view);
		}
		@Override
		public TimeSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		@Override
		public void onBindViewHolder(TimeSheetViewHolder holder, int position) {
			bindHolder(holder, position);
		}
		public void bindHolder(final TimeSheetViewHolder holder, final int position) {
			holder.remarkView.setText(items.get(position).getRemark());
			holder.timeView.setText(items.get(position).getAttendanceTime());
			// Picasso shows the default no-profile drawable while loading and whenever the image
			// URL fails.
			Picasso.get().load(items.get(position).getImageUrl())
					.error(getResources().getDrawable(R.drawable.no_profile_pic_available_))
					.placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
					.into(holder.imageView);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the same image full-screen. The PhotoViewAttacher is attached after
					// show so the image view can be zoomed.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.dialog_full_image);
					ImageView fullImageView=(ImageView)dialog.findViewById(R.id.imgViewFullImage);
					Picasso.get().load(items.get(position).getImageUrl())
							.error(getResources().getDrawable(R.drawable.no_profile_pic_available_))
							.placeholder(getResources().getDrawable(R.drawable.no_profile_pic_available_))
							.into(fullImageView);
					dialog.show();
					new uk.co.senab.photoview.PhotoViewAttacher(fullImageView).update();

				}
			});
			// Stacks time, distance with an " M" suffix, remark and details on separate lines.
			holder.distanceView.setText(items.get(position).getAttendanceTime() + " \n" +
					items.get(position).getDistance() + " M" + " \n" +
					items.get(position).getRemark() + " \n" +
					items.get(position).getDetails());
		}
		public int getItemCount() {
			return items.size();
		}
		public class TimeSheetViewHolder extends RecyclerView.ViewHolder {


			TextView timeView,remarkView,distanceView;
			CircleImageView imageView;

			public TimeSheetViewHolder(View itemView) {
				super(itemView);
				timeView=(TextView)itemView.findViewById(R.id.txtAttendanceTime);
				remarkView=(TextView)itemView.findViewById(R.id.txtRemark);
				distanceView=(TextView)itemView.findViewById(R.id.txtDistance);
				imageView=(CircleImageView) itemView.findViewById(R.id.imgViewForImage);

			}
		}


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root's layout params come from the container it is added
		// to.
		View view=inflater.inflate(R.layout.time_shee,null);
		fullMsgView=(TextView)view.findViewById(R.id.txtForFullMsg);
		fullFormView=(TextView)view.findViewById(R.id.txtForFullForm);
		abbrView=(TextView)view.findViewById(R.id.txtForAbbreviation);
	 abbrView.setText(arguments.getString("abbr"));
		fullFormView.setText(arguments.getString("full_for_abbr"));
		progressBar=(ProgressBar)view.findViewById(R.id.progressBarForLoading);
		toolbar=(Toolbar)view.findViewById(R.id.toolbar_);
		 ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		mapButton =(TextView)view.findViewById(R.id.txtShowMap);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMap();
			}
		});
		this.container=(LinearLayout)view.findViewById(R.id.lnrForTimeSheet);
		dateView=(TextView)view.findViewById(R.id.txtDate);
		nameView=(TextView)view.findViewById(R.id.txtEmployeeName);
		dateView.setText(arguments.getString("date"));
		nameView.setText(arguments.getString("emp_name"));
		recyclerView=(RecyclerView)view.findViewById(R.id.recyclerViewForAttendanceReport);
		LinearLayoutManager manager=new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);

		loadTimeSheet();
		return view;
    }
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Clearing the menu here, together with the empty onCreateOptionsMenu, leaves the toolbar
		// with no option items while this fragment is shown.
		menu.clear();
	}
	/**
	 * Tells the host which button opened this sheet, using the "which" and "btnName" arguments;
	 * the cast fails with any other host activity.
	 */
	public void onDetach() {
		super.onDetach();
		((My_Attendance_Report) getActivity()).onTimeSheetClosed(getArguments().getInt("which"), getArguments().getString("btnName"));
	}

}
