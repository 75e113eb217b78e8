/*
 * Handles the OK button of the dialog that OtpVerifyTask shows after a successful check when the
 * fragment's isAdmin is not "true": it dismisses the dialog, starts MainActivity and finishes
 * every activity in the task's affinity so back cannot return to registration.
 */
package com.peltabex.office_attendance.fragments;

import android.content.Intent;
import android.view.View;

import com.peltabex.office_attendance.activities.MainActivity;

class OtpSuccessDialogListener implements View.OnClickListener {
    final OtpVerifyTask verifyTask;
    final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialog;

    OtpSuccessDialogListener( final OtpVerifyTask otpVerifyTask,final com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialog) {
        this.verifyTask = otpVerifyTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick( final View view) {
        dialog.dismiss();
        final Intent intent = new Intent(this.verifyTask.submitListener.fragment.getActivity(), MainActivity.class);
        this.verifyTask.submitListener.fragment.getActivity().startActivity(intent);
        this.verifyTask.submitListener.fragment.getActivity().finishAffinity();
    }
}
