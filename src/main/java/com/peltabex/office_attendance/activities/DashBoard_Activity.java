/*
 * Shows the dashboard layout and adds a circular floating action menu with two text items. One
 * item opens Submit_Coligue_Attendance and the other opens AboutUs. The menu's
 * FloatingActionButton is built around an ImageView with no image set, and both sub-buttons are
 * made from one shared builder before the menu is attached to that button.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltabex.office_attendance.R;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class DashBoard_Activity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);

        // The button's content is a plain ImageView with no image set here.
        final ImageView destView = new ImageView(this);

        final FloatingActionButton view = new FloatingActionButton.Builder(this)
                .setContentView(destView)
                .build();


        // One builder is reused; each setContentView followed by build makes a separate sub-button
        // around the view it is given.
        SubActionButton.Builder builder = new SubActionButton.Builder(this);
        TextView colleague_attendance = new TextView(this);
        // Each TextView carries its own click listener that starts its activity. The dashboard is
        // not finished, so Back returns to it.
        colleague_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent colleague_attendance = new Intent(DashBoard_Activity.this, Submit_Coligue_Attendance.class);
                startActivity(colleague_attendance);
            }
        });
        colleague_attendance.setText(getResources().getString(R.string.ColleagueAttendance));


        TextView help = new TextView(this);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent help = new Intent(DashBoard_Activity.this, AboutUs.class);
                startActivity(help);
            }
        });
        help.setText(getResources().getString(R.string.help));

        SubActionButton colleague_attendance_Data = builder.setContentView(colleague_attendance).build();
        SubActionButton help_data = builder.setContentView(help).build();

        // The menu is attached to the button built above with a radius of 200, and the
        // colleague-attendance item is added before the help item.
        new FloatingActionMenu.Builder(this)
                .addSubActionView(colleague_attendance_Data)
                .addSubActionView(help_data)
                .attachTo(view)
                .setRadius(200)
                .build();


    }
}
