/*
 * Handles the OTP sheet's submit button: a non-empty entry is copied into the fragment's otp field
 * and verified by a new OtpVerifyTask, while an empty one only shows a toast.
 */
package com.peltabex.office_attendance.fragments;

import android.view.View;
import android.widget.Toast;

class OtpSubmitListener implements View.OnClickListener {
    final CreateOfficeFragment fragment;
    final boolean[] check;

    OtpSubmitListener( final CreateOfficeFragment createOfficeFragment, final boolean[] check) {
        this.fragment = createOfficeFragment;
        this.check = check;
    }

    @Override
    public void onClick( final View v) {
        // The entry is not trimmed, so only a truly empty field is rejected.
        if (!this.fragment.otpInput.getText().toString().equals("")) {
            this.fragment.otp = this.fragment.otpInput.getText().toString();
            new OtpVerifyTask(this).execute(new Void[0]);
        }
        else {
            Toast.makeText(this.fragment.getActivity(), "Please enter your OTP !", Toast.LENGTH_SHORT).show();
        }
    }
}
