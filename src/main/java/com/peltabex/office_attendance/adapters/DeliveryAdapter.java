/*
 * Shows the lines of an order for delivery and lets the user enter a delivered quantity for each
 * line, keeping each line amount and a grand total up to date. The EmployeeRecord getters carry
 * the line's data. getPhone and getCountry form the label, getDesignation is the unit price,
 * getNationality is the ordered quantity, getPan is the delivered quantity, getEmployeeName is the
 * discount type and getEmployeeId is the discount value. getEmail "1" locks the input, and
 * getMaritalStatus holds the computed line amount. bindHolder computes the amount from the stored
 * delivered quantity, and the TextWatcher recomputes it from the typed text. Both write the amount
 * back into the item and then total every item into the static
 * CrmOrderDeliveryFragment.totalAmountText, which must already exist when rows bind.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.CRM.CrmOrderDeliveryFragment;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.EmployeeRecord;

import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {

    /**
     * Shared by all rows and reassigned on every bind and every keystroke. The watcher re-reads it
     * from its own index before changing anything, so each edit updates the item of the row it
     * came from.
     */
    EmployeeRecord selectedItem;
    /**
     * Only used for the 1-based sequence number of the row being bound.
     */
    int position;
    private List<EmployeeRecord> items;
    /**
     * Used for the Rs prefix string and for toasts.
     */
    public Context context;

    public class DeliveryViewHolder extends RecyclerView.ViewHolder {
        public TextView sequenceText, itemNameText, quantityText, amountText, priceText, discountText;
        /**
         * The editable delivered quantity; the watcher copies accepted text back into the item
         * through setPan.
         */
        EditText deliverQtyInput;

        public DeliveryViewHolder(View itemView) {
            super(itemView);
            sequenceText = (TextView) itemView.findViewById(R.id.txt_sn);
            itemNameText = (TextView) itemView.findViewById(R.id.txt_itemname);
            quantityText = (TextView) itemView.findViewById(R.id.txt_qty);
            amountText = (TextView) itemView.findViewById(R.id.txt_amt);
            priceText = (TextView) itemView.findViewById(R.id.txt_price);
            discountText = (TextView) itemView.findViewById(R.id.txt_discount);
            deliverQtyInput = (EditText) itemView.findViewById(R.id.txt_deliver_qty);
        }
    }

    public DeliveryAdapter(Context context, List<EmployeeRecord> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Each position is its own view type, so RecyclerView only hands a holder back to the same
     * position index. An input field and its watcher are therefore never rebound to a different
     * item.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public DeliveryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_order_delivery_child, parent, false);
        return new DeliveryViewHolder(view);
    }

    public void bindHolder(final DeliveryViewHolder holder, final int index) {
        position = index;
        Log.e("PosOutside", "" + index);
        selectedItem = items.get(index);

        // Sequence numbers start at 1.
        holder.sequenceText.setText("" + (position + 1));
        holder.itemNameText.setText(selectedItem.getPhone() + "(" + selectedItem.getCountry() + ")");

        // The price and quantity cells show the stored strings as they are. The input starts from
        // getPan, the delivered quantity kept in the item, so earlier edits reappear when the row
        // is bound again.
        holder.priceText.setText(context.getString(R.string.Rs) + "" + selectedItem.getDesignation());
        holder.quantityText.setText(selectedItem.getNationality());
        holder.deliverQtyInput.setText(selectedItem.getPan());

        // Discount type: "0" = percentage, "1" = flat amount, "2" = shown as is
        if (selectedItem.getEmployeeName().equals("0"))
            holder.discountText.setText(selectedItem.getEmployeeId() + "%");
        else if (selectedItem.getEmployeeName().equals("1"))
            holder.discountText.setText(context.getString(R.string.Rs) + selectedItem.getEmployeeId());
        else if (selectedItem.getEmployeeName().equals("2"))
            holder.discountText.setText(selectedItem.getEmployeeId());

        // A parse failure below, such as a non-integer getPan or getNationality, skips the rest of
        // the block. The amount cell and the stored amount then stay as they were before this
        // bind.
        try {

            Double subTotal = 0.0;
            Double amount = 0.0;


            // An empty or non-positive getNationality gives amount 0. A discount applies only when
            // getEmployeeId parses to a number above 0; an empty value gives the plain subtotal.
            if (selectedItem.getNationality().length() <= 0) {

                // The ordered quantity gates the line: if it is empty, or zero or less, the amount
                // is 0 whatever was delivered.
                holder.amountText.setText(context.getString(R.string.Rs) + "" + 0);
                selectedItem.setMaritalStatus("" + 0);

            } else if (Integer.parseInt(selectedItem.getNationality()) <= 0) {

                holder.amountText.setText(context.getString(R.string.Rs) + "" + 0);
                selectedItem.setMaritalStatus("" + 0);

            } else if (selectedItem.getEmployeeId().length() > 0 && Double.parseDouble(selectedItem.getEmployeeId()) > 0) {
                // Subtotal is delivered quantity times unit price. For example, getPan "4" at
                // "25.0" gives 100.0; type "0" with value "10" takes off 10% (10.0) and type "1"
                // with value "10" takes off a flat 10. Both give 90.0.
                amount = 0.0;
                Double discountAmount = 0.0;

                Integer quantity = Integer.parseInt(selectedItem.getPan());
                amount = Double.parseDouble(selectedItem.getDesignation());

                // The Integer quantity is unboxed and multiplied as a double.
                subTotal = quantity * amount;

                // Apply the discount according to its type
                if (selectedItem.getEmployeeName().equals("0")) {

                    discountAmount = subTotal * Double.parseDouble(selectedItem.getEmployeeId()) / 100;

                    holder.amountText.setText(context.getString(R.string.Rs) + "" + (subTotal - discountAmount));
                    selectedItem.setMaritalStatus("" + (subTotal - discountAmount));

                } else if (selectedItem.getEmployeeName().equals("1")) {

                    // A flat discount larger than the subtotal gives a negative amount, which is
                    // stored and summed into the grand total as it is.
                    holder.amountText.setText(context.getString(R.string.Rs) + "" + (subTotal - Double.parseDouble(selectedItem.getEmployeeId())));
                    selectedItem.setMaritalStatus("" + (subTotal - Double.parseDouble(selectedItem.getEmployeeId())));

                } else if (selectedItem.getEmployeeName().equals("2")) {

                    holder.amountText.setText(context.getString(R.string.Rs) + "" + subTotal);
                    selectedItem.setMaritalStatus("" + subTotal);

                }

            } else {

                // Reached when getEmployeeId is empty or parses to 0 or less. No discount applies,
                // so the amount is the plain subtotal.
                amount = 0.0;
                Integer quantity = 0;
                quantity = Integer.parseInt(selectedItem.getPan());
                amount = Double.parseDouble(selectedItem.getDesignation());

                subTotal = quantity * amount;

                holder.amountText.setText(context.getString(R.string.Rs) + "" + subTotal);
                selectedItem.setMaritalStatus("" + subTotal);

            }

        } catch (Exception e) {
            // The row still shows and the grand total below is still computed from whatever
            // amounts the items hold.
            e.printStackTrace();
        }

        // getEmail "1" makes the delivered quantity read-only for this row; the stored amount is
        // still computed above.
        if (selectedItem.getEmail().equals("1"))
            holder.deliverQtyInput.setEnabled(false);

        //Calculate grand total
        Double grandTotal = 0.0;
        // Sums the stored amount of every item, not only rows on screen. Each item's
        // getMaritalStatus must already parse as a number, because Double.valueOf runs here
        // outside the try.
        for (int x = 0; items.size() > x; x++) {
            grandTotal = grandTotal + Double.valueOf(items.get(x).getMaritalStatus());
        }

        //Set Grand Total on Text Field
        if (grandTotal > 0)
            CrmOrderDeliveryFragment.totalAmountText.setText("Total Amount :" + context.getString(R.string.Rs) + String.format("%.2f", grandTotal));
        else
            CrmOrderDeliveryFragment.totalAmountText.setText("Total Amount :" + context.getString(R.string.Rs) + "0");

        // The watcher captures this bind's holder and index. It recomputes the line from the typed
        // text rather than from the stored getPan.
        holder.deliverQtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Points the shared field at this row's item before it is changed.
                selectedItem = items.get(index);

                // Empty text takes the last branch, which sets the amount to 0 and stores "0" as
                // the delivered quantity while leaving the field empty.
                Double subTotal = 0.0;

                if (s.length() != 0) {

                    // Text that does not parse as a number counts as 0.
                    Double enteredQty;
                    // The field's text is parsed directly; s holds the same text.
                    try {
                        enteredQty = Double.valueOf(holder.deliverQtyInput.getText().toString());
                    } catch (NumberFormatException e) {
                        enteredQty = 0.0;
                    }

                    // Delivered may not exceed ordered. For example, ordered "5" with "7" typed
                    // resets the field to "0". That setText fires this watcher again, and the "0"
                    // then takes the zero branch.
                    if (enteredQty > Double.valueOf(selectedItem.getNationality())) {

                        holder.deliverQtyInput.setText("0");
                        selectedItem.setPan("0");

                        Toast.makeText(context, "Delivery quantity should be smaller than or equals to actual quantity", Toast.LENGTH_SHORT).show();

                        holder.amountText.setText(context.getString(R.string.Rs) + "" + 0);
                        selectedItem.setMaritalStatus("" + 0);

                    } else if (!(holder.deliverQtyInput.getText().length() > 0 && enteredQty > 0.0)) {

                        // Zero, negative or unparseable text gives amount 0 and a stored delivered
                        // quantity of "0", but the field keeps what the user typed.
                        holder.amountText.setText(context.getString(R.string.Rs) + "" + 0);
                        selectedItem.setMaritalStatus("" + 0);

                        selectedItem.setPan("" + 0);
                    } else {
                        // The typed quantity may be a decimal here, while bindHolder parses getPan
                        // as an integer.
                        subTotal = enteredQty * Double.valueOf(selectedItem.getDesignation());
                        Double discountAmount = 0.0;

                        // Same discount rules as bindHolder: an empty value, or one that parses to
                        // 0 or less, means no discount.
                        if (selectedItem.getEmployeeId().length() != 0) {
                            if (Double.parseDouble(selectedItem.getEmployeeId()) > 0) {

                                // Example: 2.5 entered at price 50.0 with type "0" and value 10
                                // gives subtotal 125.0, discount 12.5 and amount 112.5. A decimal
                                // discount value is applied as is.
                                if (selectedItem.getEmployeeName().equals("0"))
                                    discountAmount = subTotal * Double.parseDouble(selectedItem.getEmployeeId()) / 100;
                                else if (selectedItem.getEmployeeName().equals("1"))
                                    discountAmount = Double.parseDouble(selectedItem.getEmployeeId());
                                else if (selectedItem.getEmployeeName().equals("2"))
                                    discountAmount = 0.0;

                                holder.amountText.setText(context.getString(R.string.Rs) + "" + (subTotal - discountAmount));
                                selectedItem.setMaritalStatus("" + (subTotal - discountAmount));
                                // The typed text itself is stored as the delivered quantity, not
                                // the parsed number.
                                selectedItem.setPan(holder.deliverQtyInput.getText().toString());
                            } else {
                                holder.amountText.setText(context.getString(R.string.Rs) + "" + (subTotal));
                                selectedItem.setMaritalStatus("" + (subTotal));
                                selectedItem.setPan(holder.deliverQtyInput.getText().toString());
                            }

                        } else {
                            holder.amountText.setText(context.getString(R.string.Rs) + "" + (subTotal));
                            selectedItem.setMaritalStatus("" + (subTotal));
                            selectedItem.setPan(holder.deliverQtyInput.getText().toString());
                        }
                    }

                } else {
                    holder.amountText.setText(context.getString(R.string.Rs) + "" + 0);
                    selectedItem.setMaritalStatus("" + 0);
                    selectedItem.setPan("" + 0);
                }

                //Calculate grand total
                Double grandTotal = 0.0;
                // Same total as in bindHolder, rerun after every edit. For example, line amounts
                // 90.0 and 112.5 show "202.50", and a total of 0 or less shows "0".
                for (int x = 0; items.size() > x; x++) {
                    grandTotal = grandTotal + Double.valueOf(items.get(x).getMaritalStatus());
                }

                //Set Grand Total on Text Field
                if (grandTotal > 0)
                    CrmOrderDeliveryFragment.totalAmountText.setText("Total Amount :" + context.getString(R.string.Rs) + String.format("%.2f", grandTotal));
                else
                    CrmOrderDeliveryFragment.totalAmountText.setText("Total Amount :" + context.getString(R.string.Rs) + "0");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per list entry.
        return items.size();
    }

    @Override
    public void onBindViewHolder(DeliveryViewHolder holder, int position) {
        // All binding work is done in bindHolder.
        bindHolder(holder, position);
    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
