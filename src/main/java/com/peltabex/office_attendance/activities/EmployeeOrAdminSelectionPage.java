package com.peltabex.office_attendance.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.fragments.CreateOfficeFragment;
import com.peltabex.office_attendance.fragments.OfficeSearchFragment;

/**
 * Lets the user choose admin or employee. The choice replaces the container with the matching
 * fragment.
 */
public class EmployeeOrAdminSelectionPage extends AppCompatActivity {Toolbar toolbar;
    Bundle bundleExtras ;
    /**
     * Click handler for btnAdmin and btnEmployee. Any other view id returns without doing
     * anything.
     */
    public void goToEmployeeOrAdminCheck(View view){
        Fragment f;
        Bundle b;
        switch (view.getId()){
            case R.id.btnAdmin:
                f = new CreateOfficeFragment();
                b = new Bundle();
                break;
            case R.id.btnEmployee:
                f = new OfficeSearchFragment();
                b = new Bundle();
                break;
            default:
                return;
        }
        // Copies six profile fields from the "bundle" extra into a fresh Bundle. The activity must
        // have been started with that extra.
        b.putString("profileImage",bundleExtras.getString("profileImage"));
        b.putString("name",bundleExtras.getString("name"));
        b.putString("countryCode",bundleExtras.getString("countryCode"));
        b.putString("mobile",bundleExtras.getString("mobile"));
        b.putString("pin_code",bundleExtras.getString("pin_code"));
        b.putString("email",bundleExtras.getString("email"));
        f.setArguments(b);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_left,R.anim.enter_from_right)
                .replace(R.id.container,f)
                .addToBackStack((String) null)
                .commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_or_admin_selection_page);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bundleExtras = getIntent().getBundleExtra("bundle");

    }@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
