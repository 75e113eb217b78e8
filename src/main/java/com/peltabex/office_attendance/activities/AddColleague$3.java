package com.peltabex.office_attendance.activities;

import android.view.View;
import android.widget.Toast;

class AddColleague$3 implements View.OnClickListener {

    final AddColleague activity;
    final boolean[] verified;

    AddColleague$3(AddColleague addColleague, boolean[] verifiedHolder) {
        activity = addColleague;
        verified = verifiedHolder;
    }

    @Override
    public void onClick(View view) {
        if (!activity.otpInput.getText().toString().equals("")) {
            activity.otpCode = activity.otpInput.getText().toString();
            String s = activity.mobileEdit.getText().toString().trim();

            AddColleague$3$1 runVerificationOfOTP = new AddColleague$3$1(this, s);
            runVerificationOfOTP.execute(new Void[0]);
        } else {
            Toast.makeText(activity, "Please enter your OTP !",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
