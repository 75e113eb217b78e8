/*
 * Shows a list of landmark tasks, each row with landmark, worker name, mobile, work date, a status
 * icon and a round photo, and opens a photo dialog when a row is tapped. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindItem, which fill a LandmarkViewHolder from the
 * LandmarkTask at that position. The row click listener is set once per holder in its constructor
 * and reads the task at the holder's current layout position, so it follows rebinds. For a task
 * with a non-empty work date it builds a dialog with a horizontal RecyclerView driven by a fresh
 * ImagePagerAdapter, plus previous and next arrows that scroll it; a task with an empty work date
 * only gets a toast.
 */
package com.peltabex.office_attendance.adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.LandmarkTask;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.LandmarkViewHolder> {
    /**
     * Held by reference; getItemCount, binding and the click handler all read this same list, so
     * changes made through that reference show only after the adapter is notified.
     */
    private List<LandmarkTask> items;
    public Context context;
    /**
     * Task last bound by bindItem; it is overwritten on each bind, so afterwards it does not
     * identify any particular row.
     */
    LandmarkTask cult;
    String prefix ="", suffix ="";
    int pagePosition = 0 ;
    /**
     * Adapter for the most recently opened photo dialog; each row click replaces it.
     */
    ImagePagerAdapter imagePager;


    // Provide a suitable constructor (depends on the kind of dataset)
    public DashboardAdapter(Context context, List<LandmarkTask> items) {
        this.items = items;
        this.context = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class LandmarkViewHolder extends RecyclerView.ViewHolder {
        public TextView landmarkText, nameText, mobileText, workDateText;
        public CircleImageView photo;
        public ImageView statusIcon;

        /**
         * Views are looked up once here and the click listener is attached here, so each holder
         * carries one listener that is reused for every position it is bound to.
         */
        public LandmarkViewHolder(View itemView) {
            super(itemView);
            landmarkText = (TextView) itemView.findViewById(R.id.textViewLandMark);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            mobileText = (TextView) itemView.findViewById(R.id.txt_mobile);
            workDateText = (TextView) itemView.findViewById(R.id.txt_workdate);
            photo = (CircleImageView) itemView.findViewById(R.id.imageViewLankmark);
            statusIcon = (ImageView) itemView.findViewById(R.id.img_status);
            // Handling item click events
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getLayoutPosition gives the row's position at click time, not at bind time,
                    // so the task read here matches what the row currently shows.
                    int layoutPosition = getLayoutPosition();
                    // An empty work date marks the task as not done; the same test picks the
                    // incomplete icon in bindItem.
                    if(!items.get(layoutPosition).getWorkDate().equals("")){

                        final Dialog photoDialog = new Dialog(context);
                        photoDialog.setContentView(R.layout.dialog_for_recyclerview);
                        // A transparent window background lets the dialog layout's own shape show
                        // instead of the default dialog frame.
                        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        photoDialog.show();

                        // findViewById on the dialog finds these views only because setContentView
                        // has already run above.
                        final RecyclerView imgRecycler = (RecyclerView) photoDialog.findViewById(R.id.recyclerViewImages);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                        imgRecycler.setLayoutManager(layoutManager);
                        TextView txtActionTaken = (TextView) photoDialog.findViewById(R.id.textActionTaken);
                        TextView textRemark = (TextView) photoDialog.findViewById(R.id.textRemark);
                        ImageView imgPrevious = (ImageView) photoDialog.findViewById(R.id.imgPrevious);
                        ImageView imgNext = (ImageView) photoDialog.findViewById(R.id.imgNext);
                        txtActionTaken.setText("Action taken by "+items.get(layoutPosition).getName()+" at "+items.get(layoutPosition).getWorkDate());
                        textRemark.setText("Remark - "+items.get(layoutPosition).getRemark());

                        ArrayList<String> itemList = new ArrayList<>();
                        if(items.get(layoutPosition).getImages() != null) {
                            // Image names arrive as one comma-separated string and empty pieces
                            // are dropped, so "a.jpg,,b.jpg" gives [a.jpg, b.jpg] and an empty
                            // string gives an empty list.
                            String itemString[] = items.get(layoutPosition).getImages().split(",");
                            for (int i = 0; i < itemString.length; i++) {
                                if (!itemString[i].equals("")) {
                                    itemList.add(itemString[i]);
                                }
                            }
                        }
                        // 8 and 0 are the values of View.GONE and View.VISIBLE, so both arrows are
                        // shown only when there are at least two images to step through.
                        int visibilityType = 8;
                        if(itemList.size()>1)
                            visibilityType = 0;
                        imgNext.setVisibility(visibilityType);
                        imgPrevious.setVisibility(visibilityType);
                        imgPrevious.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Steps back one image from the first visible one; when that is
                                // already 0, or -1 because nothing is laid out yet, it scrolls to
                                // 0.
                                if(((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition()>0)
                                    imgRecycler.smoothScrollToPosition(((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition()-1);
                                else
                                    imgRecycler.smoothScrollToPosition(0);
                            }
                        });
                        imgNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Steps forward to one past the last visible image.
                                imgRecycler.smoothScrollToPosition(((LinearLayoutManager)layoutManager).findLastVisibleItemPosition()+1);
                            }
                        });

                        // Each image URL is this task's base URL joined directly to an image name,
                        // e.g. base "img/" and "a.jpg" give "img/a.jpg".
                        imagePager = new ImagePagerAdapter(context, itemList, items.get(layoutPosition).getImageBaseUrl());
                        imgRecycler.setAdapter(imagePager);
                    }else{
                        Toast.makeText(context,"This landmark is not cleaned",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public LandmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is passed along but not used.
        return createHolder(parent, viewType);
    }

    public LandmarkViewHolder createHolder(ViewGroup parent, int viewType) {
        LandmarkViewHolder viewHolder;
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_dashboard_child_details, parent, false);
        viewHolder = new LandmarkViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LandmarkViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    int position ;
    /**
     * Fills the holder from items[position] and records the position and task in the position and
     * cult fields.
     */
    public void bindItem(LandmarkViewHolder viewHolder, final int position) {
        this.position = position ;
        Log.e("PosOutside",""+position);
        cult = items.get(position);
        viewHolder.landmarkText.setText(cult.getLandmark());
        viewHolder.nameText.setText(cult.getName());
        viewHolder.mobileText.setText(cult.getMobile());
        viewHolder.workDateText.setText(cult.getWorkDate());
        // The status icon follows the same empty-work-date rule as the click handler: empty gives
        // the incomplete drawable, anything else the complete one.
        if(cult.getWorkDate().equals(""))
            viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.incomplete));
        else
            viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.complete));
        // An empty URL or the literal text "null" falls back to the default image instead of
        // starting a load.
        if(cult.getImageUrl().equals("") || cult.getImageUrl().equals("null") || cult.getImageUrl().length() == 0)
            viewHolder.photo.setImageResource(R.drawable.default_image);
        else{
            try {
                // Picasso loads asynchronously; the catch only covers exceptions thrown while
                // starting the request.
                Picasso.get().load(cult.getImageUrl()).into(viewHolder.photo);
            } catch (Exception e){
                e.printStackTrace();
                // Cancelling first keeps an earlier pending load from later replacing the default
                // image on this reused view.
                Picasso.get().cancelRequest(viewHolder.photo);
                viewHolder.photo.setImageResource(R.drawable.default_image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Pages one task's images in the photo dialog's horizontal list; as an inner class its
     * bindImage writes the outer adapter's pagePosition.
     */
    private class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder> {
        Context context ;
        ArrayList<String> imageUrls ;
        String urlPrefix ;
        public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, String urlPrefix){
            this.context =context ;
            this.imageUrls = imageUrls ;
            this.urlPrefix = urlPrefix ;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView fullImage;
            public ImageViewHolder(View view) {
                super(view);
                fullImage = (ImageView) view.findViewById(R.id.imgViewFullImage);
            }
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            ImageViewHolder viewHolder;
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_dialog, parent, false);
            viewHolder = new ImageViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder viewHolder, int position) {
            bindImage(viewHolder, position);
        }

        public void bindImage(ImageViewHolder viewHolder, final int position) {
            // Records the last bound image position in the outer adapter, overwritten on each
            // bind.
            pagePosition = position ;
            // Loads urlPrefix plus the image name, the same concatenation set up by the row click.
            Picasso.get().load(urlPrefix+imageUrls.get(position)).into(viewHolder.fullImage);
        }

        @Override
        public int getItemCount() {
            return imageUrls.size();
        }
    }
}
