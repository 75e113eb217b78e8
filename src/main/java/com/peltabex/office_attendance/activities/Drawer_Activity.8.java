package com.peltabex.office_attendance.activities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.adapters.DrawerMenuAdapter;
import com.peltabex.office_attendance.adapters.MainMenuAdapter;
import com.peltabex.office_attendance.model_classes.LocationItem;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.squareup.picasso.t;
import java.util.ArrayList;

/**
 * Activity whose setupMenus fills a bottom list, a drawer list and up to four fixed dashboard
 * tiles from three lists of LocationItem.
 */
public class Drawer_Activity extends e_2 {
    // widget view
    public static DrawerLayout drawerLayout;
    androidx.appcompat.app.b_2 drawerToggle;
    Toolbar toolbar;
    /**
     * Found and configured only when bottomMenuItems has entries; otherwise it stays unassigned.
     */
    RecyclerView bottomMenuRecyclerView;
    /**
     * Found and configured only when drawerMenuItems has entries; otherwise it stays unassigned.
     */
    RecyclerView drawerMenuRecyclerView;
    LinearLayout drawerMenuLayout;
    NestedScrollView bottomMenuScrollView;
    /**
     * Tiles 1 to 4 map to positions 0 to 3 of filteredOptionItems, and each holds the tap listener
     * for that position.
     */
    RelativeLayout relative1, relative2, relative3, relative4;
    /**
     * Each tile falls back to its own bundled drawable when its item has no image url or no
     * drawable is set.
     */
    ImageView imageOptionOne, imageOptionTwo, imageOptionThree, imageOptionFour;
    TextView txtOptionOne, txtOptionTwo, txtOptionThree, txtOptionFour;
    TextView pageTitle;
    TextView accuracyText;
    Button actionButton;
    ImageView headerImage;
    ImageView headerIcon;

    // util
    public static String categoryId = "";
    public static String selectedValue = "";
    /**
     * Static, so it outlives this instance. It is reloaded on every setupMenus call that has
     * bottom items.
     */
    public static Animation shakeAnimation;
    /**
     * Must be set before setupMenus. getFilterType decides which dashboard items reach the tiles.
     */
    PrefsManager officeSettings;

    // lists
    ArrayList<LocationItem> drawerMenuItems;
    ArrayList<LocationItem> dashboardMenuItems;
    ArrayList<LocationItem> bottomMenuItems;
    /**
     * Rebuilt on every setupMenus call that has dashboard items. The tile listeners read it when
     * tapped, not when they were attached.
     */
    ArrayList<LocationItem> filteredOptionItems;
    DrawerMenuAdapter drawerMenuAdapter;
    MainMenuAdapter bottomMenuAdapter;

    // flexible variables
    boolean isReady = false;

    /**
     * Menu id "12" opens its screen only when this is exactly "1". Any other value, including "",
     * shows a toast instead.
     */
    String designationId = "";
    String employeeId = "";

