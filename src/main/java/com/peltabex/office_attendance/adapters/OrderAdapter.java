/*
 * Shows order lines as editable rows with product, company, prices, discount, quantity, date and
 * line total. The minus and plus buttons change the quantity, recompute the line amount after
 * discount and mark the entry for update. They then re-sum the grand total from the static
 * CRM_OrderList.orderItems into CRM_OrderList.totalAmountView. The add button posts the entry's
 * fields through the shared Volley queue and hides itself when the server answers with a "true"
 * status. Delete asks for confirmation, flags the entry, removes it from this adapter's list and
 * re-sums. The button handlers therefore need CRM_OrderList's static list and total view to be set
 * before any tap.
 */
package com.peltabex.office_attendance.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltabex.office_attendance.CRM.CRM_OrderList;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.ApiUrls;
import com.peltabex.office_attendance.model_classes.Attendee;
import com.peltabex.office_attendance.model_classes.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {



    /**
     * The caller's list object itself is kept. Delete removes entries from it directly.
     */
    private List<Attendee> items;
    /**
     * Shared by binding and by the minus, plus and delete handlers. Each handler reloads it from
     * items before use, while the add handler uses its own local instead.
     */
    Attendee currentItem;
    String remarkText = "";
    /**
     * Last position bound. The handlers use the parameter captured at bind time, not this field.
     */
    int position;

    String statusText = "";

    public Context context;

    public OrderAdapter(Context context, List<Attendee> items) {
        this.items = items;
        this.context = context;
    }
    public class OrderViewHolder extends RecyclerView.ViewHolder{
        public TextView productName;
        public TextView mrpPrice;
        public TextView sellingPrice;
        public TextView totalAmount;
        public EditText quantityField;
        public TextView dateText;
        public TextView discountLabel;
        public TextView discountValue;

        public TextView companyName;

        ImageButton minusButton,plusButton,deleteButton;
        Button addButton;
        public OrderViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.textViewProductName);
            mrpPrice = view.findViewById(R.id.textViewMRPPrice);
            sellingPrice = view.findViewById(R.id.textViewSellingValue);
            totalAmount = view.findViewById(R.id.textViewtotalAmount);
            quantityField = view.findViewById(R.id.textViewQtyValue);
            minusButton=view.findViewById(R.id.imageButtonminus);
            plusButton=view.findViewById(R.id.imageButtonplus);
            addButton=view.findViewById(R.id.button_add2list);
            deleteButton=view.findViewById(R.id.imagedelete);
            dateText=view.findViewById(R.id.textViewDate);
            discountLabel=view.findViewById(R.id.dis_txt);
            discountValue=view.findViewById(R.id.textViewdiscount);
            companyName=view.findViewById(R.id.textViewComapny);

        }
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_order_list_child, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        this.position=position;


        Log.e("PosOutside",""+position);
        currentItem = items.get(position);

        holder.productName.setText(currentItem.getProductName());
        // The company name is wrapped in parentheses, for example "(Acme)".
        holder.companyName.setText("("+currentItem.getCompanyName()+")");
        // R.string.Rs is put in front of each money value. Prices are shown as stored text, not
        // reformatted.
        holder.mrpPrice.setText("MRP "+context.getString(R.string.Rs)+currentItem.getMrp());
        holder.sellingPrice.setText("Selling Price "+context.getString(R.string.Rs)+currentItem.getSellingPrice());
        holder.totalAmount.setText(context.getString(R.string.Rs)+currentItem.getAmount());
        holder.quantityField.setText(currentItem.getQuantity());

        // Discount type "0" is a percent, "1" a fixed money amount, and "2" a free quantity shown
        // after "Free-". Any other type sets neither the label nor the value.
        if(currentItem.getDiscount().length()>0){
            if(currentItem.getDiscountType().equals("0"))
            {
                holder.discountLabel.setText("Discount ");
                holder.discountValue.setText(currentItem.getDiscount()+"%");
            }
            else if(currentItem.getDiscountType().equals("1"))
            {
                holder.discountLabel.setText("Discount ");
                holder.discountValue.setText(context.getString(R.string.Rs)+currentItem.getDiscount());
            }
            else if(currentItem.getDiscountType().equals("2"))
            {
                holder.discountLabel.setText("Free-");
                holder.discountValue.setText(currentItem.getDiscount());
            }

        }
        else
        {
            // An empty discount shows "0" and leaves the label as it was.
            holder.discountValue.setText("0");
        }


        try
        {
            // HH is the 24-hour field. The text is only reordered to day-first, not converted
            // between time zones.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat format2=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);
            String createdDate=null;
            // A createdAt that is null or not year-first throws, and the catch below leaves the
            // date view as it was.
            createdDate=format2.format(format1.parse(currentItem.getCreatedAt().toString()));
            holder.dateText.setText(createdDate);
        }
        catch (Exception ex)
        {

        }


        // The quantity never drops below 1. At 1, the tap only sets the update flag, because that
        // call comes before the check.
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PosInside",""+position);

                currentItem= items.get(position);
                currentItem.setUpdateFlag("1");
                Double sum=0.0;
                Double sumInNum=0.0;
                // The quantity is stored as text and parsed again on each tap.
                int value = Integer.parseInt(currentItem.getQuantity().toString());
                if(value>1)
                {
                    value--;
                    holder.quantityField.setText(""+value);
                    currentItem.setQuantity(""+value);
                    Log.e("PosInside-","Pos="+position+"Value="+value);

                    if(value>=1)
                    {
                        // Example: selling price 50 and quantity going from 3 to 2 gives 100. Type
                        // "0" with discount 10 gives 10 off, so 90.00. Type "1" with discount 15
                        // gives 85.00 at any quantity. Type "2" gives 100.00.
                        double dt_mrp = Double.parseDouble(currentItem.getSellingPrice().toString())*value;
                        Double dis=0.00;

                        if(currentItem.getDiscount().length()>0){
                            if(currentItem.getDiscountType().equals("0"))
                            {
                                dt_mrp =dt_mrp;
                                dis=dt_mrp*Double.parseDouble(currentItem.getDiscount())/100;
                            }
                            else if(currentItem.getDiscountType().equals("1"))
                                dis=Double.parseDouble(currentItem.getDiscount());
                            else if(currentItem.getDiscountType().equals("2"))
                                dis=0.00;
                        }
                        // String.format with "%.2f" rounds to two decimals using the default
                        // locale.
                        holder.totalAmount.setText(context. getString(R.string.Rs)+" "+String.format("%.2f",dt_mrp-dis));
                        // Stores the value after discount, as the row shows it. The totals below
                        // and the saved "amt" sum this figure.
                        currentItem.setAmount(""+(dt_mrp-dis));
                        // The grand total is rebuilt from scratch each time. Only entries with
                        // status "1" are added, each parsed from its stored amount text.
                        for (int j = 0; j < CRM_OrderList.orderItems.size(); j++)
                        {
                            if(CRM_OrderList.orderItems.get(j).getStatus().equals("1"))
                            {
                                sum+= Double.valueOf(CRM_OrderList.orderItems.get(j).getAmount());
                            }
                        }

                        // A sum of zero or less shows a plain "0" with no decimals.
                        if(sum>0){
                           CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+String.format("%.2f",sum));
                        }
                        else
                        {
                            CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+"0");
                        }

                    }

                }

            }
        });


        // There is no upper limit on the quantity. The line amount is computed the same way as in
        // the minus handler, for example price 50, quantity 1 to 2, type "1" discount 15 gives
        // 85.00.
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A parse failure is caught and printed. Steps already done, such as the new
                // quantity in the view and the entry, stay as they are.
                try{
                    Log.e("PosInside",""+position);
                    currentItem= items.get(position);
                    currentItem.setUpdateFlag("1");
                    Double sum=0.00;
                    int value = Integer.parseInt(currentItem.getQuantity().toString());
                    value++;
                    holder.quantityField.setText(""+value);
                    currentItem.setQuantity(""+value);

                    Double dt_mrp=0.00;
                    double dt= Double.parseDouble(currentItem.getSellingPrice().toString())*value;
                    dt_mrp =dt ;
                    Double dis=0.00;
                    if(currentItem.getDiscount().length()>0){
                        if(currentItem.getDiscountType().equals("0"))
                        {
                            dt_mrp =dt ;
                            dis=dt_mrp*Double.parseDouble(currentItem.getDiscount())/100;
                        }
                        else if(currentItem.getDiscountType().equals("1"))
                            dis=Double.parseDouble(currentItem.getDiscount());
                        else if(currentItem.getDiscountType().equals("2"))
                            dis=0.00;
                    }
                    holder.totalAmount.setText(context. getString(R.string.Rs)+" "+String.format("%.2f",dt_mrp-dis));
                    // Stores the value after discount, the same as the minus handler.
                    currentItem.setAmount(""+(dt_mrp-dis));
                    for (int j = 0; j < CRM_OrderList.orderItems.size(); j++)
                    {
                        if(CRM_OrderList.orderItems.get(j).getStatus().equals("1"))
                        {
                            sum+= Double.valueOf(CRM_OrderList.orderItems.get(j).getAmount());
                        }
                    }
                    
                    if(sum>0){
                        CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+String.format("%.2f",sum));
                    }
                    else
                    {
                        CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+"0");
                    }
                    Log.e("PosInside+","Pos="+position+"Value="+value);

                }
                catch (Exception ex)
                {

                    ex.printStackTrace();
                }



            }


        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // A local, so the callbacks below keep this row while other rows are bound or
                    // tapped.
                    final Attendee currentItem= items.get(position);
                    // The dialog cannot be cancelled by the user. Both the success and the error
                    // callback dismiss it.
                    final ProgressDialog dialog = ProgressDialog.show(context, "", "Please Wait", false, false);
                    ProgressBar bar = (ProgressBar) dialog.findViewById(android.R.id.progress);
                    // Tints the spinner of the progress dialog.
                    bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#16c9f6"), PorterDuff.Mode.SRC_IN);


                    // Volley calls getParams when it builds the form body, so the values sent are
                    // those the entry holds when the request goes out.
                    StringRequest updatePostRequest = new StringRequest(Request.Method.POST, ApiUrls.updateOrderDetailUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    dialog.dismiss();
                                    Log.e("Ress",response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A missing "status" key throws a JSONException, which is
                                        // caught and printed. The dialog is already dismissed by
                                        // then.
                                        String status = jsonObject.getString("status");

                                        if (status.equals("true")) {
                                            Toast.makeText(context, "Data updated successfully", Toast.LENGTH_SHORT).show();
                                            // Only the exact string "true" counts as success. The
                                            // button is hidden and the update flag set by minus or
                                            // plus is cleared to "0".
                                            holder.addButton.setVisibility(View.GONE);
                                            currentItem.setUpdateFlag("0");
                                        } else {
                                            Toast.makeText(context, "Problem occured,Try Again", Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On a network or server error the user only sees a toast. The
                                    // button stays visible so the post can be tried again.
                                    dialog.dismiss();
                                    Toast.makeText(context, "Order not saved, please try again", Toast.LENGTH_SHORT).show();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {

                            // The form keys are the ones this endpoint expects. Values are passed
                            // as the entry stores them, for example the amount after discount as
                            // "amt".
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("cust_id", currentItem.getCustId());
                            params.put("amt", currentItem.getAmount());
                            params.put("empid", currentItem.getEmpId());
                            params.put("company_id",currentItem.getCompanyId() );
                            params.put("qty", currentItem.getQuantity());
                            params.put("item_id", currentItem.getItemId());
                            params.put("isdeleted", currentItem.getIsDeleted());
                            params.put("created_at", currentItem.getCreatedAt());

                            return params;
                        }
                    };
                    // The request goes into the app-wide queue from VolleySingleton and runs in
                    // the background, with its callbacks on the main thread.
                    VolleySingleton.getInstance(context).addToRequestQueue(updatePostRequest);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }





            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                try
                {
                    // Deleting only happens after the user taps "Yes". Tapping outside or pressing
                    // back cancels the dialog, because it is cancelable.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
                    builder.setMessage("Are you sure you want to delete this order?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();


                            // The entry is read with the position captured at bind time. The
                            // removal below uses the holder's current adapter position instead.
                            currentItem= items.get(position);
                            Double sum=0.0;
                            holder.addButton.setVisibility(View.GONE);
                            // The entry is flagged "Y" before it is removed from items, so any
                            // other list that holds this same object sees the flag.
                            currentItem.setDeleted("Y");
                            items.remove(holder.getAdapterPosition());
                            // Rebinding every row refreshes each row's captured position after the
                            // rows below the removed one shift up.
                            notifyDataSetChanged();
                            // The total is re-summed after removal, in the same way as in the
                            // minus and plus handlers.
                            for (int j = 0; j < CRM_OrderList.orderItems.size(); j++)
                            {
                                if(CRM_OrderList.orderItems.get(j).getStatus().equals("1"))
                                {
                                    sum+= Double.valueOf(CRM_OrderList.orderItems.get(j).getAmount());
                                }
                            }
                            if(sum>0){
                               CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+String.format("%.2f",sum));
                            }
                            else
                            {
                                CRM_OrderList.totalAmountView.setText("Total Amount :"+context. getString(R.string.Rs)+"0");
                            }



                        }
                    });
                    // "No" only closes the dialog and leaves the entry and the total unchanged.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                }
                catch (Exception ex)
                {

                    ex.printStackTrace();
                }

            }
        });


    }





    @Override
    public int getItemCount() {
        // The count follows the live size of items, which delete shrinks.
        return items.size();
    }

    // every row gets its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
