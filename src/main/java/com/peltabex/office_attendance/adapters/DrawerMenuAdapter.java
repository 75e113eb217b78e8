/*
 * Lists side-drawer menu entries, each with a name and icon, and runs the entry's action when
 * tapped. bindItem fills a MenuViewHolder from a LocationItem and reads the static menuMode,
 * shakeAnimation and drawerLayout of Drawer_Activity, so that activity must have set them before
 * rows are bound or clicked. The click handler picks its action by menu id: id 9 shares a text
 * message, id 32 shows ProfileFragment over the drawer layout, and any other id starts the
 * activity whose class name the entry carries.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.fragments.ProfileFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.MenuViewHolder> {
    private List<LocationItem> items;
    public Context context;
    /**
     * Entry last bound or clicked; both bindItem and the click listener overwrite it.
     */
    LocationItem cult;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DrawerMenuAdapter(Context context, List<LocationItem> items) {
        this.items = items;
        this.context = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText ;
        ImageView iconView;
        LinearLayout mainLayout,topLayout ;

        public MenuViewHolder(View itemView){
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.Linear_Main);
            topLayout = (LinearLayout) itemView.findViewById(R.id.Linear_Main_Top);
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
        MenuViewHolder viewHolder;
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_drawer_menu_child, parent, false);
        viewHolder = new MenuViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    int position ;
    /**
     * Stores the position in the field, but the click listener below captures the final parameter,
     * so each row's click uses the position it was bound at.
     */
    public void bindItem(MenuViewHolder viewHolder, final int position) {
        this.position = position ;
        Log.e("PosOutside",""+position);
        cult = items.get(position);
        viewHolder.nameText.setText(cult.getName());
        // Every row shares the one Animation object from Drawer_Activity, which is also started on
        // click.
        viewHolder.mainLayout.setAnimation(Drawer_Activity.shakeAnimation);
        // An empty icon URL or the literal text "null" gets the default image.
        if( cult.getImageUrl().equals("") || cult.getImageUrl().equals("null") || cult.getImageUrl().length() == 0) {
            viewHolder.iconView.setImageResource(R.drawable.default_image );
        } else {
            try {
                // Only exceptions thrown while starting the load are caught; on failure the icon
                // keeps whatever it showed before.
                Picasso.get().load(cult.getImageUrl()).into(viewHolder.iconView);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Only menu ids 39 and 40 have their top layout switched, shown when menuMode is "1"
        // and gone otherwise. Other ids always show topLayout.
        viewHolder.topLayout.setVisibility(View.VISIBLE);
        // menuMode is compared as text, so only the exact string "1" counts.
        if(Drawer_Activity.menuMode.equals("1")) {

            if (cult.getMenuId().equals("39")) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
            }
            if (cult.getMenuId().equals("40")) {
                viewHolder.topLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (cult.getMenuId().equals("39")) {
                viewHolder.topLayout.setVisibility(View.GONE);
            }
            if (cult.getMenuId().equals("40")) {
                viewHolder.topLayout.setVisibility(View.GONE);
            }
        }
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the entry at the bound position because cult may meanwhile hold another
                // row's entry.
                cult = items.get(position);
                v.startAnimation(Drawer_Activity.shakeAnimation);
                // Any failure below, such as a class name that does not resolve or a context that
                // is not an AppCompatActivity for id 32, is caught and only printed, so the tap
                // then does nothing more.
                try {
                    if(cult.getMenuId().equals("9")){
                        // The shared text combines the website string resource, Drawer_Activity's
                        // static tkcId and officeName, and a store link built from this app's
                        // package name.
                        String shareBody = "Selfie Based Attendance And Payroll System/Work Force Management \n (Website : "+context.getString(R.string.website)+") \n\n "
                                + "Your Time Kompas Id is "+Drawer_Activity.tkcId+" of "+ Drawer_Activity.officeName + " Please use this to register your self https://play.google.com/store/apps/details?id=" + context.getPackageName();
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Time Kompas Id");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        // The chooser lets the user pick which app receives the ACTION_SEND text.
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via..."));
                    }
                    else if(cult.getMenuId().equals("32")){
                        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_left,R.anim.enter_from_right)
                                .replace(R.id.drawer_layout, new ProfileFragment())
                                .addToBackStack((String) null)
                                .commit();
                        // Closes the drawer once the profile fragment transaction has been
                        // committed.
                        Drawer_Activity.drawerLayout.closeDrawers();
                    }
                    else {
                        String activityName = cult.getActivityName();
                        // An empty activity name means the entry has no screen and only shows a
                        // toast.
                        if (activityName.equals(""))
                            Toast.makeText(context, "Coming Soon..", Toast.LENGTH_LONG).show();
                        else {
                            Class className = null;
                            // activityName must be a fully qualified class name; anything that
                            // does not resolve throws ClassNotFoundException, which the outer
                            // catch absorbs.
                            className = Class.forName(activityName);
                            Intent intent = new Intent(context, className);
                            context.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
