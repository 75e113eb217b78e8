/*
 * Checks READ_EXTERNAL_STORAGE on API 23 and later and starts a request when it is missing,
 * showing a rationale dialog first when Android says one is due. It returns true only when the
 * permission is already held or the device predates runtime permissions. The request's outcome
 * arrives later in the activity's permission callback with request code 123.
 */
package com.peltabex.office_attendance.model_classes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissionHelper {

    /**
     * context_ must be an Activity on API 23 and later, because it is cast for both the rationale
     * check and the request.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(final  Context  context_){

        if (Build.VERSION.SDK_INT >= 23) {
            if (!(ContextCompat.checkSelfPermission(context_, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context_, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context_);
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage("External storage permission is necessary");
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is made only after the user accepts the rationale;
                            // dismissing the cancelable dialog requests nothing.
                            ActivityCompat.requestPermissions((Activity) context_, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions((Activity)context_, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                }

                // Returns false at once, before the user answers, so callers must check again
                // after the permission result comes back.
                return false;
            } else {

                return true;
            }
        } else {
            return true;
        }


    }

}
