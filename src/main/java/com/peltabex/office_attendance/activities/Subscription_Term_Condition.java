/*
 * Shows a terms-and-conditions screen with contact and policy actions. onCreate inflates the
 * layout, sets up the toolbar, animates the logo, wires two dial links and an FAQ button, and
 * fills in the app version last. contactUs opens a bottom sheet whose phone and email texts start
 * the dialer or a mail chooser with whatever text the sheet displays. click opens one of three web
 * pages in a FinestWebView, taking each address from stored preferences with a string resource as
 * fallback. payment starts PaymentPage.
 */
package com.peltabex.office_attendance.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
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

public class Subscription_Term_Condition extends AppCompatActivity
{

    Toolbar toolbar;

    Animation logoAnimation;

    ImageView logoImage;

    TextView versionText;

    TextView secondCallText;

    TextView firstCallText;

    /**
     * emailText and phoneText are reassigned each time contactUs builds a new sheet, so they
     * always refer to the views of the most recent sheet.
     */
    TextView emailText;

    TextView phoneText;

    Button faqButton;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    /**
     * Reads versionName of this app's own package. If the lookup throws, the exception is
     * swallowed and the label keeps whatever text the layout gave it. versionText must already be
     * found, which is why onCreate calls this last.
     */
    public void showAppVersion()
    {
        try
        {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("App Version : " + pinfo.versionName);
        }
        catch(Exception e)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscription_term_condition);

        versionText = (TextView)findViewById(R.id.txtVersionNumber);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used below, or those calls would have no action bar to work on.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Replaces the default transition used when this screen opens with the left-side enter and
        // exit animations.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);

        getSupportActionBar().setTitle("Terms and Conditions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        secondCallText = (TextView)findViewById(R.id.txtCallSecond);

        firstCallText = (TextView)findViewById(R.id.txtCallFirst);

        faqButton = (Button)findViewById(R.id.faq);

        logoImage = (ImageView)findViewById(R.id.imgViewLogo);

        logoAnimation = AnimationUtils.loadAnimation(this, R.anim.view_zoom_out);

        // setAnimation only attaches the zoom-out animation to the logo; it plays once the view is
        // drawn rather than being started explicitly.
        logoImage.setAnimation(logoAnimation);

        firstCallText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "+1-555-0100"));
                startActivity(intent);
            }
        });

        secondCallText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Works like the first link, with a different fixed number.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "+1-555-0199"));
                startActivity(intent);
            }
        });
        faqButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The FAQ screen opens only when a network is reported available; otherwise a
                // short toast appears and no screen is started.
                DeviceStateHelper deviceStateHelper = new DeviceStateHelper();

                if (deviceStateHelper.isNetworkAvailable()) {
                    Intent intent = new Intent(Subscription_Term_Condition.this, FAQ.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(Subscription_Term_Condition.this, "No internet available ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        showAppVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home, the up arrow enabled in onCreate, is treated like back. There is no break or
        // return, so the item still reaches the superclass handler afterwards.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds a fresh bottom sheet on each call and shows it before looking up its views. The views
     * are found through the dialog because they belong to the sheet's layout, not to the
     * activity's.
     */
    public void contactUs(View view)
    {
        final com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);

        bottomSheetDialog.setContentView(R.layout.contact_us);

        bottomSheetDialog.show();

        emailText = (TextView) bottomSheetDialog.findViewById(R.id.textViewForEmailOne);

        phoneText = (TextView) bottomSheetDialog.findViewById(R.id.textViewForPhone);

        emailText.setPaintFlags(8);

        phoneText.setPaintFlags(8);

        phoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The number dialed is the text the phone view shows at click time. The chooser
                // has an empty title.
                TextView textView = (TextView) v;

                Intent intent = new Intent(Intent.ACTION_DIAL);

                intent.setData(Uri.parse("tel:" + textView.getText().toString()));

                startActivity(Intent.createChooser(intent, ""));

            }
        });
        emailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Sends to the address shown in the email view. The intent is limited to a single
                // mail package. If no activity resolves it, resolveActivity returns null and the
                // click does nothing. The toast appears only if starting the chooser throws.
                TextView empEmail = (TextView)v;

                String[] recipients = new String[]{empEmail.getText().toString()};
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setData(Uri.parse("mailto:"));
                email.setType("text/plain");
                email.setPackage("com.google.android.gm");
                // Embeds the recipient into the intent
                email.putExtra(Intent.EXTRA_EMAIL, recipients);
                // Send it off to the Activity-Chooser
                try {
                    if (email.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(Subscription_Term_Condition.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void click(View view)
    {
        // Picks one of three pages by the clicked view's id; any other id does nothing. Each
        // branch builds a viewer with the same default title and shows a URL read from
        // preferences, for example the key refund_url. It falls back to the matching string
        // resource when that key has never been stored.
        if(view.getId() == R.id.btnRefund)
        {
            com.thefinestartist.finestwebview.FinestWebView.Builder finestWebView =
                    new com.thefinestartist.finestwebview.FinestWebView.Builder(this)
                            .titleDefault(getResources().getString(R.string.time_kompas));

            finestWebView.show(new PrefsManager(this).getPreferences().
                    getString("refund_url",getResources().getString(R.string.refund)));

        }
        else if(view.getId() == R.id.btnPrivacy)
        {
            com.thefinestartist.finestwebview.FinestWebView.Builder finestWebView =
                    new com.thefinestartist.finestwebview.FinestWebView.Builder(this)
                            .titleDefault(getResources().getString(R.string.time_kompas));
            finestWebView.show(
                    new PrefsManager(this).getPreferences().
                            getString("privacy_url",getResources().getString(R.string.privacy_url)));
        }
        else if(view.getId() == R.id.btnTerm)
        {
            com.thefinestartist.finestwebview.FinestWebView.Builder finestWebView =
                    new com.thefinestartist.finestwebview.FinestWebView.Builder(this)
                            .titleDefault(getResources().getString(R.string.time_kompas));
            finestWebView.show(
                    new PrefsManager(this).getPreferences().
                            getString("term_url",getResources().getString(R.string.term_condition)));
        }

    }

    /**
     * Starts PaymentPage with the string extra which set to payment.
     */
    public void payment(View view)
    {
        Intent intent = new Intent(this, PaymentPage.class);
        intent.putExtra("which", "payment");
        startActivity(intent);
    }
}
