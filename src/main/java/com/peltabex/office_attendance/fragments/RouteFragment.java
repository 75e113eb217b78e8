/*
 * Lists an employee's routes fetched from a server and lets the user file a remark, up to four
 * camera photos and a completion flag against an incomplete route. onCreateView reads the employee
 * id from the local database and calls loadRoutes, whose reply becomes a new RouteAdapter. Tapping
 * a row or its radio button opens a remark dialog. Each capture goes through openCamera and comes
 * back in onActivityResult, and the two share the fields photos, photoCount, photoRow, cancelImage
 * and photoContainer. Submitting calls submitRemark, which reloads the list on success, and
 * closing the dialog resets that shared state.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.database.AttendanceDbHelper;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.RouteItem;
import com.peltabex.office_attendance.model_classes.ValueHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends Fragment {

    RecyclerView recyclerView;
    FloatingActionButton fabFilter;
    RouteAdapter adapter;
    /**
     * Backing list for the adapter. loadRoutes swaps in a fresh list, so an adapter keeps
     * whichever list existed when it was built.
     */
    ArrayList<RouteItem> routes=new ArrayList<>();
    AttendanceDbHelper dbHelper;
    /**
     * Employee id sent as the first argument of every request from this fragment.
     */
    String empId="";
    /**
     * Route filter sent to the server and read by the adapter. "0" lists incomplete routes and
     * enables the remark dialog; "1" lists completed ones, hides the radio button and ignores row
     * taps. The default is incomplete.
     */
    String completedFilter="0";
    ImageView remarkImage;
    /**
     * Container of photo rows in the remark dialog now open. onActivityResult adds rows to it, so
     * a dialog must have set it before the camera returns.
     */
    LinearLayout photoContainer;
    /**
     * Number of photos whose result has arrived and whose row has not been cancelled, capped at 4
     * by the capture button. It is also the index of the pending placeholder in photos and of the
     * next row in photoContainer. For example, with two photos kept, a third capture fills index 2
     * of both.
     */
    int photoCount=0;
    /**
     * Row inflated for the capture in progress. It is added to photoContainer only once the camera
     * returns a picture.
     */
    View photoRow;
    /**
     * Holds one entry per capture started and not cancelled, each a Base64 JPEG once its result
     * arrives and "" until then. Cleared whenever the remark dialog closes.
     */
    ArrayList<ValueHolder> photos=new ArrayList<>();
    /**
     * Cancel icon of photoRow. onActivityResult replaces its Integer tag with the ValueHolder it
     * stores, and the cancel handler then looks that holder up.
     */
    ImageView cancelImage;
    /**
     * Index of the photo a cancel tap removes, or -1 when its tag is not found in photos.
     */
    int photoIndex;
    /**
     * Completion flag sent with a remark: "1" while the dialog's checkbox is ticked, reset to "0"
     * when the dialog closes.
     */
    String remarkStatus="0";
    /**
     * Base64 text of the latest capture. It is cleared when a new capture starts or the dialog
     * closes.
     */
    String encodedPhoto="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.route_fragment,null);

        fabFilter=view.findViewById(R.id.fabFilterRoute);

        recyclerView=view.findViewById(R.id.recyclerViewForRoutePlan);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        dbHelper=new AttendanceDbHelper(getActivity());
        // Only the first row is read. If the table has no rows, empId keeps its "" default and
        // requests go out with an empty id.
        Cursor cursor=dbHelper.runQuery("select emp_id from user_detail");
        if(cursor.moveToFirst()){
            empId=cursor.getString(cursor.getColumnIndex("emp_id"));
        }
        cursor.close();

        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet's two buttons set the filter and reload. Closing the sheet any other
                // way leaves the filter and the list unchanged.
                BottomSheetDialog sheet=new BottomSheetDialog(getActivity());
                sheet.setContentView(R.layout.complete_incomplete_layout);
                sheet.show();

                final Button btnComplete=(Button)sheet.findViewById(R.id.btnComplete);
                Button btnIncomplete=(Button)sheet.findViewById(R.id.btnIncomplete);
                btnComplete.setText("Completed Route");
                btnIncomplete.setText("Incomplete Route");

                btnComplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheet.dismiss();
                        completedFilter="1";
                        loadRoutes();
                    }
                });

                btnIncomplete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheet.dismiss();
                        completedFilter="0";
                        loadRoutes();
                    }
                });
            }
        });

        // Routes are fetched at view creation only when the network is available. Otherwise the
        // list stays empty until the filter sheet calls loadRoutes, which makes no network check
        // of its own.
        DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
        if(deviceStateHelper.isNetworkAvailable()) {
            loadRoutes();
        }
        else{
            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
        return  view;
    }

    /**
     * Fetches routes for empId under completedFilter and rebuilds the adapter from the reply. A
     * "true" status fills routes from each result's date, route and id. Any other status empties
     * the list and shows the server's message. A null response or malformed JSON leaves the
     * previous adapter showing its old list, even though routes has already been replaced.
     */
    private void loadRoutes(){

        // Replaced before the request so a refetch never appends to earlier results.
        routes=new ArrayList<>();

        // onPostExecute runs on the main thread once the request ends, so views are updated
        // directly. progressDialog and response are fields of AttendanceApiTask, and the arguments
        // go out as empId, then completedFilter.
        new AttendanceApiTask(getActivity(),75){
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
                        if(status.equals("true")){

                            JSONArray results=jsonObject.getJSONArray("result");

                            for (int a=0;a<results.length();a++){

                                JSONObject result=results.getJSONObject(a);
                                // Each result must carry date, route and id. A missing key throws,
                                // and the catch below then skips setting any adapter.
                                RouteItem item=new RouteItem(result.getString("date"),result.getString("route"),result.getString("id"));
                                routes.add(item);
                            }

                            adapter=new RouteAdapter(getActivity(),routes);
                            recyclerView.setAdapter(adapter);
                        }
                        else{
                            // Detaching the adapter clears the rows left over from the previous
                            // filter.
                            routes.clear();
                            recyclerView.setAdapter(null);
                            Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(empId,completedFilter);
    }

    /**
     * Binds RouteItems to task_list_row views and hosts the remark dialog. It reads the fragment's
     * completedFilter when binding and again on each click.
     */
    private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder>{

        Context context;
        ArrayList<RouteItem> items;

        public RouteAdapter(Context context, ArrayList<RouteItem> items) {
            this.context = context;
            this.items = items;
        }

        @NonNull
        @Override
        public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_row, parent, false);
            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {

            String date="";
            try {
                // Rewrites the server's yyyy-MM-dd date as dd-MM-yyyy. parse ignores any text
                // after the date, such as a time. An unparseable date leaves the text empty.
                date=new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(items.get(position).getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.dateView.setText(date);
            holder.taskView.setText(items.get(position).getRoute());
            // The radio button appears only in the incomplete list.
            holder.radioButton.setVisibility(completedFilter.equals("0")?View.VISIBLE:View.GONE);

            // position is captured at bind time, and the submit handler sends the id of the item
            // at that position.
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked again at click time, since the filter may have changed after
                    // binding.
                    if(completedFilter.equals("0")){
                        // Stays checked while the dialog is open; the dismiss listener unchecks
                        // it.
                        holder.radioButton.setChecked(true);

                        final Dialog dialog=new Dialog(context);
                        dialog.setContentView(R.layout.dialog_for_comlete_task);

                        // Copies the window's current attributes, then makes the dialog full width
                        // and centred.
                        WindowManager.LayoutParams params=new WindowManager.LayoutParams();
                        params.copyFrom(dialog.getWindow().getAttributes());
                        params.width= WindowManager.LayoutParams.MATCH_PARENT;
                        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity= Gravity.CENTER;

                        dialog.getWindow().setAttributes(params);
                        dialog.show();

                        final EditText edtRemark=(EditText)dialog.findViewById(R.id.edtRemark);
                        ImageView imageViewCapture=(ImageView)dialog.findViewById(R.id.imageViewCapture);
                        remarkImage=(ImageView)dialog.findViewById(R.id.imageViewRemark);
                        Button btnSubmitRemark=(Button)dialog.findViewById(R.id.btnSubmitRemark);
                        CheckBox chkBoxCompleteTask=(CheckBox)dialog.findViewById(R.id.chkBoxCompleteTask);
                        // Points the shared photoContainer at this dialog, so onActivityResult
                        // adds its rows here.
                        photoContainer=(LinearLayout)dialog.findViewById(R.id.lnrForAddCamera);

                        chkBoxCompleteTask.setText("Route Complete");
                        imageViewCapture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // At most four photos. Cancelling a row lowers photoCount and
                                // frees a slot.
                                if(photoCount<4){
                                    encodedPhoto="";
                                    // Placeholder appended at the end of photos. Since photos held
                                    // exactly photoCount entries, its index photos.size()-1 equals
                                    // photoCount. onActivityResult later replaces it or removes
                                    // it.
                                    ValueHolder holder=new ValueHolder("");
                                    photos.add(holder);
                                    openCamera();

                                    LayoutInflater layoutInflater=getActivity().getLayoutInflater();
                                    // Inflated now but not attached. The row joins photoContainer
                                    // only once a picture arrives.
                                    photoRow=layoutInflater.inflate(R.layout.row_for_imageview,null);

                                    final ImageView imageView=(ImageView)photoRow.findViewById(R.id.imageViewRemarkMultiple);
                                    cancelImage=(ImageView)photoRow.findViewById(R.id.imageViewCancel);
                                    // The tag records this row's index in photos at the moment it
                                    // is created; onActivityResult then sets it to the row's photo.
                                    cancelImage.setTag(photos.size()-1);

                                    cancelImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The cancel icon sits two levels below the row's
                                            // LinearLayout, and that LinearLayout is the view
                                            // removed from the container.
                                            photoContainer.removeView((LinearLayout)view.getParent().getParent());

                                            // By the time the row is visible, its tag holds the
                                            // ValueHolder stored by onActivityResult, so indexOf
                                            // finds that photo's entry even after earlier photos
                                            // have shifted.
                                            photoIndex=photos.indexOf(view.getTag());

                                            // Removes only the entry at photoIndex, keeping photos
                                            // aligned with the rows that remain. For example,
                                            // cancelling the first of [A,B] leaves [B] and
                                            // photoCount 1, so the next capture fills index 1.
                                            for(int h=0;h<photos.size();h++){
                                                if(h==photoIndex){
                                                    photos.remove(h);
                                                }
                                            }

                                            // The count drops only when an entry was actually
                                            // removed.
                                            if(photoIndex>=0){
                                                photoCount--;
                                            }
                                        }
                                    });
                                }
                                else{
                                    Toast.makeText(getActivity(),"You can take only 4 photos!",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        btnSubmitRemark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // A blank remark makes submit do nothing, and the dialog stays
                                // open.
                                if(!edtRemark.getText().toString().trim().equals("")) {

                                    JSONArray jsonArray=new JSONArray();

                                    // Every entry is sent; a cancelled capture has already
                                    // dropped its "" placeholder.
                                    for(int a=0;a<photos.size();a++){
                                        try {
                                            JSONObject object=new JSONObject();
                                            // Each element is an object whose "image" key holds
                                            // the Base64 text. The array is sent as one JSON
                                            // string.
                                            object.put("image",photos.get(a).getValue());
                                            jsonArray.put(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The remark, the route id, the photo JSON and the
                                    // remarkStatus that submitRemark reads are all taken before
                                    // dismiss. The dismiss listener clears photos and resets
                                    // remarkStatus.
                                    submitRemark(edtRemark.getText().toString().trim(),items.get(position).getId(),jsonArray.toString());
                                    dialog.dismiss();
                                }
                            }
                        });

                        // Every close, by submit or by backing out, unchecks the radio button and
                        // resets the shared capture state, so the next dialog starts with no
                        // photos.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                holder.radioButton.setChecked(false);
                                encodedPhoto="";
                                remarkStatus="0";
                                photoCount=0;
                                photos.clear();
                            }
                        });

                        chkBoxCompleteTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Mirrors the checkbox into remarkStatus, which submitRemark
                                // sends.
                                remarkStatus=b ? "1":"0";
                            }
                        });
                    }
                }
            });

            // Opens the history for this route. It adds the fragment to the routeActivity
            // container with the two ids as arguments and records the transaction on the back
            // stack.
            holder.historyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle=new Bundle();
                    Fragment historyFragment=new RouteHistoryFragment();
                    bundle.putString("route_id",items.get(position).getId());
                    bundle.putString("emp_id",empId);

                    historyFragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.routeActivity,historyFragment).addToBackStack((String)null).commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row's views and wires a row tap that opens the same remark dialog as the radio
         * button.
         */
        class RouteViewHolder extends RecyclerView.ViewHolder{

            TextView taskView,dateView;
            TextView historyView;
            RadioButton radioButton;

            public RouteViewHolder(@NonNull View itemView) {
                super(itemView);

                taskView=(TextView)itemView.findViewById(R.id.txtTask);
                dateView=(TextView)itemView.findViewById(R.id.txtDate);
                historyView=(TextView)itemView.findViewById(R.id.txtHistory);
                radioButton=(RadioButton)itemView.findViewById(R.id.radioButton);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(completedFilter.equals("0")) {
                            radioButton.setChecked(true);

                            // Unlike the radio-button path, the item index comes from
                            // getLayoutPosition at the moment of the tap.
                            int position = getLayoutPosition();

                            final Dialog dialog = new Dialog(context);
                            dialog.setContentView(R.layout.dialog_for_comlete_task);

                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            params.gravity = Gravity.CENTER;

                            dialog.getWindow().setAttributes(params);
                            dialog.show();

                            final EditText edtRemark = (EditText) dialog.findViewById(R.id.edtRemark);
                            ImageView imageViewCapture = (ImageView) dialog.findViewById(R.id.imageViewCapture);
                            remarkImage = (ImageView) dialog.findViewById(R.id.imageViewRemark);
                            Button btnSubmitRemark = (Button) dialog.findViewById(R.id.btnSubmitRemark);
                            CheckBox chkBoxCompleteTask = (CheckBox) dialog.findViewById(R.id.chkBoxCompleteTask);
                            photoContainer = (LinearLayout) dialog.findViewById(R.id.lnrForAddCamera);

                            chkBoxCompleteTask.setText("Route Complete");
                            imageViewCapture.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same four-photo cap and placeholder scheme as the
                                    // radio-button dialog; the placeholder's index equals
                                    // photoCount.
                                    if (photoCount < 4) {
                                        encodedPhoto = "";
                                        ValueHolder holder = new ValueHolder("");
                                        photos.add(holder);
                                        openCamera();

                                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                        photoRow = layoutInflater.inflate(R.layout.row_for_imageview, null);

                                        final ImageView imageView = (ImageView) photoRow.findViewById(R.id.imageViewRemarkMultiple);
                                        cancelImage = (ImageView) photoRow.findViewById(R.id.imageViewCancel);
                                        cancelImage.setTag(photos.size() - 1);

                                        cancelImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                photoContainer.removeView((LinearLayout) view.getParent().getParent());

                                                // Finds this row's photo through the ValueHolder tag
                                                // set in onActivityResult; -1 leaves photos and
                                                // photoCount untouched.
                                                photoIndex = photos.indexOf(view.getTag());

                                                for (int h = 0; h < photos.size(); h++) {
                                                    if (h == photoIndex) {
                                                        photos.remove(h);
                                                    }
                                                }

                                                if (photoIndex >= 0) {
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
                                public void onClick(View view) {

                                    if (!edtRemark.getText().toString().trim().equals("")) {

                                        JSONArray jsonArray = new JSONArray();

                                        for (int a = 0; a < photos.size(); a++) {
                                            try {
                                                JSONObject object = new JSONObject();
                                                object.put("image", photos.get(a).getValue());
                                                jsonArray.put(object);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // As in the radio-button dialog, the request is built
                                        // before dismiss clears photos and resets remarkStatus.
                                        submitRemark(edtRemark.getText().toString().trim(), items.get(position).getId(), jsonArray.toString());
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                    radioButton.setChecked(false);
                                    encodedPhoto = "";
                                    remarkStatus = "0";
                                    photoCount = 0;
                                    photos.clear();
                                }
                            });

                            chkBoxCompleteTask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    remarkStatus = b ? "1" : "0";
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends a remark for one route with the current remarkStatus and the photo JSON, then reloads
     * the route list on a "true" status. Without a network it only shows a toast and sends
     * nothing. A reply with any other status is ignored without a message.
     */
    private void submitRemark(String remark,String routeId,String images){
        DeviceStateHelper deviceStateHelper=new DeviceStateHelper();
        if(deviceStateHelper.isNetworkAvailable()) {
            // Arguments go out in the order empId, remark, an empty string, remarkStatus, routeId,
            // then the images JSON.
            new AttendanceApiTask(getActivity(),85){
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
                            if(status.equals("true")){
                                Toast.makeText(getActivity(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                // Reloads under the current filter, so the list reflects the new
                                // remark.
                                loadRoutes();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(empId,remark,"",remarkStatus,routeId,images);
        }
        else{
            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no output location given, the camera app returns only a small bitmap in the result's
     * "data" extra, which onActivityResult reads. Request code 1 links that result back here.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent,1);
    }

    /**
     * Turns a camera result into a stored photo and a visible row. For a picture, the bitmap is
     * compressed to JPEG at quality 80 and Base64 encoded, photoRow is attached, the placeholder
     * at index photoCount is replaced and photoCount grows. Without a picture, a pending
     * placeholder is removed, so photos again holds exactly photoCount entries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only non-null data carrying a "data" extra counts as a
        // capture. Otherwise the capture's placeholder is dropped.
        if (requestCode == 1) {
            if (data != null && data.hasExtra("data")) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG,80,byteArrayOutputStream);
                // Base64.DEFAULT wraps its output with line breaks, and the text is stored and
                // sent with them.
                encodedPhoto= Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT);

                // Show the captured photo in the row just added to the container
                photoContainer.addView(photoRow);
                // The new row is the last child, at index photoCount, because the container holds
                // one row per kept photo. For example, with two kept it is child 2.
                LinearLayout linearLayout=(LinearLayout)photoContainer.getChildAt(photoCount);
                RelativeLayout relativeLayout=(RelativeLayout)linearLayout.getChildAt(0);
                View childView=relativeLayout.getChildAt(0);
                View view=(View)childView.findViewById(R.id.imageViewRemarkMultiple);
                ImageView imageView=(ImageView)view;
                imageView.setImageBitmap(bitmap);

                ValueHolder photoHolder=new ValueHolder(encodedPhoto);
                // Replaces the "" placeholder, which sits at index photoCount.
                photos.set(photoCount,photoHolder);
                // Tagging the cancel icon with this exact holder lets its handler find the entry
                // by indexOf after other rows are removed.
                cancelImage.setTag(photoHolder);
                photoCount++;
            } else if (photos.size() > photoCount) {
                photos.remove(photos.size() - 1);
            }
        }
    }
}
