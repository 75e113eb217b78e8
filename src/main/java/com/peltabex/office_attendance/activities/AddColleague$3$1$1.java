package com.peltabex.office_attendance.activities;

import android.content.Intent;
import android.view.View;

import com.d.a.a.a.c_2;

class AddColleague$3$1$1 implements View.OnClickListener {

    final AddColleague$3$1 task;
    final c_2 alertDialog;

    AddColleague$3$1$1(AddColleague$3$1 verificationTask, c_2 dialog) {
        task = verificationTask;
        alertDialog = dialog;
    }

    @Override
    public void onClick(View view) {
        alertDialog.dismiss();
        Intent intent = new Intent(task.listener.activity, Drawer_Activity.class);
        task.listener.activity.startActivity(intent);
        task.listener.activity.finishAffinity();
    }
}
