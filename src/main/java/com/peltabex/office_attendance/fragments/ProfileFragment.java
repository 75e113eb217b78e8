/*
 * Shows the profile page: a toolbar whose navigation button acts as Back, and a button that opens
 * a contact bottom sheet. In that sheet, tapping the phone number opens a dialer chooser and
 * tapping the email address starts a send intent. When the fragment detaches, it makes the host's
 * btnPro button clickable again, which requires the host to be a Drawer_Activity.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.activities.Drawer_Activity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ProfileFragment extends Fragment {

    Toolbar toolbar;
    Button moreInfoButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pro_page, null);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation delegates to the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        moreInfoButton = view.findViewById(R.id.txtForMorInfo);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog myBottomSheet=
                        new BottomSheetDialog(getActivity());
                // The sheet's views exist once setContentView has run, so the lookups below find
                // them.
                myBottomSheet.setContentView(R.layout.contact_us);
                myBottomSheet.show();
                TextView email=(TextView)myBottomSheet.findViewById(R.id.textViewForEmailOne);
                TextView phone=(TextView)myBottomSheet.findViewById(R.id.textViewForPhone);
                email.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                phone.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                phone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        TextView theTextView = (TextView) view;
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // Builds a tel: URI from the displayed text and offers it through a
                        // chooser with an empty title.
                        intent.setData( Uri.parse("tel:" + theTextView.getText().toString()));
                        startActivity( Intent.createChooser( intent, "" ) );

                    }
                });

                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // The recipient is the address shown in the tapped text view.
                            String email = ((TextView) v).getText().toString();
                            String[] recipients = {email};
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setData(Uri.parse("mailto:"));

                            String type = "text/plain";
                            intent.setType(type);

                            // Restricts the intent to a single package, so the chooser opens only
                            // if that package can handle it; otherwise resolveActivity returns
                            // null and the tap does nothing.
                            intent.setPackage("com.google.android.gm");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);

                            try {
                                // the user needs to choose which email client to use
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(Intent.createChooser(intent, "Send mail..."));
                                }
                            }catch(android.content.ActivityNotFoundException ex){
                                // Shown only if starting the chooser throws.
                                Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return view;
    }
    @Override
    public void onDetach() {
        // Re-enables the host's btnPro; the cast fails unless this fragment is hosted by
        // Drawer_Activity.
        super.onDetach();
        ((Drawer_Activity) getActivity()).findViewById(R.id.btnPro).setClickable(true);
    }
}
