/*
 * Hosts one fragment container that three buttons switch between a task list, a target view and a
 * route view. onCreate sets up the toolbar with an up arrow and commits a TaskListFragment into
 * frameLayout. taskMethod later replaces the container's content with a fresh fragment for the
 * tapped button and restyles the buttons. Back and up presses both go through onBackPressed, which
 * finishes the activity when the fragment back stack is empty.
 */
package com.peltabex.office_attendance.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.RouteFragment;
import com.peltabex.office_attendance.fragments.TargetFragment;
import com.peltabex.office_attendance.fragments.TaskListFragment;

public class TargetNTasks extends AppCompatActivity {

    Toolbar toolbar;
    Button btnTarget,btnTask,btnRoutePlanning;
    FrameLayout frameLayout;
    FragmentManager fragmentManager;

    /**
     * Public entry to the same back handling, so callers get the empty-back-stack rule below.
     */
    public void  goBack(){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Replacements in this class skip addToBackStack, so the count stays zero unless something
        // else adds entries, and back then closes the activity directly.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_ntasks);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        // The title is the route planning string even though the first fragment shown is the task
        // list.
        getSupportActionBar().setTitle(getResources().getString(R.string.route_planning));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        btnTarget=(Button) findViewById(R.id.btnTarget);
        btnTask=(Button) findViewById(R.id.btnTask);
        btnRoutePlanning=(Button) findViewById(R.id.btnRoutePlanning);
        frameLayout=(FrameLayout) findViewById(R.id.frameLayout);

        // Kept as a field so taskMethod can begin new transactions on the same manager.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();

        TaskListFragment taskListFragment=new TaskListFragment();

        // This runs on every onCreate, including recreation with saved state, so any restored
        // fragment in frameLayout is replaced by a new task list.
        fragmentTransaction.replace(R.id.frameLayout,taskListFragment);
        fragmentTransaction.commit();


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above takes the same path as the back button, and super's result is
        // still returned.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Click handler shared by the three buttons, which picks the fragment by view id. Each click
     * creates a new fragment instance, and the tapped button is given border_layer_upper, the
     * other two border_layer_up.
     */
    public void taskMethod(View view) {
        // Assigned in each case that reaches the commit; the default case returns before it is
        // read.
        Fragment taskFragment;
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        switch (view.getId()){
            case R.id.btnTarget:
                btnTarget.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));
                btnTask.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                btnRoutePlanning.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                TargetFragment targetFragment=new TargetFragment();
                taskFragment=targetFragment;
                break;
            case R.id.btnTask:
                btnRoutePlanning.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                btnTask.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));
                btnTarget.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                TaskListFragment taskListFragment=new TaskListFragment();
                taskFragment=taskListFragment;
                break;
            case R.id.btnRoutePlanning:
                btnRoutePlanning.setBackground(getResources().getDrawable(R.drawable.border_layer_upper));
                btnTask.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                btnTarget.setBackground(getResources().getDrawable(R.drawable.border_layer_up));
                RouteFragment routeFragment=new RouteFragment();
                taskFragment=routeFragment;
                break;
            // Clicks from any other view return early, leaving the begun transaction uncommitted
            // and the button backgrounds unchanged.
            default:
                return;
        }
        // No back-stack entry is recorded, so pressing back after switching closes the activity
        // rather than restoring the previous fragment.
        fragmentTransaction.replace(R.id.frameLayout,taskFragment);
        fragmentTransaction.commit();
    }
}
