package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.FirstPageData;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Introduction pages for a user who is not signed in. SplashActivity hands over the reply of the
 * intro request (ApiUrls.getAppIntroScreenDataUrl) as FirstPageData under "data_for_first_page":
 * the pages as a JSON array, their count, whether Skip is shown and whether the pages are shown on
 * every start. Skip, or Next on the last page, opens MainActivity (sign in / sign up).
 */
public class Introduction_Activity extends AppCompatActivity {

    ViewPager introPager;
    Button skipButton, nextButton;
    JSONArray pageArray = new JSONArray();
    int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        introPager = (ViewPager) findViewById(R.id.viewPagerForIntro);
        skipButton = (Button) findViewById(R.id.btnSkip);
        nextButton = (Button) findViewById(R.id.btnNext);

        ArrayList<FirstPageData> firstPageData = (ArrayList<FirstPageData>) getIntent().getSerializableExtra("data_for_first_page");
        if (firstPageData == null || firstPageData.isEmpty()) {
            openMainPage();
            return;
        }
        FirstPageData data = firstPageData.get(0);

        // Unless the server asks for the pages on every start ("1"), they are shown only until the
        // user has gone past them once.
        if (!"1".equals(data.getIsShowAllTime()) && !new PrefsManager(this).isSuperFirstLaunch()) {
            openMainPage();
            return;
        }

        try {
            pageArray = new JSONArray(data.getResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "pages" is the number of pages to show; it can't exceed the pages sent.
        pageCount = pageArray.length();
        try {
            pageCount = Math.min(pageCount, Integer.parseInt(data.getPages().trim()));
        } catch (Exception ignored) {
        }
        if (pageCount <= 0) {
            openMainPage();
            return;
        }

        skipButton.setVisibility("1".equals(data.getIsSkipButtonShow()) ? View.VISIBLE : View.GONE);
        introPager.setAdapter(new IntroPagerAdapter());

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainPage();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (introPager.getCurrentItem() < pageCount - 1) {
                    introPager.setCurrentItem(introPager.getCurrentItem() + 1);
                } else {
                    openMainPage();
                }
            }
        });
    }

    /**
     * Marks the pages as seen and opens the sign-in / sign-up screen.
     */
    void openMainPage() {
        new PrefsManager(this).markNotSuperFirst();
        startActivity(new Intent(Introduction_Activity.this, MainActivity.class));
        finish();
    }

    /**
     * One page per element of the pages array: its "title", "description" and "image" (a URL).
     */
    class IntroPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(Introduction_Activity.this).inflate(R.layout.intro_page_item, container, false);
            TextView titleText = (TextView) page.findViewById(R.id.txtIntroTitle);
            TextView descriptionText = (TextView) page.findViewById(R.id.txtIntroDescription);
            ImageView pageImage = (ImageView) page.findViewById(R.id.imgIntro);
            JSONObject pageObject = pageArray.optJSONObject(position);
            if (pageObject != null) {
                titleText.setText(pageObject.optString("title"));
                descriptionText.setText(pageObject.optString("description"));
                String imageUrl = pageObject.optString("image");
                if (!imageUrl.equals("") && !imageUrl.equals("null")) {
                    try {
                        Picasso.get().load(imageUrl).into(pageImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