    /**
     * Fills the bottom menu, then the drawer menu, then the four dashboard tiles, in that order.
     * The three item lists, officeSettings, bottomMenuScrollView and drawerMenuLayout must be
     * assigned first. An empty list skips its section, and the views it would set stay as they
     * were.
     */
    public void setupMenus() {
        // Any exception, such as a null list, ends setup at that point. Sections already done keep
        // their state and later ones are left untouched.
        try {

            // setup bottom menu
            if (bottomMenuItems.size() > 0) {
                // The RecyclerView is looked up here, not in a field initializer, because it is
                // only needed when there are bottom items.
                bottomMenuRecyclerView = findViewById(R.id.recyclerViewForItemListBottomMenu);
                LinearLayoutManager layoutManagerRequisition = new LinearLayoutManager(Drawer_Activity.this, LinearLayoutManager.VERTICAL, false);
                // Tells RecyclerView that adapter content changes do not resize it, so it can skip
                // a full relayout on item updates.
                bottomMenuRecyclerView.setHasFixedSize(true);
                bottomMenuRecyclerView.setLayoutManager(layoutManagerRequisition);

                if (bottomMenuItems.size() > 0) {
                    // Loaded before the adapter is created, so the animation is already assigned
                    // when the adapter is built.
                    shakeAnimation = AnimationUtils.loadAnimation(Drawer_Activity.this, R.anim.shake);
                    bottomMenuAdapter = new MainMenuAdapter(Drawer_Activity.this, bottomMenuItems);
                    bottomMenuRecyclerView.setAdapter(bottomMenuAdapter);
                } else {
                    bottomMenuRecyclerView.setAdapter(null);
                }

                // The scroll view also hosts the dashboard tiles, so it stays visible if either
                // list has entries.
                if (dashboardMenuItems.size() > 0 || bottomMenuItems.size() > 0) {
                    bottomMenuScrollView.setVisibility(View.VISIBLE);
                } else {
                    bottomMenuScrollView.setVisibility(View.GONE);
                }
            }

            // setup drawer menu
            if (drawerMenuItems.size() > 0) {
                // Same pattern as the bottom menu. The drawer list is only looked up when there is
                // something to show.
                drawerMenuRecyclerView = findViewById(R.id.recyclerViewFordrawermenu);
                LinearLayoutManager layoutManagerDrawer = new LinearLayoutManager(Drawer_Activity.this, LinearLayoutManager.VERTICAL, false);
                drawerMenuRecyclerView.setHasFixedSize(true);
                drawerMenuRecyclerView.setLayoutManager(layoutManagerDrawer);

                if (drawerMenuItems.size() > 0) {
                    // The drawer section is made visible only after it is known to have items.
                    drawerMenuLayout.setVisibility(View.VISIBLE);
                    drawerMenuAdapter = new DrawerMenuAdapter(Drawer_Activity.this, drawerMenuItems);
                    drawerMenuRecyclerView.setAdapter(drawerMenuAdapter);
                } else {
                    drawerMenuLayout.setVisibility(View.GONE);
                    drawerMenuRecyclerView.setAdapter(null);
                }
            }

            // setup dashboard option 1 to 4
            if (dashboardMenuItems.size() > 0) {
                // Tile views are looked up on every call with dashboard items. Those lookups must
                // run before the listeners below are attached.
                imageOptionOne = (ImageView) findViewById(R.id.imageOptionOne);
                imageOptionTwo = (ImageView) findViewById(R.id.imageOptionTwo);
                imageOptionThree = (ImageView) findViewById(R.id.imageOptionThree);
                imageOptionFour = (ImageView) findViewById(R.id.imageOptionFour);
                txtOptionOne = (TextView) findViewById(R.id.txtOptionOne);
                txtOptionTwo = (TextView) findViewById(R.id.txtOptionTwo);
                txtOptionThree = (TextView) findViewById(R.id.txtOptionThree);
                txtOptionFour = (TextView) findViewById(R.id.txtOptionFour);

                relative1 = (RelativeLayout) findViewById(R.id.relative1);
                relative2 = (RelativeLayout) findViewById(R.id.relative2);
                relative3 = (RelativeLayout) findViewById(R.id.relative3);
                relative4 = (RelativeLayout) findViewById(R.id.relative4);

                if (dashboardMenuItems.size() > 0 || bottomMenuItems.size() > 0) {
                    bottomMenuScrollView.setVisibility(View.VISIBLE);
                } else {
                    bottomMenuScrollView.setVisibility(View.GONE);
                }

                // filter options by office or by office category
                if (dashboardMenuItems.size() > 0) {
                    // A fresh list, so repeated calls do not keep items from an earlier filter or
                    // category.
                    filteredOptionItems = new ArrayList<>();

                    for (int i = 0; i < dashboardMenuItems.size(); i++) {
                        // "ofc_id" keeps every dashboard item whatever its categories.
                        // "ofc_cat_id" keeps only items tagged with categoryId. Any other filter
                        // type keeps none, so the tiles keep their layout text and images.
                        if (officeSettings.getFilterType().equals("ofc_id")) {
                            // The copy keeps name, menu id, class name and image url; its other
                            // two fields are left empty.
                            filteredOptionItems.add(new LocationItem(dashboardMenuItems.get(i).getName(), dashboardMenuItems.get(i).getMenuId(),
                                    dashboardMenuItems.get(i).getClassName(), "", dashboardMenuItems.get(i).getImageUrl(), ""));
                        } else if (officeSettings.getFilterType().equals("ofc_cat_id")) {
                            // Category ids are split on bare commas with no trimming. For example,
                            // "3,5" gives ["3", "5"], but "3, 5" gives ["3", " 5"], which will not
                            // match a categoryId of "5".
                            String[] categories = dashboardMenuItems.get(i).getCategoryIds().split(",");

                            if (categories.length > 0) {
                                for (int j = 0; j < categories.length; j++) {
                                    // Exact, case-sensitive match against the static categoryId.
                                    // It must be set before this call for the category filter to
                                    // keep anything.
                                    if (categoryId.equals(categories[j])) {
                                        filteredOptionItems.add(new LocationItem(dashboardMenuItems.get(i).getName(), dashboardMenuItems.get(i).getMenuId(),
                                                dashboardMenuItems.get(i).getClassName(), "", dashboardMenuItems.get(i).getImageUrl(), ""));
                                    }
                                }
                            }
                        }
                    }

                    // set text and image of each option
                    if (filteredOptionItems.size() > 0) {
                        // Only positions 0 to 3 reach a tile, and items past the fourth are never
                        // shown. With fewer than four items, the unused tiles keep their earlier
                        // text and image.
                        for (int i = 0; i < filteredOptionItems.size(); i++) {
                            if (i == 0) {
                                // An image url of "", or the literal text "null", counts as no
                                // image, and the tile's own fallback drawable is used.
                                txtOptionOne.setText(filteredOptionItems.get(i).getName());

                                // option one image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        // If the view still has no drawable right after this call
                                        // returns, the fallback below is set.
                                        t.b().a(filteredOptionItems.get(i).getImageUrl()).a(imageOptionOne);
                                        if (imageOptionOne.getDrawable() == null) {
                                            imageOptionOne.setImageResource(R.drawable.apply_leave_home);
                                        }
                                    } catch (Exception ex) {
                                        // An exception here leaves the text already set and the
                                        // image as it was. The other tiles continue.
                                        ex.printStackTrace();
                                    }
                                } else {
                                    // Tile one's fallback. Each tile has a different fallback
                                    // drawable, so moving an item to another position changes
                                    // which default it gets.
                                    imageOptionOne.setImageResource(R.drawable.apply_leave_home);
                                }
                            } else if (i == 1) {
                                // Same text and image rules as tile one, for position 1.
                                txtOptionTwo.setText(filteredOptionItems.get(i).getName());

                                // option two image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        t.b().a(filteredOptionItems.get(i).getImageUrl()).a(imageOptionTwo);
                                        if (imageOptionTwo.getDrawable() == null) {
                                            imageOptionTwo.setImageResource(R.drawable.target_n_task);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionTwo.setImageResource(R.drawable.target_n_task);
                                }
                            } else if (i == 2) {
                                // Same text and image rules as tile one, for position 2.
                                txtOptionThree.setText(filteredOptionItems.get(i).getName());

                                // option three image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        t.b().a(filteredOptionItems.get(i).getImageUrl()).a(imageOptionThree);
                                        if (imageOptionThree.getDrawable() == null) {
                                            imageOptionThree.setImageResource(R.drawable.route_planning);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionThree.setImageResource(R.drawable.route_planning);
                                }
                            } else if (i == 3) {
                                // Same text and image rules as tile one, for position 3.
                                txtOptionFour.setText(filteredOptionItems.get(i).getName());

                                // option four image and text settings
                                if (!filteredOptionItems.get(i).getImageUrl().equals("") && !filteredOptionItems.get(i).getImageUrl().equals("null") && filteredOptionItems.get(i).getImageUrl().length() != 0) {
                                    try {
                                        t.b().a(filteredOptionItems.get(i).getImageUrl()).a(imageOptionFour);
                                        if (imageOptionFour.getDrawable() == null) {
                                            imageOptionFour.setImageResource(R.drawable.attendance_);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    imageOptionFour.setImageResource(R.drawable.attendance_);
                                }
                            }
                        }
                    }
                }

                // for Option 1
                relative1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only on position 0 of filteredOptionItems as it stands at tap time.
                        // An empty list does nothing.
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    if (i == 0) {
                                        // Must be a fully qualified class name for Class.forName.
                                        // An empty name skips navigation, and an unknown name
                                        // throws into the catch below, so the tap does nothing.
                                        String className = filteredOptionItems.get(i).getClassName();

                                        // Menu ids are matched as strings, and each id decides
                                        // which extras the started screen gets. Ids not listed
                                        // fall through to a plain start with no extras.
                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                // Menu id "13" starts the screen with whichPurpose
                                                // set to "sbmEntry".
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            // The non-cancelable dialog is already showing before
                                            // the screen starts, so it covers the gap until the
                                            // new screen appears.
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            // Dismissed 1000 ms later on the thread that posted
                                            // it, whether or not a screen was started.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Errors from dismiss are ignored, so a dialog whose
                                                        // window is already gone does not crash the handler.
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                // Reached only when designationId is exactly "1".
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                // Every other designation gets this toast, and no
                                                // screen is started.
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                // Menu id "16" reuses the whichPurpose extra with
                                                // "streetSweeping".
                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                // Menu ids "19" and "22" pass "what" and "title"
                                                // instead of "whichPurpose". The started screen
                                                // tells the two apart by "actual_entry" versus
                                                // "only_entry".
                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                // Same extras as "19", but "what" is "only_entry"
                                                // and the title is "Tour Program".
                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Any other menu id starts its class with no extras
                                            // and no designation check.
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Exceptions from Class.forName or startActivity end up here, and the
                            // tap has no visible effect.
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 2
                relative2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same dispatch as tile one, applied to position 1. With fewer than two
                        // filtered items the tap does nothing.
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    if (i == 1) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    // Menu id "12" needs designationId "1" here as well.
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 3
                relative3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same dispatch as tile one, applied to position 2. With fewer than three
                        // filtered items the tap does nothing.
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    if (i == 2) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // For Option 4
                relative4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same dispatch as tile one, applied to position 3. With fewer than four
                        // filtered items the tap does nothing.
                        try {
                            if (filteredOptionItems.size() > 0) {
                                for (int i = 0; i < filteredOptionItems.size(); i++) {
                                    if (i == 3) {
                                        String className = filteredOptionItems.get(i).getClassName();

                                        if (filteredOptionItems.get(i).getMenuId().equals("13")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                intent.putExtra("whichPurpose", "sbmEntry");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("10")) { // static
                                            // value
                                            final ProgressDialog progress = ProgressDialog.show(Drawer_Activity.this, "", "Please Wait", false, false);
                                            ((ProgressBar) progress.findViewById(android.R.id.progress)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }, 1000);
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("12")) { // static
                                            // value
                                            if (designationId.equals("1")) {
                                                if (!className.equals("")) {
                                                    Class<?> owner = Class.forName(className);
                                                    Intent intent = new Intent(Drawer_Activity.this, owner);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                Toast.makeText(Drawer_Activity.this, "Only for admin access", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("16")) { // static
                                            // value
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("whichPurpose", "streetSweeping");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("19")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "actual_entry");
                                                intent.putExtra("title", "Tour Expense");
                                                startActivity(intent);
                                            }
                                        } else if (filteredOptionItems.get(i).getMenuId().equals("22")) { // static
                                            // value

                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);

                                                intent.putExtra("what", "only_entry");
                                                intent.putExtra("title", "Tour Program");
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!className.equals("")) {
                                                Class<?> owner = Class.forName(className);
                                                Intent intent = new Intent(Drawer_Activity.this, owner);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // focus
                txtOptionOne.setFocusable(true);
            }
        } catch (Exception ex) {
            // Catches failures anywhere in setup, including a null filter type from
            // officeSettings. The menus set up before the failure stay as they are.
            ex.printStackTrace();
        }
    }

}
