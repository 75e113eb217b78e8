/*
 * Records a cash or cheque payment for the customer whose id is held in the static
 * CRM_Tab_Activity_For_Employee.customerId. onCreateView binds the views and listeners. The bank
 * list is fetched once by loadBanks, cached in banks and shown in the spinner by showBanks. Two
 * text watchers recompute the discounted total, and the camera writes a photo to a file made by
 * createImageFile, which showCapturedImage reads back into imageBase64. The save button checks the
 * inputs, sends every field through AttendanceApiTask, and clears the form when the reply has
 * status "true".
 */
package com.peltabex.office_attendance.CRM;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.Bank;
import com.google.android.material.textfield.TextInputEditText;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequePaymentFragment extends Fragment {
    /**
     * Holds the last cheque date picked; the listener writes to it and the picker dialog opens on
     * its fields, so reopening the picker starts at the previous choice.
     */
    Calendar calendar = Calendar.getInstance();
    ImageView chequeImage;
    RadioGroup paymentGroup;
    RadioButton cashRadio, chequeRadio;
    TextInputEditText amountEdit, discountEdit, chequeNumberEdit, totalEdit;
    TextView chequeDateText;
    Button saveButton, cancelButton;
    LinearLayout cashLayout, chequeLayout;
    /**
     * paymentType is "1" for cash and "2" for cheque. imagePath is set by createImageFile and read
     * by showCapturedImage. imageBase64 stays empty until a photo is captured, so a save without a
     * photo sends an empty string.
     */
    String paymentType = "1", imagePath, notes = "", imageBase64 = "";
    ArrayList<Bank> banks = new ArrayList<>();
    MaterialSpinner bankSpinner;
    /**
     * Used only by the date listener to turn the calendar into yyyy-MM-dd text, which is then
     * parsed again with Locale.US.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateFormat.format(calendar.getTime()));
                chequeDateText.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    };

    public ChequePaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Request codes matched in onActivityResult to tell a camera result (0) from a gallery result
     * (1).
     */
    int captureRequestCode = 0, galleryRequestCode = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = getLayoutInflater().inflate(R.layout.crm_take_order_fragment_layout, null);

        paymentGroup = (RadioGroup) view.findViewById(R.id.rdGroundForCashCheque);
        // This listener is registered before cashRadio and the two layouts are looked up, but it
        // reads them only when the checked button changes, which happens after onCreateView has
        // assigned them. Cash shows only the cash layout; cheque shows both layouts.
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (cashRadio.isChecked()) {
                    cashLayout.setVisibility(View.VISIBLE);
                    chequeLayout.setVisibility(View.GONE);
                    paymentType = "1";
                } else {
                    cashLayout.setVisibility(View.VISIBLE);
                    chequeLayout.setVisibility(View.VISIBLE);
                    paymentType = "2";
                }
            }
        });
        cashRadio = (RadioButton) view.findViewById(R.id.rdBTNCash);
        chequeRadio = (RadioButton) view.findViewById(R.id.rdBTNCheque);
        chequeImage = (ImageView) view.findViewById(R.id.imgViewForCheque);
        totalEdit = (TextInputEditText) view.findViewById(R.id.txtEdtAdjustTotal);
        chequeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClick();
            }
        });
        bankSpinner = (MaterialSpinner) view.findViewById(R.id.spnBankName);
        saveButton = (Button) view.findViewById(R.id.btnSave);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving requires a non-null, non-empty customer id set in the tab activity.
                if (CRM_Tab_Activity_For_Employee.customerId != null && !CRM_Tab_Activity_For_Employee.customerId.equals("")) {
                    // The payment type is read again from the radio button at save time, so the
                    // sent value matches what is on screen.
                    if (cashRadio.isChecked()) {
                        paymentType = "1";
                    } else {
                        paymentType = "2";
                    }
                    String chequeDate = "";
                    // Converts the displayed dd-MM-yyyy label to yyyy-MM-dd. When the label is
                    // empty or cannot be parsed, as for a cash payment with no date, the
                    // ParseException leaves chequeDate as "".
                    try {
                        Date date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(chequeDateText.getText().toString().trim());
                        chequeDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!amountEdit.getText().toString().trim().equals("")) {
                        // && binds tighter than ||, so cash passes as soon as an amount is
                        // present, while cheque also needs a non-empty date label and cheque
                        // number.
                        if (paymentType.equals("1") || paymentType.equals("2") && !chequeDateText.getText().toString().trim().equals("") && !chequeNumberEdit.getText().toString().trim().equals("")) {
                            final String finalChequeDate = chequeDate;
                            // The arguments are positional: payment type, amount, discount, cheque
                            // number, cheque date as yyyy-MM-dd, bank id, image Base64, customer
                            // id. The bank id is looked up by spinner index; while banks is empty
                            // (not loaded, or loading failed) an empty bank id is sent.
                            new AttendanceApiTask(getActivity(), 87) {
                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    try {
                                        if (response != null) {
                                            JSONObject jsonObject = new JSONObject(response);
                                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            if (jsonObject.getString("status").equals("true")) {
                                                amountEdit.setText("");
                                                discountEdit.setText("");
                                                chequeDateText.setText("");
                                                chequeDateText.setHint("Cheque Date");
                                                chequeNumberEdit.setText("");
                                                bankSpinner.setSelectedIndex(0);
                                                imageBase64 = "";
                                                chequeImage.setImageDrawable(getResources().getDrawable(R.drawable.payment_sample_image));
                                                imageBase64 = "";
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.execute(paymentType, amountEdit.getText().toString().trim(), discountEdit.getText().toString().trim(), chequeNumberEdit.getText().toString().trim(), finalChequeDate, banks.isEmpty() ? "" : banks.get(bankSpinner.getSelectedIndex()).getId(), imageBase64, CRM_Tab_Activity_For_Employee.customerId);
                        } else {
                            Toast.makeText(getActivity(), "Enter cheque number and select cheque date", Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(getActivity(), "Enter Amount", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "Please select customer", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        amountEdit = (TextInputEditText) view.findViewById(R.id.txtEdtAmount);
        discountEdit = (TextInputEditText) view.findViewById(R.id.txtEdtAdjustDiscount);
        chequeNumberEdit = (TextInputEditText) view.findViewById(R.id.txtEdtChequeNumber);
        chequeDateText = (TextView) view.findViewById(R.id.txtChequeDate);
        chequeDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, dateSetListener, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();

            }
        });
        cashLayout = (LinearLayout) view.findViewById(R.id.lnrForCash);
        chequeLayout = (LinearLayout) view.findViewById(R.id.lnrForCheque);
        // banks is a fragment field, so it outlives a recreated view: only the first view triggers
        // the network load, and later views rebuild the spinner from the cached list.
        if (banks.isEmpty()) loadBanks();
        else showBanks();

        // Keeps totalEdit in step with the amount: total = amount − amount × discount / 100,
        // prefixed with R.string.Rs. For amount 200 and discount 10, the discount is 200 × 10 /
        // 100 = 20 and the total shows 180.0. With no discount, the amount text is shown as typed;
        // with no amount, the total is cleared.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Double total;
                if (charSequence.length() != 0) {
                    String s1 = discountEdit.getText().toString().trim();
                    if (s1.length() > 0) {
                        Double discount = 0.0;
                        Double Amount = Double.valueOf(amountEdit.getText().toString());
                        if (discountEdit.getText().toString().length() != 0) {
                            // A discount below 1 leaves discount at 0.0, so the full amount
                            // becomes the total.
                            if (Integer.parseInt(discountEdit.getText().toString()) >= 1) {
                                discount = (Amount * Integer.parseInt(discountEdit.getText().toString())) / 100;
                            }
                        }
                        total = Amount - discount;
                        totalEdit.setText(getActivity().getString(R.string.Rs) + total);
                    } else {
                        totalEdit.setText(getActivity().getString(R.string.Rs) + amountEdit.getText().toString());
                    }
                } else {
                    totalEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes the total when the discount changes. It does nothing while the amount
                // is empty. It applies only a discount greater than 0 and less than 101; otherwise
                // it shows the undiscounted amount and clears the discount field.
                Double total = 0.00;
                if (charSequence.length() != 0) {
                    // With no amount there is nothing to discount, so the total keeps its current
                    // text.
                    if (amountEdit.getText().length() <= 0) {
                        return;
                    }
                    Double discount = Double.valueOf(discountEdit.getText().toString());
                    if (discountEdit.getText().length() > 0 && discount > 0 && discount < 101) {
                        Double Amount = Double.valueOf(amountEdit.getText().toString());
                        discount = 0.0;
                        if (discountEdit.getText().toString().length() != 0) {
                            if (Integer.parseInt(discountEdit.getText().toString()) >= 1) {
                                discount = (Amount * Integer.parseInt(discountEdit.getText().toString())) / 100;
                            }
                        }
                        total = Amount - discount;
                        totalEdit.setText(getActivity().getString(R.string.Rs) + total);
                    } else {
                        totalEdit.setText(getActivity().getString(R.string.Rs) + amountEdit.getText().toString());
                        // Clearing the field fires this watcher again with empty text, which takes
                        // the final branch and sets the total to the bare amount text.
                        discountEdit.setText("");
                    }
                } else {
                    totalEdit.setText(amountEdit.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

    private void onImageClick() {
        launchCamera();
    }

    /**
     * The camera is launched only if some activity can handle the capture intent and the target
     * file was created. The file is shared through the FileProvider authority in EXTRA_OUTPUT, so
     * the camera writes the full image there rather than returning it in the result intent.
     */
    private void launchCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.peltabex.office_attendance.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                startActivityForResult(takePictureIntent, captureRequestCode);
            }
        }
    }

    /**
     * The file name is "IMG_", a timestamp, "_", a random part added by createTempFile, and
     * ".jpg". It is placed in the app's external Pictures directory through ContextUtil, which
     * depends on Base.initialize having run in onCreate.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = com.thefinestartist.utils.content.ContextUtil.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the path so the captured photo can be read back
        imagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled or failed result is ignored and leaves the
        // previous image and imageBase64 in place.
        if (resultCode == -1) {
            if (requestCode == galleryRequestCode) {
                showGalleryImage(data);
            } else if (requestCode == captureRequestCode) {
                showCapturedImage(data);
            }
        }
    }

    /**
     * The data intent is not read, because the camera wrote to imagePath. The file is decoded,
     * shown, recompressed as JPEG at quality 50 and Base64-encoded with DEFAULT flags (which wrap
     * lines), and the result is held in imageBase64 for the next save.
     */
    private void showCapturedImage(Intent data) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            chequeImage.setImageBitmap(myBitmap);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] bb = bos.toByteArray();
            imageBase64 = Base64.encodeToString(bb, Base64.DEFAULT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before createImageFile or showGalleryImage, since both call ContextUtil.
        com.thefinestartist.Base.initialize(getActivity());
    }

    /**
     * Loads the bitmap from the returned content URI. If data is null or loading throws, the image
     * view gets a null bitmap. imageBase64 is not changed here.
     */
    private void showGalleryImage(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(com.thefinestartist.utils.content.ContextUtil.getContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        chequeImage.setImageBitmap(bitmap);

    }

    /**
     * On status "true", appends one Bank (id, name, short name) per bank_detail entry in reply
     * order and then fills the spinner, so spinner index i matches banks index i, which the save
     * handler's lookup relies on. Any other status, or a parse error, leaves the spinner unfilled.
     */
    public void loadBanks() {
        new AttendanceApiTask(getActivity(), 86) {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("true")) {
                            JSONArray bankDetail = jsonObject.getJSONArray("bank_detail");
                            JSONObject object;
                            for (int i = 0; i < bankDetail.length(); i++) {
                                object = bankDetail.getJSONObject(i);
                                banks.add(new Bank(object.getString("bank_id"), object.getString("bank_name"), object.getString("bank_short")));
                            }
                            showBanks();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Each spinner label is "name (short name)", built in the same order as banks.
     */
    private void showBanks() {
        String[] bankNames = new String[banks.size()];
        for (int i = 0; i < banks.size(); i++) {
            bankNames[i] = banks.get(i).getName() + " (" + banks.get(i).getShortName() + ")";
        }
        bankSpinner.setItems(bankNames);
    }


}
