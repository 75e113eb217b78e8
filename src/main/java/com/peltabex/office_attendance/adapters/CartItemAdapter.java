/*
 * Lists cart items in a RecyclerView and keeps each row's amount and the screen's grand total in
 * step with the quantity and discount the user types. A row's amount is quantity times selling
 * price, less a discount whose kind comes from the static CRM_Item_Add_to_Cart.discountCategory:
 * "0" is a whole-number percent, "1" is a flat sum and "2" means no discount. Binding a row, and
 * every edit in either field, writes amount, quantity, discount and a selected flag back into its
 * CartItem. It then sums the amounts of all selected items held in
 * CRM_Item_Add_to_Cart.companyProductGroups into that class's static totalAmountView and
 * totalPrice. The total therefore counts the items in those groups, not the items in this
 * adapter's list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.CRM.CRM_Item_Add_to_Cart;
import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.CartItem;

import java.util.List;
import java.util.Locale;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CartViewHolder> {
    /**
     * Grand total built at the end of each bind. It is reset to zero at the start of every bind so
     * sums from earlier binds do not carry over.
     */
    Double total = 0.0;
    public Context context;
    /**
     * Set to the row index on every bind, so after several binds it holds the last bound row, not
     * necessarily the row whose watcher is firing.
     */
    int position;
    /**
     * Overwritten by each bind and by each watcher callback. The watchers reload it from items by
     * their own captured index before using it, so each callback works on its own row.
     */
    CartItem currentItem;
    /**
     * Held by reference, not copied. The CartItem objects in it are changed in place by bind and
     * by the watchers.
     */
    private List<CartItem> items;

    public CartItemAdapter(Context context, List<CartItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        // viewType is ignored, so every type gets the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_item_add_to_cart_child, parent, false);
        return new CartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int pos) {
        // A parse failure anywhere below, such as a quantity or price that is not a number, jumps
        // to the catch. The row then keeps whatever was set so far, and no new watchers are
        // attached. The watchers run later, on text edits after bind returns, so this try does not
        // cover them.
        try {
            position = pos;
            total = 0.0;
            currentItem = items.get(pos);
            Log.e("PosOutside1", pos+"");
            Log.e("PosOutside2", position+"");

            // The int addition runs before the string join, so position 0 shows "1", not "01".
            holder.serialNumber.setText(position + 1 + "");
            holder.itemName.setText(currentItem.getItemName());
            holder.mrp.setText(context.getString(R.string.Rs) + currentItem.getMrp());
            holder.sellingPrice.setText(context.getString(R.string.Rs) + currentItem.getSellingPrice());
            // Watchers are detached before the fields are filled. Otherwise the setText calls
            // below would fire a watcher left on this holder by an earlier bind and overwrite that
            // row's item.
            holder.quantity.removeTextChangedListener(holder.quantityWatcher);
            holder.discount.removeTextChangedListener(holder.discountWatcher);
            holder.quantity.setText(currentItem.getQuantity());
            // Shows the stored amount first. The branches below replace it whenever a quantity is
            // stored.
            holder.amount.setText(currentItem.getAmount());
            holder.discount.setText(currentItem.getDiscount());
            // Stamps the screen's current discount kind on the item, so it matches the rule used
            // for the amount computed below.
            currentItem.setDiscountCategory(CRM_Item_Add_to_Cart.discountCategory);

            // With both quantity and discount present, the amount follows the discount kind. With
            // a quantity only, the full price is used below. With no quantity, the amount text
            // stays as stored.
            if (currentItem.getQuantity().trim().length() > 0 && currentItem.getDiscount().trim().length() > 0) {
                if (CRM_Item_Add_to_Cart.discountCategory.equals("0")) {
                    Double val1 = Double.valueOf(currentItem.getQuantity());
                    Double val2 = Double.valueOf(currentItem.getSellingPrice());
                    Double multiply = val1 * val2;

                    Double dis = 0.0;
                    // Example: quantity "2" and price "150" give 300. Discount "10" gives 300 × 10
                    // / 100 = 30, leaving 270.00. A discount such as "7.5" makes parseInt throw,
                    // which lands in the catch.
                    int f = Integer.parseInt((currentItem.getDiscount().trim()));
                    // percentage discount
                    dis = multiply * f / 100;

                    Double sub = multiply - dis;
                    // The display uses the device locale. The stored copy is forced to Locale.US
                    // so its decimal point is always '.' and Double.valueOf can read it back when
                    // totals are summed.
                    holder.amount.setText(context.getString(R.string.Rs) + String.format("%.2f", sub));
                    currentItem.setAmount("" + String.format(Locale.US, "%.2f", sub));

                } else if (CRM_Item_Add_to_Cart.discountCategory.equals("1")) {
                    Double val1 = Double.valueOf(currentItem.getQuantity());
                    Double val2 = Double.valueOf(currentItem.getSellingPrice());
                    Double multiply = val1 * val2;

                    // Flat discount taken off the line total: 300 less "25" gives 275.00. A
                    // discount larger than the line total gives a negative amount.
                    Double discount = Double.parseDouble(currentItem.getDiscount().trim());
                    Double sub = multiply - discount;
                    holder.amount.setText(context.getString(R.string.Rs) + String.format("%.2f", sub));
                    currentItem.setAmount("" + String.format(Locale.US, "%.2f", sub));

                } else if (CRM_Item_Add_to_Cart.discountCategory.equals("2")) {
                    // Category "2" ignores the stored discount and uses the full line total. Any
                    // other category leaves the amount untouched.
                    Double val1 = Double.valueOf(currentItem.getQuantity());
                    Double val2 = Double.valueOf(currentItem.getSellingPrice());
                    Double multiply = val1 * val2;
                    holder.amount.setText(context.getString(R.string.Rs) + String.format("%.2f", multiply));
                    currentItem.setAmount("" + String.format(Locale.US, "%.2f", multiply));
                }
            } else if (currentItem.getQuantity().trim().length() > 0) {
                Double val1 = Double.valueOf(currentItem.getQuantity());
                Double val2 = Double.valueOf(currentItem.getSellingPrice());
                Double multiply = val1 * val2;
                // Shown without two-decimal formatting, e.g. "300.0", while the stored amount is
                // "300.00".
                holder.amount.setText(context.getString(R.string.Rs) + multiply);
                currentItem.setAmount("" + String.format(Locale.US, "%.2f", multiply));
            }

            // The new watcher is kept in the holder so that the next bind of this holder can
            // detach it at the top.
            holder.quantity.addTextChangedListener(holder.quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reloads the row by the pos captured at bind, because the shared field may
                    // have been overwritten by later binds.
                    currentItem = items.get(pos);
                    Log.e("PosInsideQnty1", position+"");
                    Log.e("PosInsideQnty2", position+"");
                    Double sum = 0.0;

                    // An empty quantity, or a quantity of 0 or less, deselects the item: the
                    // amount becomes "0", the flag "0" and the quantity is cleared, so the item
                    // drops out of the total.
                    if (s.length() != 0) {
                        Double val1 = Double.valueOf(holder.quantity.getText().toString());
                        if (holder.quantity.getText().length() > 0 && val1 > 0) {
                            Double val2 = Double.valueOf(currentItem.getSellingPrice());
                            Double amt = val1 * val2;

                            Double dis = 0.0;
                            // A discount counts only when it is at least 1, so "0" or "0.5" leave
                            // the full line total. A percent is read with parseInt and a flat sum
                            // with parseDouble.
                            if (holder.discount.getText().toString().length() != 0
                                    && Double.parseDouble(holder.discount.getText().toString()) >= 1) {
                                if (CRM_Item_Add_to_Cart.discountCategory.equals("0")) {
                                    int f = Integer.parseInt(holder.discount.getText().toString());
                                    dis = amt * f / 100;
                                } else if (CRM_Item_Add_to_Cart.discountCategory.equals("1")) {
                                    dis = Double.parseDouble(holder.discount.getText().toString());
                                } else if (CRM_Item_Add_to_Cart.discountCategory.equals("2")) {
                                    dis = 0.0;
                                }
                            }
                            Double sub = amt - dis;
                            holder.amount.setText(CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sub));
                            currentItem.setAmount("" + String.format(Locale.US, "%.2f", sub));
                            // Flag "1" is what makes this item count in the totals summed below.
                            currentItem.setSelectedFlag("1");
                            currentItem.setQuantity(holder.quantity.getText().toString());
                            currentItem.setDiscount(holder.discount.getText().toString());
                        } else {
                            holder.amount.setText("");
                            currentItem.setAmount("0");
                            currentItem.setSelectedFlag("0");
                            currentItem.setQuantity("");
                        }
                    } else {
                        holder.amount.setText("");
                        currentItem.setAmount("0");
                        currentItem.setSelectedFlag("0");
                        currentItem.setQuantity("");
                    }

                    // Recomputes the grand total from scratch. In each group, every item whose
                    // group id equals the group's own id and whose flag is "1" adds its stored
                    // amount. Example: two selected items at 270.00 and 150.00 give 420.00.
                    for (int i = 0; i < CRM_Item_Add_to_Cart.companyProductGroups.size(); i++) {
                        if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() > 0) {
                            for (int j = 0; j <= CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() - 1; j++) {
                                if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getGroupId().equals(CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getGroupId())) {
                                    if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getSelectedFlag().equals("1")) {
                                        sum = sum + Double.valueOf(
                                                CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getAmount());
                                    }
                                }
                            }
                        }
                    }

                    // A zero or negative sum shows "0" and stores 0.0, so large flat discounts
                    // never show a negative total.
                    if (sum > 0) {
                        CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sum));
                        CRM_Item_Add_to_Cart.totalPrice = sum;
                    } else {
                        CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + "0");
                        CRM_Item_Add_to_Cart.totalPrice = 0.0;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Follows the same pattern as the quantity watcher: it is stored in the holder for
            // detaching, reloads its row by the captured pos, updates the item and then recomputes
            // the grand total.
            holder.discount.addTextChangedListener(holder.discountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    currentItem = items.get(pos);
                    Log.e("PosInsideDis", position+"");
                    Double sum = 0.0;

                    if (s.length() != 0) {

                        if (CRM_Item_Add_to_Cart.discountCategory.equals("0")) {
                            // A percent is applied only when it has at most three characters and a
                            // value of 100 or less, e.g. "100". A three-character value above 100,
                            // such as "150", is wiped; the wipe fires this watcher again with
                            // empty text, which recomputes the amount with no discount. With the
                            // quantity empty, the row is left unchanged but the total is still
                            // recomputed.
                            if (s.length() < 4 && Integer.parseInt(holder.discount.getText().toString()) < 101) {
                                if (holder.quantity.getText().toString().length() != 0) {
                                    Double val1 = Double.valueOf(holder.quantity.getText().toString());
                                    if (holder.quantity.getText().length() > 0 && val1 > 0) {
                                        Double val2 = Double.valueOf(currentItem.getSellingPrice());
                                        Double amt = val1 * val2;

                                        Double dis = 0.0;
                                        if (holder.discount.getText().toString().length() != 0) {
                                            // A percent of 0 is treated as no discount.
                                            if (Integer.parseInt(holder.discount.getText().toString()) >= 1) {
                                                int f = Integer.parseInt(holder.discount.getText().toString());
                                                dis = amt * f / 100;
                                            } else {
                                                dis = 0.0;
                                            }
                                        }
                                        Double sub = amt - dis;
                                        holder.amount.setText(CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sub));
                                        currentItem.setAmount(String.format(Locale.US, "%.2f", sub) + "");
                                        currentItem.setSelectedFlag("1");
                                        currentItem.setQuantity(holder.quantity.getText().toString());
                                        currentItem.setDiscount(holder.discount.getText().toString());
                                    } else {
                                        // A quantity of 0 or less deselects the item and also
                                        // clears its stored discount, though the discount field
                                        // keeps its text.
                                        holder.amount.setText("");
                                        currentItem.setAmount("0");
                                        currentItem.setSelectedFlag("0");
                                        currentItem.setQuantity("");
                                        currentItem.setDiscount("");
                                    }
                                }
                            } else if (s.length() == 3 && Integer.parseInt(holder.discount.getText().toString()) > 100) {
                                // a percentage above 100 is cleared
                                holder.discount.setText("");
                            }
                        } else if (CRM_Item_Add_to_Cart.discountCategory.equals("1")) {

                            // Flat discount: a value below 1 is ignored. Otherwise it is taken off
                            // quantity × price as typed.
                            if (holder.quantity.getText().toString().length() != 0) {
                                Double val1 = Double.valueOf(holder.quantity.getText().toString());
                                if (holder.quantity.getText().length() > 0 && val1 > 0) {
                                    Double val2 = Double.valueOf(currentItem.getSellingPrice());
                                    Double amt = val1 * val2;

                                    Double dis = 0.0;
                                    if (holder.discount.getText().toString().length() != 0) {
                                        if (Double.parseDouble(holder.discount.getText().toString()) >= 1) {
                                            dis = Double.parseDouble(holder.discount.getText().toString());
                                        } else {
                                            dis = 0.0;
                                        }
                                    }
                                    Double sub = amt - dis;
                                    holder.amount.setText(CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sub));
                                    currentItem.setAmount(String.format(Locale.US, "%.2f", sub) + "");
                                    currentItem.setSelectedFlag("1");
                                    currentItem.setQuantity(holder.quantity.getText().toString());
                                    currentItem.setDiscount(holder.discount.getText().toString());
                                } else {
                                    holder.amount.setText("");
                                    currentItem.setAmount("0");
                                    currentItem.setSelectedFlag("0");
                                    currentItem.setQuantity("");
                                    currentItem.setDiscount("");
                                }
                            }


                        } else if (CRM_Item_Add_to_Cart.discountCategory.equals("2")) {
                            // Category "2": the discount text is stored but never applied, so the
                            // amount is the full line total.
                            if (holder.quantity.getText().toString().length() != 0) {
                                Double val1 = Double.valueOf(holder.quantity.getText().toString());
                                if (holder.quantity.getText().length() > 0 && val1 > 0) {
                                    Double val2 = Double.valueOf(currentItem.getSellingPrice());
                                    Double amt = val1 * val2;

                                    Double dis = 0.0;
                                    if (holder.discount.getText().toString().length() != 0) {
                                        int f = Integer.parseInt(holder.discount.getText().toString());
                                        dis = 0.0;
                                    }
                                    Double sub = amt - dis;
                                    holder.amount.setText(CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sub));
                                    currentItem.setAmount(String.format(Locale.US, "%.2f", sub) + "");
                                    currentItem.setSelectedFlag("1");
                                    currentItem.setQuantity(holder.quantity.getText().toString());
                                    currentItem.setDiscount(holder.discount.getText().toString());
                                } else {
                                    holder.amount.setText("");
                                    currentItem.setAmount("0");
                                    currentItem.setSelectedFlag("0");
                                    currentItem.setQuantity("");
                                    currentItem.setDiscount("");
                                }
                            }
                        }

                    } else {
                        // Discount field emptied: the amount goes back to the full quantity ×
                        // price, provided a positive quantity is present.
                        if (holder.quantity.getText().toString().length() != 0) {
                            Double val1 = Double.valueOf(holder.quantity.getText().toString());
                            if (holder.quantity.getText().length() > 0 && val1 > 0) {
                                Double val2 = Double.valueOf(currentItem.getSellingPrice());
                                Double amt = val1 * val2;

                                Double dis = 0.0;
                                if (holder.discount.getText().toString().length() != 0
                                        && Integer.parseInt(holder.discount.getText().toString()) < 1) {
                                    dis = 0.0;
                                }
                                Double sub = amt - dis;
                                holder.amount.setText(CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sub));
                                currentItem.setAmount(String.format(Locale.US, "%.2f", sub) + "");
                                currentItem.setSelectedFlag("1");
                                currentItem.setQuantity(holder.quantity.getText().toString());
                                currentItem.setDiscount(holder.discount.getText().toString());
                            } else {
                                holder.amount.setText("");
                                currentItem.setAmount("0");
                                currentItem.setSelectedFlag("0");
                                currentItem.setQuantity("");
                                currentItem.setDiscount("");
                            }
                        }
                    }


                    // Same grand-total pass as in the quantity watcher.
                    for (int i = 0; i < CRM_Item_Add_to_Cart.companyProductGroups.size(); i++) {
                        if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() > 0) {
                            for (int j = 0; j <= CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() - 1; j++) {
                                if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getGroupId().equals(CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getGroupId())) {
                                    if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getSelectedFlag().equals("1")) {
                                        sum = sum + Double.valueOf(
                                                CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getAmount());
                                    }
                                }
                            }
                        }
                    }

                    if (sum > 0) {
                        CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", sum));
                        CRM_Item_Add_to_Cart.totalPrice = sum;
                    } else {
                        CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + "0");
                        CRM_Item_Add_to_Cart.totalPrice = 0.0;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Runs after this row's amount has been written, so the footer includes it. The result
            // goes into the shared total field that was reset at the top of bind.
            for (int i = 0; i < CRM_Item_Add_to_Cart.companyProductGroups.size(); i++) {
                if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() > 0) {
                    for (int j = 0; j <= CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().size() - 1; j++) {
                        if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getGroupId().equals(CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getGroupId())) {
                            if (CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getSelectedFlag().equals("1")) {
                                total = total + Double.valueOf(
                                        CRM_Item_Add_to_Cart.companyProductGroups.get(i).getItems().get(j).getAmount());
                            }
                        }
                    }
                }
            }

            if (total > 0) {
                CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + String.format("%.2f", total));
                CRM_Item_Add_to_Cart.totalPrice = total;
            } else {
                CRM_Item_Add_to_Cart.totalAmountView.setText("Total Amount :" + CartItemAdapter.this.context.getString(R.string.Rs) + "0");
                CRM_Item_Add_to_Cart.totalPrice = 0.0;
            }


        } catch (Exception e) {
            // Prints the stack trace and returns; nothing is shown to the user.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // every row gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by type, so with one type per position a recycled holder is
        // only rebound to the same position.
        return position;
    }


    public class CartViewHolder extends RecyclerView.ViewHolder {
        public TextView serialNumber, itemName, mrp, sellingPrice, amount;
        EditText quantity, discount;
        /**
         * Kept per holder so onBindViewHolder can remove the exact listeners it added last time.
         */
        TextWatcher quantityWatcher, discountWatcher;

        public CartViewHolder(View v) {
            super(v);
            serialNumber = v.findViewById(R.id.txt_sn);
            itemName = v.findViewById(R.id.txt_itemname);
            mrp = (TextView) v.findViewById(R.id.txt_mrp);
            sellingPrice = (TextView) v.findViewById(R.id.txt_sellingprice);
            amount = (TextView) v.findViewById(R.id.txt_amt);
            quantity = v.findViewById(R.id.txt_qntty);
            discount = v.findViewById(R.id.txt_discount);

        }
    }

}
