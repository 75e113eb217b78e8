/*
 * Shows two tabs, a beat list and a map beat view, in a ViewPager linked to a TabLayout.
 * setupViewPager fills a small fragment adapter in tab order. The pager gets that adapter before
 * setupWithViewPager, so the TabLayout builds its tabs straight from the adapter's page titles.
 */
package com.peltabex.office_attendance.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.BeatListFragment;
import com.peltabex.office_attendance.fragments.OutletBeatFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class Map_Beat extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.map_beat );
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle( "Map Beat" );
        setSupportActionBar( toolbar );
        viewPager = findViewById( R.id.viewPagerForProjectMonitoring );
        setupViewPager( viewPager );
        tabLayout = (TabLayout) findViewById( R.id.tabs );
        tabLayout.setupWithViewPager( viewPager );
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter( getSupportFragmentManager() );
        // The order of these calls sets the tab order: BEAT LIST first, MAP BEAT second.
        adapter.addFragment( new BeatListFragment(), "BEAT LIST" );
        adapter.addFragment( new OutletBeatFragment(), "MAP BEAT" );
        viewPager.setAdapter( adapter );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home button acts as Back; the item is still passed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * one position indexes both. The page count follows the fragment list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
