package com.peltabex.office_attendance.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.CreateOfficeFragment;
import com.peltabex.office_attendance.fragments.OfficeSearchFragment;

/**
 * Hosts two fixed pages in a ViewPager under a sliding tab strip. Both pages get the same "bundle"
 * extra as their arguments.
 */
public class EmployeeOfficeCreationSearchPage extends AppCompatActivity {
    ViewPager viewPager;
    Toolbar toolbar;
    PagerAdapter pagerAdapter;
    PagerTabStrip pagerTitleStrip;
    String pageTitle = "";
    public PagerSlidingTabStrip tabs;
    int selectedPage=0;
    Bundle bundleExtras;
    // Highlights the selected tab and greys out the others
    public void styleTabs(){
        tabs.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // The strip's first child is taken to be the LinearLayout that holds one TextView per tab.
        // Child index i equals the page index, so selectedPage picks the view to highlight.
        LinearLayout layoutForTabStrip = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < layoutForTabStrip.getChildCount(); i++) {
            TextView currentPageTextView = (TextView) layoutForTabStrip.getChildAt(i);
            if (i==selectedPage) {
                currentPageTextView.setTextColor(Color.WHITE);
                currentPageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(getResources().getDimension(R.dimen.current_selected_tab)));
            }
            else{
                currentPageTextView.setTextColor(getResources().getColor(R.color.gray_color));
                currentPageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(getResources().getDimension(R.dimen.not_selected_tab)));
            }
            ;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.office_creation_fragment);
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        pagerAdapter = new PagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setTextColor(android.R.color.black);
        // onPageSelected(int) stores its index in selectedPage before calling styleTabs(), so the restyle reads
        // the new value.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                selectedPage=i;
                styleTabs();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pagerTitleStrip = (PagerTabStrip) findViewById(R.id.pagerTitleStrip);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bundleExtras = getIntent().getBundleExtra("bundle");
        // Styles the tabs once for page 0 so they are coloured before any page change is reported.
        styleTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always two pages. Position 0 is OfficeSearchFragment, titled "FOR EMPLOYEE". Position 1 is
     * CreateOfficeFragment, titled "CREATE OFFICE".
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        final int pageCount = 2;

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    OfficeSearchFragment officeSearch = new OfficeSearchFragment();
                    // The same Bundle instance is set on both fragments.
                    officeSearch.setArguments(bundleExtras);
                    return officeSearch;
                case 1:
                    CreateOfficeFragment createOffice = new CreateOfficeFragment();
                    createOffice.setArguments(bundleExtras);
                    return createOffice;
            }
            // Positions outside 0..1 return null. getCount keeps requested positions within that
            // range.
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 gets the "CREATE OFFICE" title.
            if (position == 0) {
                return new SpannableStringBuilder("FOR EMPLOYEE");
            } else
                return new SpannableStringBuilder("CREATE OFFICE");
        }

    }
}
