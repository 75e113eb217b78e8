/*
 * Shows a landmark report that is fetched from the server once, when the screen is created. The
 * launching intent's extras are sent to an AttendanceApiTask with request code 105. Its completion
 * callback parses the JSON into LandmarkReport objects in the shared landmarks list, then attaches
 * a ReportAdapter. Tapping a completed row opens a dialog whose horizontal list, built by
 * ImageAdapter, shows that landmark's submitted images. The list is filled only by that callback,
 * so the rows exist only after the request succeeds.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.LandmarkReport;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAfterClick extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Values come from the launching intent's extras. The first four are passed to the request;
     * routeName is used only for row display.
     */
    String filter,whichType,selectedDate,landmarkTypeId,routeName;
    /**
     * This list is filled by the task callback and then handed to ReportAdapter. The adapter keeps
     * a reference to this list rather than a copy.
     */
    ArrayList<LandmarkReport> landmarks=new ArrayList<>();
    ReportAdapter adapter;
    ImageAdapter imageAdapter;
    int clickedImagePosition=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_after_click);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Landmark Report");

        recyclerView=findViewById(R.id.recyclerViewForReportWise);

        LinearLayoutManager manager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);

        filter=getIntent().getStringExtra("filter");
        whichType=getIntent().getStringExtra("whichType");
        selectedDate=getIntent().getStringExtra("selected_date");
        landmarkTypeId=getIntent().getStringExtra("landmarktype_id");
        routeName=getIntent().getStringExtra("route_name");

        // The request starts only when a network is reported. Otherwise a toast is shown and the
        // list stays empty.
        DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
        if(deviceStateHelper.isNetworkAvailable()){
            // Request code 105 selects this report call in AttendanceApiTask. progressDialog and
            // response are members inherited from that task.
            new AttendanceApiTask(ReportAfterClick.this,105){
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The dialog is dismissed before parsing, so it also closes when the response
                    // is null or malformed.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // A null response leaves the screen empty and shows no message.
                    if(response!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String stause=jsonObject.getString("status");
                            // Status is compared as the string "true". Any other value sets no
                            // adapter, so the list stays blank.
                            if(stause.equals("true")){
                                JSONArray jsonArray=jsonObject.getJSONArray("landmarks");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    // Every key is read with getString, so one missing key throws.
                                    // For example, if the third record lacks "remark", the first
                                    // two are added but the adapter is never set, and the toast
                                    // below is shown.
                                    LandmarkReport landmarkReport=new LandmarkReport(jsonObject1.getString("lmid"),
                                            jsonObject1.getString("landmark_name"),
                                            jsonObject1.getString("lnd_image"),
                                            jsonObject1.getString("created_at"),
                                            jsonObject1.getString("doneOrNOt"),
                                            jsonObject1.getString("fname"),
                                            jsonObject1.getString("rout_name"),
                                            jsonObject1.getString("imageFolderURL"),
                                            jsonObject1.getString("sbm_image"),
                                            jsonObject1.getString("remark"),
                                            jsonObject1.getString("type_short"),
                                            jsonObject1.getString("rout_id"));

                                    landmarks.add(landmarkReport);
                                }
                                // The adapter is created once, after every record has been parsed
                                // into the list.
                                adapter=new ReportAdapter(ReportAfterClick.this,landmarks);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ReportAfterClick.this,"Unable to load the report",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }.execute(filter,whichType,selectedDate,landmarkTypeId);
        }else{
            Toast.makeText(this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home button behaves like the system back action.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each LandmarkReport to a report row. The rows also depend on the activity's whichType
     * and routeName values.
     */
    private class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder>{
        Context context;
        ArrayList<LandmarkReport> landmarks;

        public ReportAdapter(Context context, ArrayList<LandmarkReport> landmarks) {
            this.context = context;
            this.landmarks = landmarks;
        }

        @NonNull
        @Override
        public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view=LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_show_report_after,viewGroup,false);
            ReportViewHolder viewHolder=new ReportViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {

            // A route id of "1" hides the route label. The second text then shows the routeName
            // extra when whichType is "2", otherwise the type short code. Any other route id shows
            // the route label and the landmark name.
            if(landmarks.get(position).getRouteId().equals("1")){
                holder.routeName.setVisibility(View.GONE);

                if(whichType.equals("2")){
                    holder.routeNameText.setText(routeName);
                }else{
                    holder.routeNameText.setText(landmarks.get(position).getTypeShort());
                }
            }else{
                holder.routeName.setVisibility(View.VISIBLE);

                holder.routeNameText.setText(landmarks.get(position).getLandmarkName());
            }

            // This view receives the employee name (fname), not the landmark name.
            holder.landmarkText.setText(landmarks.get(position).getEmployeeName());

            holder.workDoneText.setText(landmarks.get(position).getCreatedAt());

            holder.routeName.setText(landmarks.get(position).getRouteName());

            // The landmark image is loaded from the URL exactly as received. The default drawable
            // appears while loading and when loading fails.
            Picasso.get()
                    .load(landmarks.get(position).getLandmarkImage())
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image))
                    .into(holder.profileImage);

            // Only "0" means not done. Any other value, including an empty string, shows the
            // complete icon.
            if(landmarks.get(position).getDoneOrNot().equals("0")){
                holder.statusImage.setVisibility(View.VISIBLE);

                holder.statusImage.setBackgroundResource(R.drawable.incomplete);
            }else{
                holder.statusImage.setVisibility(View.VISIBLE);

                holder.statusImage.setBackgroundResource(R.drawable.complete);
            }
        }

        @Override
        public int getItemCount() {
            return landmarks.size();
        }

        /**
         * The click listener is attached once per holder. It reads the row position when tapped,
         * so recycled holders still open the right landmark.
         */
        class ReportViewHolder extends RecyclerView.ViewHolder{
            CircleImageView profileImage;
            ImageView statusImage;
            TextView routeName,routeNameText,landmarkText,workDoneText;
            public ReportViewHolder(@NonNull View itemView) {
                super(itemView);
                routeName=itemView.findViewById(R.id.routeName);
                routeNameText=itemView.findViewById(R.id.route_name);
                landmarkText=itemView.findViewById(R.id.land_mark);
                workDoneText=itemView.findViewById(R.id.work_done);
                profileImage=itemView.findViewById(R.id.profile_image);
                statusImage=itemView.findViewById(R.id.img_status);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position=getLayoutPosition();
                        // Only landmarks not marked "0" open the image dialog. The others show a
                        // toast.
                        if(!landmarks.get(position).getDoneOrNot().equals("0")){
                            Dialog dialog=new Dialog(context);
                            dialog.setContentView(R.layout.dialog_for_recyclerview);
                            // The transparent window background lets the dialog layout's own shape
                            // show.
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.show();

                            RecyclerView imagesView=dialog.findViewById(R.id.recyclerViewImages);
                            // Submitted images scroll sideways within the dialog.
                            RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false);
                            imagesView.setLayoutManager(layoutManager);

                            TextView actionTakenText=dialog.findViewById(R.id.textActionTaken);
                            TextView remarkText=dialog.findViewById(R.id.textRemark);
                            ImageView imgPrevious=dialog.findViewById(R.id.imgPrevious);
                            ImageView imgNext=dialog.findViewById(R.id.imgNext);

                            actionTakenText.setText("Action taken by "+landmarks.get(position).getEmployeeName()+" at "+landmarks.get(position).getCreatedAt());
                            remarkText.setText("Remark - "+landmarks.get(position).getRemark());

                            // submitted images come as a comma separated list of file names
                            ArrayList<String> images=new ArrayList<>();
                            // Empty pieces are dropped. For example, "a.jpg,,b.jpg" splits into
                            // three pieces and yields two images. A null value yields an empty
                            // list.
                            if(landmarks.get(position).getSbmImage()!=null){
                                String image[]=landmarks.get(position).getSbmImage().split(",");
                                for(int i=0;i<image.length;i++){
                                    if(!image[i].equals("")){
                                        images.add(image[i]);
                                    }
                                }
                            }

                            // The arrows appear only when there is more than one image to move
                            // between.
                            if(images.size()>1){
                                imgNext.setVisibility(View.VISIBLE);
                                imgPrevious.setVisibility(View.VISIBLE);
                            }else{
                                imgNext.setVisibility(View.GONE);
                                imgPrevious.setVisibility(View.GONE);
                            }

                            imgPrevious.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This scrolls to the item before the first visible one. At
                                    // the start it stays at position 0.
                                    if(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()>0){
                                        imagesView.smoothScrollToPosition(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()-1);
                                    }else{
                                        imagesView.smoothScrollToPosition(0);
                                    }
                                }
                            });

                            imgNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This scrolls to the item after the last visible one. No
                                    // upper bound is checked here.
                                    imagesView.smoothScrollToPosition(((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()+1);
                                }
                            });

                            // The field is replaced on every dialog opening and points at the most
                            // recent dialog's adapter.
                            imageAdapter=new ImageAdapter(context,images,landmarks.get(position).getImageFolderUrl());
                            imagesView.setAdapter(imageAdapter);
                        }else{
                            Toast.makeText(context, "This landmark is not cleaned", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads each submitted image by joining the landmark's folder URL with a file name. For
     * example, folder "imgs/" and name "a.jpg" give "imgs/a.jpg".
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>{
        Context context;
        ArrayList<String> urls;
        String baseUrl;

        public ImageAdapter(Context context, ArrayList<String> urls,String baseUrl) {
            this.context = context;
            this.urls = urls;
            this.baseUrl=baseUrl;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_dialog,viewGroup,false);
            ImageViewHolder viewHolder=new ImageViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // This stores the position most recently bound, which is not necessarily the one the
            // user is viewing.
            clickedImagePosition=position;
            // Unlike the report rows, no placeholder or error image is set, so a failed load
            // leaves the view unchanged.
            Picasso.get()
                    .load(baseUrl+urls.get(position))
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        /**
         * Holds the single full-size image view of each dialog item.
         */
        class ImageViewHolder extends RecyclerView.ViewHolder{
            ImageView imageView;
            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView=itemView.findViewById(R.id.imgViewFullImage);
            }
        }
    }
}
