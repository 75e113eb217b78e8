package com.peltabex.office_attendance.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages are a list of prebuilt views. The list passed in is kept by reference, so outside changes
 * to it change the pager too.
 */
public class ViewListPagerAdapter extends PagerAdapter {
    // Let's create a simple Pager Adapter that implements most of the common necessary 
    // methods for PagerAdapter/ViewPager usage.
	
    // This sample shows the implementation for a collection of views.
    // The views need to be saved, since they wouldn't be recycled/recreated when the
    // PagerAdapter is created (we don't recreate them, we just *rearrange* them).
    
    private ArrayList<View> views = new ArrayList<View>();
    
    // Constructor
    public ViewListPagerAdapter(ArrayList<View> views) {
        super();
        this.views = views ;
    }

    // Methods for managing the views
    // You can create more methods like this for your needs (many of these don't apply to a
    // ViewPager though).
    
    // Add a view at the given position
    public int addView(final View view, final int position) {
        // Only changes the list. The caller must call notifyDataSetChanged for the pager to see
        // the new count.
        this.views.add(position, view);
        return position;
    }
    
	// Add a view
    // Appends it to the end of the list.
    public int addView(final View view) {
        return addView(view, this.views.size());
    }
    
    // Remove a view
    // @return the index of the removed view
    public int removeView(final ViewPager pager, final View view) {
        // This is going to be inefficient when there are a lot of views.
        //  But maybe you don't have many views in the list.
        //  And if you do have a lot of views, hopefully you have a more efficient implementation.
        //  And if you change how views are removed in your implementation, then change this accordingly.
        return removeView(pager, this.views.indexOf(view));
    }
    
    // Remove a view
    // @return the index of the removed view
    public int removeView(final ViewPager pager, final int position) {
        // Detaching and reattaching the adapter makes the pager drop and rebuild every page, so no
        // page still shows the removed view.
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }
    
    // Methods for PagerAdapter

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The same View instance is added each time, so it must have no parent. destroyItem
        // removes it from the container to make this hold.
        View view = this.views.get(position);
        container.addView(view);
        return view;
        
        // Even though you're loading an existing view here instead of creating 
        // a new one, you need to call this method still.
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Removes the given object, which is the view returned by instantiateItem, so this works
        // even after the list has changed.
        container.removeView((View) object);
        
        // The view is only removed from the container when it gets swiped out of the viewpager.
        // Since it exists in a list still, we could choose to keep the view so that we don't 
        // recreate it again if we need to re-instantiate it.
        // Remember we need to handle creating and recycling the views ourselves in this case.
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // This seems like checking an object created from instantiateItem against a view.
        // Both of these are assumed to be views, so I'm not sure why I need to compare it.
        // But it works when I do it this way.
        return view == object;
    }
    
    @Override
    public int getCount() {
        return this.views.size();
    }
    
    @Override
    public int getItemPosition(final Object object) {
        // A view still in the list reports its current index and is kept. A view no longer there
        // gets POSITION_NONE and is destroyed on the next notifyDataSetChanged.
        final int index = this.views.indexOf(object);
        
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

}
