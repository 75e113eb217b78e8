/*
 * Shows a help and information screen and routes each tap to a dialer, email, in-app web page or
 * another activity. On creation it sets up the toolbar, attaches a zoom animation to the logo,
 * wires the two call numbers and the FAQ button, and shows the installed version. Other taps reach
 * public methods that take the tapped View, which are presumably bound from the layout XML. Web
 * pages open in FinestWebView with a URL read from PrefsManager preferences under a fixed key,
 * falling back to a string resource when the key is absent. The FAQ and complaint screens open
 * only when DeviceStateHelper reports a network, otherwise a toast is shown.
 */
package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.PrefsManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thefinestartist.finestwebview.FinestWebView;

public class AboutUs extends AppCompatActivity {

    /**
     * emailText and phoneText are assigned only inside contactUs, so they stay null until the
     * contact sheet has been opened at least once.
     */
    TextView callFirstText, callSecondText, emailText, phoneText;
    Button faqButton;
    ImageView logoImage;
    TextView versionText;
    Animation zoomAnimation;
    Toolbar toolbar;

    /**
     * Reads versionName from this app's own package info. Any exception leaves versionText with
     * its layout text, and versionText must already be found, which onCreate does before calling
     * this.
     */
    public void showAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String version = pInfo.versionName;
            versionText.setText("App Version : " + version);

        } catch (Exception e) {
        }
    }

    /**
     * Picks the page from the tapped view's id, and an id outside the three buttons does nothing.
     * Each branch prefers the URL stored under its preference key and uses the matching string
     * resource only when that key is missing.
     */
    public void aboutUs(View view) {
        if (view.getId() == R.id.btnPrivacy) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("privacy_url", getResources().getString(R.string.privacy_url)));
        } else if (view.getId() == R.id.btnRefund) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("refund_url", getResources().getString(R.string.refund)));
        } else if (view.getId() == R.id.btnTerm) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("term_url", getResources().getString(R.string.term_condition)));
        }
    }

    /**
     * Opens the about-us page, using the preference key abtus_url with R.string.abt_us as the
     * fallback.
     */
    public void aboutUsDeatail(View view) {//About us

        new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("abtus_url", getResources().getString(R.string.abt_us)));

    }

    /**
     * Handles the same three page buttons as aboutUs, plus the travelling button, which opens
     * TravellingActivity without any network check.
     */
    public void click(View view) {
        if (view.getId() == R.id.btnPrivacy) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("privacy_url", getResources().getString(R.string.privacy_url)));
        } else if (view.getId() == R.id.btnRefund) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("refund_url", getResources().getString(R.string.refund)));
        } else if (view.getId() == R.id.btnTerm) {
            new FinestWebView.Builder(this).titleDefault(getResources().getString(R.string.time_kompas)).show(new PrefsManager(this).getPreferences().getString("term_url", getResources().getString(R.string.term_condition)));
        } else if (view.getId() == R.id.btnTravelling) {
            startActivity(new Intent(this, TravellingActivity.class));
        }
    }

    /**
     * Builds a new bottom sheet on every call, and the two fields are overwritten each time with
     * the views of the newest sheet.
     */
    public void contactUs(View view) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.contact_us);
        dialog.show();

        emailText = (TextView) dialog.findViewById(R.id.textViewForEmailOne);
        phoneText = (TextView) dialog.findViewById(R.id.textViewForPhone);
        // setPaintFlags replaces all paint flags, so both texts end up with only the underline
        // flag set.
        emailText.setPaintFlags(8);
        phoneText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                // Uses the tapped text itself as the number. ACTION_DIAL only opens the dialer
                // with the number filled in and places no call.
                dialIntent.setData(Uri.parse("tel:" + view.getText().toString()));
                startActivity(Intent.createChooser(dialIntent, ""));
            }
        });

        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;

                String[] recipients = {view.getText().toString()};


                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setData(Uri.parse("mailto:"));

                intent.setType("text/plain");
                // Limits the intent to the Gmail package. When resolveActivity finds no match,
                // nothing is started and no message is shown.
                intent.setPackage("com.google.android.gm");

                intent.putExtra(Intent.EXTRA_EMAIL, recipients);

                try {
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AboutUs.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        versionText = (TextView) findViewById(R.id.txtVersionNumber);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(Color.WHITE);

        // Applies the slide-in transition as this screen opens.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);
        // getSupportActionBar is non-null here because setSupportActionBar ran a few lines above.
        getSupportActionBar().setTitle("Help at your Touch");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        callSecondText = (TextView) findViewById(R.id.txtCallSecond);
        callFirstText = (TextView) findViewById(R.id.txtCallFirst);
        faqButton = (Button) findViewById(R.id.faq);
        logoImage = (ImageView) findViewById(R.id.imgViewLogo);
        // The zoom-out animation is loaded once and attached to the logo image.
        zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.view_zoom_out);
        logoImage.setAnimation(zoomAnimation);


        // Each call text opens the dialer with its own fixed number, not with the text shown in
        // the view.
        callFirstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:+1-555-0100"));
                startActivity(dialIntent);
            }
        });
        callSecondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:+1-555-0101"));
                startActivity(dialIntent);
            }
        });
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FAQ screen opens only with a network, and without one the user sees a toast
                // instead.
                DeviceStateHelper deviceState = new DeviceStateHelper();
                if (deviceState.isNetworkAvailable()) {
                    Intent faqIntent = new Intent(AboutUs.this, FAQ.class);
                    startActivity(faqIntent);
                } else {
                    Toast.makeText(AboutUs.this, "No internet available ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs last, after versionText has been looked up.
        showAppVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button. The result from super is still returned
        // for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens PaymentPage with the extra "which" set to "payment".
     */
    public void payment(View view) {
        Intent intent = new Intent(this, PaymentPage.class);
        intent.putExtra("which", "payment");
        startActivity(intent);
    }

    /**
     * Like the FAQ button, the complaint screen opens only with a network.
     */
    public void register_complain(View view) {
        DeviceStateHelper deviceState = new DeviceStateHelper();
        if (deviceState.isNetworkAvailable()) {

            Intent intent = new Intent(this, register_complain_activity.class);
            startActivity(intent);

        } else {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        }

    }
}
