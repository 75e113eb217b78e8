/*
 * Collects a complaint (name, a 10-digit mobile number, a remark, a reason picked from a
 * server-loaded list and a photo that validation does not require) and posts it through
 * AttendanceApiTask. onCreate wires the views, loads the reasons when a network is reported, and
 * records the tapped position in selectedReason. The photo chooser leads to onActivityResult,
 * which stores the image as Base64 in photoBase64. submitComplain runs validateInputs first, which
 * also makes selectedReason a valid index into reasons, then sends the fields with a device
 * identifier. A successful reply opens a dialog with the complaint number, and its OK button puts
 * the form back in its starting state.
 */
package com.peltabex.office_attendance.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ComplainReason;
import com.peltabex.office_attendance.model_classes.DeviceStateHelper;
import com.peltabex.office_attendance.model_classes.MyApplication;
import com.peltabex.office_attendance.model_classes.StoragePermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jrizani.jrspinner.JRSpinner;

public class register_complain_activity extends AppCompatActivity {
    /**
     * Empty until a photo is picked and reset to empty after a successful submission; it is sent
     * as it stands because validateInputs never checks it.
     */
    String photoBase64 = "";
    EditText nameEdit;
    EditText mobileEdit;
    EditText remarkEdit;
    Spinner reasonSpinner;
    /**
     * Holds the message for the first check that failed in the last validateInputs call;
     * submitComplain shows it in a toast.
     */
    String errorMessage = "";
    ImageView photoView;
    Toolbar toolbar;
    JRSpinner reasonPicker;
    /**
     * Position in the reasons list, set by the picker callback. It stays -1 until the user taps a
     * reason.
     */
    int selectedReason = -1;
    /**
     * Display names built in the same order as reasons, so a picker position is also an index into
     * reasons.
     */
    String[] reasonItems;
    /**
     * Starts empty and is replaced only when the server returns at least one reason.
     */
    List<ComplainReason> reasons = new ArrayList<>();


    /**
     * Request code 2 marks a gallery pick; onActivityResult handles every code other than 1 the
     * same way, so this value only has to differ from the camera's.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no output location set, the camera app returns a small thumbnail Bitmap in the
        // "data" extra, which is what onActivityResult reads for request code 1.
        startActivityForResult(takePictureIntent, 1);
    }

    /**
     * Below API 23 it returns getDeviceId(). From 23 to 28 it returns the id for slot 0 whether
     * one or two SIMs are present, so both branches give the same value. On 29 and later both
     * inner branches are empty and control reaches the Android id lookup.
     */
    public String getDeviceImei() {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            if (telephonyManager.getPhoneCount() == 2) {  //multiple sim card
                if (Build.VERSION.SDK_INT >= 29) {

                } else {
                    return telephonyManager.getDeviceId(0);
                }
            } else {    //single sim
                if (Build.VERSION.SDK_INT >= 29) {

                } else {
                    return telephonyManager.getDeviceId(0);
                }
            }

        } else {
            return telephonyManager.getDeviceId();
        }

