/*
 * Hosts a two-page ViewPager of broadcast message screens under a toolbar. Page 0, titled
 * "Custom", holds BroadcastMessageFragment, and page 1, titled "Standard", holds
 * BroadcastFragment. Each fragment receives its page number, counted from 1, in its arguments.
 * Back on the second page returns to the first, and only back on the first page leaves the
 * activity.
 */
package com.peltabex.office_attendance.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.BroadcastFragment;
import com.peltabex.office_attendance.fragments.BroadcastMessageFragment;

public class BroadCastNotification extends AppCompatActivity {
    Toolbar toolbar;
    PagerTabStrip tabStrip;
    BroadCastNotification.BroadCastPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_broadcast_main_page);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.broadcast_msg);

        // Keeps the keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pagerAdapter = new BroadCastPagerAdapter(getSupportFragmentManager(), this);

        viewPager = findViewById(R.id.pager);

        tabStrip = findViewById(R.id.pager_tab_strip);

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The home arrow calls onBackPressed, so it also returns to page 0 first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter with a fixed two pages; getItem and getPageTitle treat any position other than
     * 0 as the second page.
     */
    class BroadCastPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public BroadCastPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
           Fragment fragment;
           if (position==0){
               fragment=new BroadcastMessageFragment();

           }else
           {
               fragment=new BroadcastFragment();

           }
            Bundle bundle = new Bundle();
            // The page number is one-based: position 1 is sent as 2.
            bundle.putInt("page_position", position + 1);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Its called by the ViewPager if tab text needed
        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return  "Custom";
            } else {
                return  "Standard";

            }
        }
    }
}
