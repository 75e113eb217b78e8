/*
 * Shows the remark history of one route, fetched once per view from the server using the route_id
 * and emp_id arguments that RouteFragment puts in the bundle. Each reply entry becomes a
 * RouteRemark in remarks. RouteHistoryAdapter lists each one with its text, a thumbnail and its
 * created_at text. Tapping an entry with at least two photos opens a dialog showing up to four of
 * them. The toolbar's back arrow hands off to the activity's back handling.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.RouteRemark;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteHistoryFragment extends Fragment {

    RecyclerView recyclerView;
    Toolbar toolbar;
    RouteHistoryAdapter adapter;
    ArrayList<RouteRemark> remarks=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.route_history,null);

        toolbar=(Toolbar)view.findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle("Route Remark History");

        recyclerView=view.findViewById(R.id.recyclerViewForTaskHistory);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
        if(deviceStateHelper.isNetworkAvailable()){
            // Arguments go out as route_id, then emp_id, both read from the bundle, so the
            // fragment must be created with those arguments.
            new AttendanceApiTask(getActivity(),93){
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    if(response!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            // Any other status, a null response or malformed JSON leaves the list
                            // without an adapter and shows no message.
                            if(status.equals("true")){

                                JSONArray results=jsonObject.getJSONArray("result");
                                // Cleared first, since remarks is a fragment field that outlives
                                // the view, and a recreated view fetches again into the same list.
                                remarks.clear();

                                for (int a=0;a<results.length();a++){

                                    JSONObject result=results.getJSONObject(a);
                                    // Every key, including the four image slots, must be present
                                    // in each result. One missing key throws and abandons the
                                    // whole list, because the catch sits outside the loop.
                                    RouteRemark item=new RouteRemark(result.getString("id"),result.getString("remark_image"),result.getString("remark"),result.getString("created_at"),result.getString("image_one"),result.getString("image_two"),result.getString("image_three"),result.getString("image_four"));
                                    remarks.add(item);
                                }

                                adapter=new RouteHistoryAdapter(getActivity(),remarks);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(getArguments().getString("route_id"),getArguments().getString("emp_id"));
        }
        else{
            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
        return  view;
    }

    /**
     * Binds RouteRemarks to task_history_row views and opens the photo dialog on a row tap.
     */
    private class RouteHistoryAdapter extends RecyclerView.Adapter<RouteHistoryAdapter.RouteHistoryViewHolder>{

        Context context;
        ArrayList<RouteRemark> remarks;

        public RouteHistoryAdapter(Context context, ArrayList<RouteRemark> remarks) {
            this.context = context;
            this.remarks = remarks;
        }

        @NonNull
        @Override
        public RouteHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_history_row, parent, false);
            return new RouteHistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RouteHistoryViewHolder holder, int position) {

            holder.titleView.setText(remarks.get(position).getRemark());
            try {
                // The thumbnail uses remark_image if it is non-empty, otherwise image_one,
                // otherwise a placeholder drawable. The catch keeps a failing load from breaking
                // the bind, and the time is still set afterwards.
                if(!remarks.get(position).getRemarkImage().equals("")){
                    Picasso.get().load(remarks.get(position).getRemarkImage()).into(holder.imageView);
                }
                else{
                    if(remarks.get(position).getImageOne().equals("")){
                        holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_icon_found));
                    }
                    else{
                        Picasso.get().load(remarks.get(position).getImageOne()).into(holder.imageView);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.timeView.setText(remarks.get(position).getCreatedAt());
        }

        @Override
        public int getItemCount() {
            return remarks.size();
        }

        class RouteHistoryViewHolder extends RecyclerView.ViewHolder{

            ImageView imageView;
            TextView titleView;
            TextView timeView;

            public RouteHistoryViewHolder(@NonNull View itemView) {
                super(itemView);

                imageView=(ImageView)itemView.findViewById(R.id.imageViewTask);
                titleView=(TextView)itemView.findViewById(R.id.txtTask);
                timeView=(TextView)itemView.findViewById(R.id.txtCreatedTime);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Position is read at tap time, from the row's current layout position.
                        int position=getLayoutPosition();

                        // The dialog opens only when image_two is set, so tapping a remark with
                        // one photo or none does nothing.
                        if(!remarks.get(position).getImageTwo().equals("")) {

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.remark_image_layout);
                            dialog.show();

                            ImageView imageOne = (ImageView) dialog.findViewById(R.id.imageOne);
                            ImageView imageTwo = (ImageView) dialog.findViewById(R.id.imageTwo);
                            ImageView imageThree = (ImageView) dialog.findViewById(R.id.imageThree);
                            ImageView imageFour = (ImageView) dialog.findViewById(R.id.imageFour);

                            try {
                                // Slots one and two are always loaded. Slots three and four are
                                // made visible and loaded only when their URLs are non-empty.
                                Picasso.get().load(remarks.get(position).getImageOne()).into(imageOne);
                                Picasso.get().load(remarks.get(position).getImageTwo()).into(imageTwo);

                                if (!remarks.get(position).getImageThree().equals("")) {
                                    imageThree.setVisibility(View.VISIBLE);
                                    Picasso.get().load(remarks.get(position).getImageThree()).into(imageThree);
                                }

                                if (!remarks.get(position).getImageFour().equals("")) {
                                    imageFour.setVisibility(View.VISIBLE);
                                    Picasso.get().load(remarks.get(position).getImageFour()).into(imageFour);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
}
