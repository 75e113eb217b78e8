/*
 * Shows a list of CleaningLandmark records from the launching intent as swipeable pages, one page
 * per record with the user image, name, time, mobile number, address and thumbnails of its
 * landmark photos, all loaded with Picasso. onCreate builds every page up front and hands the
 * views to PageAdapter, a PagerAdapter over a list of ready-made views, then opens the page given
 * by the view_pager_position extra. Previous and next buttons move one page at a time and are
 * hidden at the ends. Their container is hidden entirely when there is a single record. Tapping a
 * thumbnail opens that image full size in a dialog.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.CleaningLandmark;
import com.github.abdularis.civ.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SBM_Record extends AppCompatActivity {
    ViewPager viewPager;
    private SBM_Record.PageAdapter pageAdapter = null;
    ArrayList<CleaningLandmark> records;
    Button previousButton;
    Button nextButton;
    Toolbar toolbar;
    LinearLayout buttonContainer;

    /**
     * Splits a comma-separated file list and prefixes each name with the folder and "/". For
     * example, "a.jpg,,b.jpg" with folder "imgs" gives ["imgs/a.jpg", "imgs/b.jpg"], because empty
     * names are skipped. A null list throws inside the try and yields an empty result.
     */
    public ArrayList<String> splitImagePaths(String multipleImagePath, String imagePath) {
        ArrayList<String> imagePathList = new ArrayList<String>();
        try {
            String[] multipleImageArray = multipleImagePath.split(",");
            for (int i = 0; i < multipleImageArray.length; i++) {
                if (!multipleImageArray[i].equals("")) {
                    imagePathList.add(imagePath + "/" + multipleImageArray[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePathList;
    }

    /**
     * Each page's object is the View itself, which is why isViewFromObject compares by identity.
     */
    public class PageAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        @Override
        public int getItemPosition(Object object) {
            final int index = views.indexOf(object);
            return index == -1 ? POSITION_NONE : index;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Detaches the view from the pager but keeps it in the list, so instantiateItem can
            // add the same view again.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = views.get(position);
            container.addView(v);
            return v;
        }

        /**
         * Inserting shifts later pages up by one; the caller must call notifyDataSetChanged before
         * the pager sees the change.
         */
        public int insertView(View v, int position) {
            views.add(position, v);
            return position;
        }

        public int appendView(View v) {
            return insertView(v, views.size());
        }
    }

    public void addView(View newPage) {
        int pageIndex = pageAdapter.appendView(newPage);
        viewPager.setCurrentItem(pageIndex, true);
    }

    public void setCurrentPage(View newPage) {
        viewPager.setCurrentItem(pageAdapter.getItemPosition(newPage), true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_for_viewpager_sbm_record);
        // The extra must be an ArrayList of CleaningLandmark; the cast is unchecked.
        records = (ArrayList<CleaningLandmark>) getIntent().getSerializableExtra("arrayList");
        viewPager = (ViewPager) findViewById(R.id.viewPagerForSBMRecord);
        previousButton = (Button) findViewById(R.id.btnPrevious);
        nextButton = (Button) findViewById(R.id.btnNext);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("SBM Record");
        setSupportActionBar(toolbar);
        pageAdapter = new SBM_Record.PageAdapter();
        viewPager.setAdapter(pageAdapter);
        buttonContainer = (LinearLayout) findViewById(R.id.lnrForPrvAndNextButton);
        if (records.size() > 1){
            buttonContainer.setVisibility(View.VISIBLE);
        }else{
            buttonContainer.setVisibility(View.GONE);
        }
        // The adapter is still empty here, so the current item is 0 and previous starts hidden;
        // next is hidden too when there is only one record. onPageScrolled updates both later.
        if (viewPager.getCurrentItem() == 0) {
            previousButton.setVisibility(View.INVISIBLE);

        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (viewPager.getCurrentItem() == records.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);

        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < records.size(); i++) {
            ArrayList<String> imagePaths = new ArrayList<>();
            // A separate page is inflated for each record.
            FrameLayout linearLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.marker_info_window, null);
            final CircleImageView userImage = (CircleImageView) linearLayout.findViewById(R.id.imgViewUserImage);
            Picasso.get().load(records.get(i).getUserImage()).into(userImage);

            imagePaths = splitImagePaths(records.get(i).getLandmarkImage(), records.get(i).getImageFolderUrl());
            LinearLayout horizontalScrollLinearLayout = (LinearLayout) linearLayout.findViewById(R.id.lnrForImage);

            for (int k = 0; k < imagePaths.size(); k++) {
                View multiImageView = getLayoutInflater().inflate(R.layout.layout_for_horizontal_scroll_view, null);
                final CircleImageView multipleImage = (CircleImageView) multiImageView.findViewById(R.id.imgViewForImage);
                // The thumbnail's index is kept as a string tag and parsed back on click to pick
                // the path from this record's finalImagePaths.
                multipleImage.setTag(String.valueOf(k));
                Picasso.get().load(imagePaths.get(k)).into(multipleImage);
                horizontalScrollLinearLayout.addView(multiImageView);
                final ArrayList<String> finalImagePaths = imagePaths;
                multipleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(SBM_Record.this);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setContentView(R.layout.dialog_full_image);
                        ImageView fullImage = (ImageView) dialog.findViewById(R.id.imgViewFullImage);
                        Picasso.get().load(finalImagePaths.get(Integer.valueOf(multipleImage.getTag().toString()))).into(fullImage);
                        dialog.show();
                    }
                });

            }


//            image
            ImageView img = (ImageView) linearLayout.findViewById(R.id.imgForImage);

//            name
            TextView name = (TextView) linearLayout.findViewById(R.id.txtForName);

//            date time
            TextView dateTime = (TextView) linearLayout.findViewById(R.id.txtDateTime);

//            mobile
            TextView mobile = (TextView) linearLayout.findViewById(R.id.txtMobileNumber);

//            address
            TextView address = (TextView) linearLayout.findViewById(R.id.txtAddress);
            // The large image shows the first landmark photo, if the record has any.
            if (!imagePaths.isEmpty()) {
                Picasso.get().load(imagePaths.get(0)).into(img);
            }
            name.setText(records.get(i).getName());
            dateTime.setText(records.get(i).getWorkDoneAt());
            address.setText(records.get(i).getAddress());
            mobile.setText(records.get(i).getMobileNumber());
            // Pages are built in order, so inserting at i appends. The adapter is notified after
            // each insert.
            pageAdapter.insertView(linearLayout, i);
            pageAdapter.notifyDataSetChanged();
        }
        // The extra must be a string holding an integer; a missing or non-numeric value makes
        // Integer.valueOf throw.
        viewPager.setCurrentItem(Integer.valueOf(getIntent().getStringExtra("view_pager_position")));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Button visibility is recomputed from the current item on every scroll callback,
                // including those caused by the buttons below.
                if (viewPager.getCurrentItem() == 0) {
                    previousButton.setVisibility(View.INVISIBLE);

                } else {
                    previousButton.setVisibility(View.VISIBLE);
                }
                if (viewPager.getCurrentItem() == records.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);

                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back; the previous button is invisible on the first page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }
}
