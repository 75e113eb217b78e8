package com.peltabex.office_attendance.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.background_works.AttendanceApiTask;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.ExpenseType;
import com.peltabex.office_attendance.model_classes.ImageStore;
import com.peltabex.office_attendance.model_classes.OtherExpense;
import com.peltabex.office_attendance.model_classes.VolleySingleton;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for one tour date. It collects from/to, a distance-based travel amount, DA, a HEO
 * choice and a list of other expenses, and sends them together on submit.
 */
public class Enter_Expense_Of_This_Date extends AppCompatActivity {
    String tourId;
    TextView dateText,townNameText;
    Toolbar toolbar;
    EditText fromText,workedWithText,doctorsCalledText,toText,distanceText,daText,totalAmountText,perKmPriceText;
    RecyclerView expensesList;
    LinearLayout otherExpenseDetailLayout;
    ImageView selectedImageView;
    RelativeLayout imageLayout;
    Spinner heoSpinner,expenseSpinner;
    Button clearButton,submitButton;
    ArrayList<ExpenseType> expenseTypes = new ArrayList<>();
    ArrayList<OtherExpense> otherExpenses = new ArrayList<>();
    double perKmRate = 0.0;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int TAKE_PICTURE = 101;
    /**
     * Base64 JPEG of the last captured photo, or "" for none. A new capture sets it; cancelImage
     * and adding an expense reset it.
     */
    String imageBase64 = "";
    private void launchCamera() {
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera_intent, TAKE_PICTURE);
    }

    /**
     * Opens one bottom sheet for the chosen expense title. It cannot be cancelled from outside, so
     * it closes only through Cancel or a successful Add. Both paths put the spinner back to index
     * 0, so the same title can be picked again.
     */
    private void showOtherExpenseDialog(final String expenseName) {
        final BottomSheetDialog otherExpenseDialog;
        otherExpenseDialog = new BottomSheetDialog(this,R.style.BottomSheetDialogStyle);
        otherExpenseDialog.setContentView(R.layout.other_expense_detail_entry_layout);
        otherExpenseDialog.setCancelable(false);
        otherExpenseDialog.show();

        final TextView expenseP = (TextView) otherExpenseDialog.findViewById(R.id.txtExpenseName);
        final EditText totalMoney = (EditText)otherExpenseDialog.findViewById(R.id.edtTotalMoney);
        final EditText description = (EditText)otherExpenseDialog.findViewById(R.id.edtDescription);
        final ImageView captureImageViaCamera = (ImageView)otherExpenseDialog.findViewById(R.id.imgViewCaptureImage);
        // Kept in fields so onActivityResult can show the captured photo inside this dialog.
        selectedImageView = (ImageView)otherExpenseDialog.findViewById(R.id.srcForImages);
        ImageView cancelImage = (ImageView)otherExpenseDialog.findViewById(R.id.imgViewCancel);
        Button btnAdd = (Button)otherExpenseDialog.findViewById(R.id.btnAdd);
        Button btnCancel = (Button)otherExpenseDialog.findViewById(R.id.btnCancel);
        imageLayout = (RelativeLayout)otherExpenseDialog.findViewById(R.id.rlForImage);
        captureImageViaCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCamera();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expenseSpinner.setSelection(0);
                otherExpenseDialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String totalExpenseMoney = totalMoney.getText().toString().trim();
                // An amount is required. When it is empty, a toast is shown and the dialog stays
                // open.
                if (!totalExpenseMoney.equals("")) {
                    // The expense id is looked up by title and is "0" when the title is not in
                    // expenseTypes.
                    OtherExpense otherExpense = new OtherExpense(getExpenseId(expenseName),totalMoney.getText().toString().trim(),description.getText().toString().trim(),imageBase64,expenseName);
                    otherExpenses.add(otherExpense);
                    imageBase64 = "";
                    otherExpenseDialog.dismiss();
                }else{
                    Toast.makeText(Enter_Expense_Of_This_Date.this, "Enter Total Amount (Rs.)", Toast.LENGTH_SHORT).show();
                }
                // This runs after both branches: the list is rebuilt from otherExpenses and the
                // spinner goes back to index 0.
                otherExpenseDetailLayout.setVisibility(View.VISIBLE);
                expensesList.setAdapter(new ExpenseAdapter(Enter_Expense_Of_This_Date.this, otherExpenses));
                expenseSpinner.setSelection(0);
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView.setImageBitmap(null);
                imageLayout.setVisibility(View.INVISIBLE);
                imageBase64 = "";
            }
        });
        expenseP.setText(expenseName);
    }
    // Returns "0" when no expense type has the given title
    public String getExpenseId(String title){
        // Linear scan over expenseTypes. If two records share a title, the first one's id is
        // returned.
        for (int i = 0; i < expenseTypes.size(); i++) {
            if (expenseTypes.get(i).getTitle().equals(title)) {
                return expenseTypes.get(i).getId();
            }
        }
        return "0";
    }
    /**
     * Fetches the expense master. It fills both spinners, the per-km rate and the DA field.
     */
    public void loadExpenseTypes(){
        Response.Listener responseListener = new Response.Listener() {
            public void parseExpenseTypes(String responseString){
                try {
                    // Cleared first so that a repeated load does not duplicate entries.
                    expenseTypes.clear();
                    ArrayList<String> expenseString = new ArrayList<>();
                    ArrayList<String> heoString = new ArrayList<>();
                    // Placeholder at index 0. onItemSelected ignores index 0, so this entry never
                    // opens the dialog.
                    expenseString.add("Select expenses");
                    JSONObject object = new JSONObject(responseString);
                    if (object.getString("status").equals("true")) {
                        JSONArray jsonArray = object.getJSONArray("record");
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObjectSelected =jsonArray.getJSONObject(i);
                            ExpenseType expenseType  = new ExpenseType(jsonObjectSelected.getString("id"),jsonObjectSelected.getString("allowance_title"),jsonObjectSelected.getString("allowance_money"));
                            // Titles other than TA with money "0" go to the other-expense spinner,
                            // where the user enters the amount.
                            if (!jsonObjectSelected.getString("allowance_title").equals("TA")&&jsonObjectSelected.getString("allowance_money").equals("0")) {
                                expenseString.add(jsonObjectSelected.getString("allowance_title"));
                            }
                            // Titles other than TA and DA with a non-zero amount go to the HEO
                            // spinner.
                            if (!jsonObjectSelected.getString("allowance_title").equals("TA")&&
                                    !jsonObjectSelected.getString("allowance_title").equals("DA")&&
                                    !jsonObjectSelected.getString("allowance_money").equals("0")) {
                                heoString.add(jsonObjectSelected.getString("allowance_title"));
                            }
                            if (jsonObjectSelected.getString("allowance_title").equals("TA")) {
                                // Sets the rate used by the distance watcher. For example, "5"
                                // gives 5.0. Text that is not numeric throws, and the catch below
                                // stops parsing of all later records.
                                perKmRate = Double.valueOf(jsonObjectSelected.getString("allowance_money"));
                                perKmPriceText.setText(jsonObjectSelected.getString("allowance_money"));
                            }
                            if (jsonObjectSelected.getString("allowance_title").equals("DA")) {
                                daText.setText(jsonObjectSelected.getString("allowance_money"));
                            }
                            // Every record, including TA and DA, is stored so that getExpenseId
                            // can resolve any title.
                            expenseTypes.add(expenseType);
                        }
                        // Adapters are set only when at least one record arrived. When the status
                        // is not "true", the spinners keep whatever adapters they had.
                        if (!expenseTypes.isEmpty()) {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(Enter_Expense_Of_This_Date.this, android.R.layout.simple_spinner_dropdown_item, expenseString);
                            ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(Enter_Expense_Of_This_Date.this, android.R.layout.simple_spinner_dropdown_item, heoString);
                            expenseSpinner.setAdapter(arrayAdapter);
                            heoSpinner.setAdapter(arrayAdapter2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResponse(Object response) {
                String responseString = (String)response;
                parseExpenseTypes(responseString);
            }
        };
        // A failed request shows a toast; the spinners, rate and DA stay as they were.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(Enter_Expense_Of_This_Date.this, "Could not load expense types", Toast.LENGTH_SHORT).show();
            }
        };
        StringRequest request = new StringRequest(ApiUrls.getExpenseMasterUrl, responseListener, errorListener);
        addToRequestQueue(request);
    }

    public void addToRequestQueue(StringRequest stringRequest){
        // Timeout of 60000 ms with one retry. With backoff multiplier 1.0, Volley doubles the
        // timeout for the retry to 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output URI, the camera returns a small bitmap in the "data" extra. The checks
        // skip a capture that was cancelled or returned nothing.
        if (requestCode == TAKE_PICTURE && data != null && data.hasExtra("data")) {
            /* Get the photo, set bitmap as the image showen*/
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            // JPEG quality 80. Base64.DEFAULT wraps lines, so the string contains line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            imageBase64 = encodedImage;
            selectedImageView.setVisibility(View.VISIBLE);
            selectedImageView.setImageBitmap(bitmap);
            imageLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter__expense__of__this__date);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // tour_date is expected as yyyy-MM-dd and shown as dd-MM-yyyy. If it is missing or fails
        // to parse, the toolbar keeps the title from the layout.
        String date = getIntent().getStringExtra("tour_date");
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            Date date2 = formatter.parse(date);
            toolbar.setTitle("Enter expense of " + df.format(date2));
        } catch (Exception e) {
        }
        setSupportActionBar(toolbar);
        expensesList = (RecyclerView)findViewById(R.id.listOfOtherExpenses);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Enter_Expense_Of_This_Date.this,LinearLayoutManager.VERTICAL,false);
        expensesList.setLayoutManager(linearLayoutManager);
        otherExpenseDetailLayout = (LinearLayout)findViewById(R.id.lnrForOtherExpenseDetail);
        tourId = getIntent().getStringExtra("tour_id");
        // The captured flag is set false on entry. It is set true only after a successful submit.
        new ImageStore().setCaptured(false);
        fromText =(EditText)findViewById(R.id.edtFrom);
        toText =(EditText)findViewById(R.id.edtTo);
        distanceText =(EditText)findViewById(R.id.edtDistance);
        daText =(EditText)findViewById(R.id.edtDA);
        doctorsCalledText =(EditText)findViewById(R.id.edtNumberOfDoctorsCalled);
        workedWithText =(EditText)findViewById(R.id.edtWorkedWith);
        perKmPriceText =(EditText)findViewById(R.id.edtPerKMPrice);
        totalAmountText =(EditText)findViewById(R.id.edtTotalAmount);
        expenseSpinner =(Spinner)findViewById(R.id.spnForOtherExpenses);
        expenseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the "Select expenses" placeholder.
                if (i!=0) {
                    showOtherExpenseDialog(expenseSpinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        heoSpinner =(Spinner)findViewById(R.id.spnForHEO);
        distanceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Total is perKmRate × distance. For example, rate 5 and distance 12 give "60.0".
                // The rate stays 0.0 until the expense master has loaded.
                if (!distanceText.getText().toString().trim().equals("")) {
                    try {
                        totalAmountText.setText(String.valueOf(perKmRate*Double.valueOf(distanceText.getText().toString().trim())));
                    } catch (NumberFormatException e) {
                        totalAmountText.setText("");
                    }
                } else if (distanceText.getText().toString().trim().equals("")) {
                    totalAmountText.setText("");
                } else {
                    totalAmountText.setText("");
                }

            }

        });
        dateText =(TextView)findViewById(R.id.txtDate);

        townNameText =(TextView)findViewById(R.id.txtTownName);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
            Date date2 = formatter.parse(getIntent().getStringExtra("tour_date"));

            dateText.setText(df.format(date2));
        }catch (Exception e){}
        townNameText.setText(getIntent().getStringExtra("tour_name"));
        loadExpenseTypes();
        clearButton =(Button)findViewById(R.id.btnClear);
        submitButton =(Button)findViewById(R.id.btnSubmit);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear resets only the route, distance, HEO choice and other expenses. DA,
                // doctors called and worked-with keep their values.
                fromText.setText("");
                toText.setText("");
                heoSpinner.setSelection(0);
                distanceText.setText("");
                otherExpenses.clear();
                expensesList.setAdapter(null);
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks from, to and distance in that order. The first empty one gets its own
                // toast and stops the submit.
                if (!fromText.getText().toString().trim().isEmpty()) {
                    if (!toText.getText().toString().trim().isEmpty()) {
                        if (!distanceText.getText().toString().trim().isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            // Each other expense becomes an object with its id, money, description
                            // and Base64 image. The array is sent as a JSON string.
                            for (int i = 0; i < otherExpenses.size(); i++){
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("expense_id", otherExpenses.get(i).getExpenseId());
                                    o.put("expense_money", otherExpenses.get(i).getExpenseMoney());
                                    o.put("expense_desc", otherExpenses.get(i).getExpenseDesc());
                                    o.put("expense_image", otherExpenses.get(i).getExpenseImage());
                                }
                                catch (JSONException e){
                                    e.printStackTrace();}
                                jsonArray.put(o);
                            }

                            AttendanceApiTask attendanceApiTask = new AttendanceApiTask(Enter_Expense_Of_This_Date.this,121){
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // On status "true" the form and lists are emptied and the
                                    // activity finishes. The server's msg is toasted in either
                                    // case. A parse error shows a toast.
                                    if (response!=null) {
                                        try {
                                            JSONObject o = new JSONObject(response);
                                            if (o.getString("status").equals("true")) {
                                                fromText.setText("");
                                                toText.setText("");
                                                distanceText.setText("");
                                                totalAmountText.setText("");
                                                doctorsCalledText.setText("");
                                                workedWithText.setText("");
                                                heoSpinner.setSelection(0);
                                                expenseSpinner.setSelection(0);
                                                expenseTypes.clear();
                                                otherExpenses.clear();
                                                new ImageStore().setCaptured(true);
                                                finish();
                                            }
                                            Toast.makeText(Enter_Expense_Of_This_Date.this, o.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Toast.makeText(Enter_Expense_Of_This_Date.this, "Could not read the server response", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            };
                            // Argument order: tourId, from, to, HEO expense id, distance, DA,
                            // total, doctors called, worked with, other-expense array.
                            attendanceApiTask.execute(tourId,fromText.getText().toString().trim(),toText.getText().toString().trim(),heoSpinner.getSelectedItem() != null ? getExpenseId(heoSpinner.getSelectedItem().toString()) : "0",distanceText.getText().toString().trim(),daText.getText().toString().trim(),totalAmountText.getText().toString().trim(),doctorsCalledText.getText().toString().trim(),workedWithText.getText().toString().trim(),jsonArray.toString());

                        } else {
                            Toast.makeText(Enter_Expense_Of_This_Date.this, "Please enter distance", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Enter_Expense_Of_This_Date.this, "Please enter to", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Enter_Expense_Of_This_Date.this, "Please enter from", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    /**
     * Always built over otherExpenses, so items and the activity's list are the same object. A
     * delete removes the entry from the submitted data as well as from the list.
     */
    private class ExpenseAdapter extends RecyclerView.Adapter {
        ArrayList<OtherExpense> items;
        Context context;
        public ExpenseAdapter(Context context, ArrayList<OtherExpense> items) {
            this.context = context;
            this.items = items;
        }

        class ExpenseViewHolder extends RecyclerView.ViewHolder {
            TextView nameText,moneyText;
            ImageView deleteImage;
            public ExpenseViewHolder(View itemView) {
                super(itemView);
                deleteImage = (ImageView)itemView.findViewById(R.id.imgViewForDelete);
                moneyText = (TextView)itemView.findViewById(R.id.txtOtherExpenseMoney);
                nameText = (TextView)itemView.findViewById(R.id.txtOtherExpenseName);
            }
        }

        public ExpenseViewHolder inflateRow(ViewGroup parent, int parentViewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_for_other_expense_other_detail, parent, false);
            ExpenseViewHolder myViewHolder = new ExpenseViewHolder(view);
            return myViewHolder;
        }

        public void bindRow(ExpenseViewHolder viewHolder, final int itemPosition){
            viewHolder.nameText.setText(items.get(itemPosition).getExpenseName());
            viewHolder.moneyText.setText(items.get(itemPosition).getExpenseMoney());
            // Holds the position from bind time. notifyDataSetChanged rebinds every row, which
            // refreshes the held positions after a delete.
            final int position = itemPosition;
            viewHolder.deleteImage.setTag(position);
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherExpenses.remove(position);
                    ExpenseAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRow((ExpenseViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateRow(parent, viewType);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