        // Android 10 and later: fall back to the secure Android id
        return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);


    }


    /**
     * The dialog can't be closed with back or an outside tap, so the OK button is the way out, and
     * it also clears the form.
     */
    public void showSubmitDialog(String complainNumber) {
        final Dialog dialog = new Dialog(register_complain_activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_after_submit_complain);

        Button ok_button = dialog.findViewById(R.id.btnOk);
        TextView show_message_text_view = dialog.findViewById(R.id.txtMessage);
        // The complaint number is wrapped in <b> tags and the text goes through Html.fromHtml, so
        // the number shows in bold between the two string resources.
        show_message_text_view.setText(Html.fromHtml(getString(R.string.complain_submission_message_first)+"  "+"<b>" + complainNumber + "</b> "+" ."+(getString(R.string.complain_submission_message_second))));

        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

                nameEdit.setText("");
                remarkEdit.setText("");
                mobileEdit.setText("");
                reasonPicker.setText("Select Reason");
                // Going back to -1 makes validateInputs reject the next submission until a reason
                // is tapped again, even though the picker items stay loaded.
                selectedReason = -1;
                // Clearing this keeps the last photo from being sent with the next complaint.
                photoBase64 = "";
                photoView.setVisibility(View.GONE);
                photoView.setImageBitmap(null);
            }
        });
        Button button_cancel = dialog.findViewById(R.id.btnCancel);

        dialog.show();

    }


    /**
     * Checks the fields from top to bottom and stops at the first failure, so the user sees one
     * problem at a time. Every check uses the trimmed text.
     */
    public boolean validateInputs() {
        if (!nameEdit.getText().toString().trim().equals("")) {
            if (!mobileEdit.getText().toString().trim().equals("")) {
                // Only the length is tested, after trimming: "0123456789" passes, while "01234
                // 56789" has 11 characters and fails.
                if (mobileEdit.getText().toString().trim().length() == 10) {
                    if (!remarkEdit.getText().toString().trim().equals("")) {

                        // Passes once any reason has loaded and the user has tapped one, so
                        // selectedReason is a valid index.
                        if (reasons.size() > 0 && selectedReason >= 0) {

                            return true;

                        } else {
                            errorMessage = "Please select complain reason";
                        }


                    } else {
                        errorMessage = "Please enter Remark";

                    }


                } else {
                    errorMessage = "Please enter valid mobile number";

                }


            } else {
                errorMessage = "Please enter mobile number";

            }


        } else {
            errorMessage = "Please enter your name";


        }


        return false;
    }

    /**
     * The task's onPostExecute closes the task's progress dialog. When the reply holds at least
     * one reason, it replaces reasons and rebuilds the picker items from that list in the same
     * order.
     */
    public void loadReasons() {
        new AttendanceApiTask(
                register_complain_activity.this,
                24) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An empty reply leaves the earlier list and picker untouched. On the first load
                // that means no reasons at all, so validateInputs keeps failing.
                if (complainReasons.size() > 0) {
                    reasons = complainReasons;
                }


                if (complainReasons.size() > 0) {
                    reasonItems = new String[complainReasons.size()];
                    for (int i = 0; i < complainReasons.size(); i++) {
                        reasonItems[i] = complainReasons.get(i).getName();
                    }
                    reasonPicker.setItems(reasonItems);
                }


            }
        }.execute();
    }

    /**
     * Request code 1 reads the camera thumbnail. Any other code is handled as a gallery pick,
     * whose URI is loaded into a full bitmap through the content resolver. Both paths compress to
     * JPEG (quality 100 for the camera, 90 for the gallery), Base64-encode the bytes with default
     * flags into photoBase64, and show the bitmap in photoView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null && data.hasExtra("data")) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] image = stream.toByteArray();
                photoBase64 = Base64.encodeToString(image, 0);
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(register_complain_activity.this, "Please Take Photo", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (data != null) {
                try {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        byte[] byteArr = stream.toByteArray();
                        photoView.setVisibility(View.VISIBLE);

                        photoView.setImageBitmap(bitmap);
                        photoBase64 = Base64.encodeToString(byteArr, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(register_complain_activity.this, "Unable to load photo", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(register_complain_activity.this, "Unable to load photo", Toast.LENGTH_SHORT).show();
                }
            } else {

                // Returning here leaves any earlier photo and photoBase64 as they were.
                Toast.makeText(register_complain_activity.this, "Please Select Photo", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_compain);

        photoView = findViewById(R.id.imgVIewForImage);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_left);

        getSupportActionBar().setTitle(getResources().getString(R.string.register_complain_title));
        nameEdit = findViewById(R.id.edtName);
        mobileEdit = findViewById(R.id.edtMobileNumber);
        remarkEdit = findViewById(R.id.edtRemark);
        reasonSpinner = findViewById(R.id.spinReason);
        reasonPicker = findViewById(R.id.spinForReason);


        // Reasons are fetched only here, so when no network is reported the list stays empty and
        // validateInputs blocks every submission for this screen instance.
        if (new DeviceStateHelper().isNetworkAvailable()) {
            loadReasons();
        } else {
            Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
        }
        reasonPicker.setOnItemClickListener(new JRSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // When tapping on the spinner, this gets call back with the position you've tapped.
                selectedReason = position;
            }
        });


    }

    /**
     * Sends the toolbar's home arrow through onBackPressed, so it behaves like the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called from a view click. The permission check runs on every item tap, and when it returns
     * false neither the camera nor the gallery opens, and no message is shown.
     */
    public void openCamera_Or_Gallery_For_Taking_Photo(View view) {
        final CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(register_complain_activity.this);
        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = StoragePermissionHelper.checkStoragePermission(register_complain_activity.this);

                // Items are matched by their label text, so renaming an entry in options needs the
                // same change here.
                if (options[item].equals("Take Photo")) {
                    if (result)
                        openCamera();

                } else if (options[item].equals("Choose from Library")) {

                    if (result)
                        openGallery();

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * validateInputs must pass first, because it is what makes reasons.get(selectedReason) below a
     * valid lookup.
     */
    public void submitComplain(View view) {
        if (validateInputs()) {
            // The execute arguments go in as positional values in the order mobile, name, reason
            // id, remark, device id, photo, so this order is what the task receives.
            new AttendanceApiTask(
                    register_complain_activity.this,
                    23) {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        // A null response gives the generic toast. Any string other than "true"
                        // shows the task's own message field.
                        if (response != null) {
                            if (response.equals("true")) {
                                showSubmitDialog(complainNumber);

                            } else {
                                Toast.makeText(register_complain_activity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(register_complain_activity.this, "Problem to submit your complain", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {

                    }


                }
            }.execute(mobileEdit.getText().toString().trim(),
                    nameEdit.getText().toString().trim(),
                    reasons.get(selectedReason).getId(),
                    remarkEdit.getText().toString().trim(),
                    getDeviceImei(),
                    photoBase64);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
