/*
 * Adapts a list of OrderSummaryLine objects for a RecyclerView. onCreateViewHolder delegates to
 * inflateViewHolder, which inflates crm_order_summary_list_child and wraps it in a
 * SummaryViewHolder that looks up the six text views once. onBindViewHolder casts the holder back
 * and hands it to bindItem, which writes the line at that position. bindItem also stores the
 * position and line in the adapter's position and currentItem fields, so those reflect the most
 * recently bound row.
 */
package com.peltabex.office_attendance.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltabex.office_attendance.R;
import com.peltabex.office_attendance.model_classes.OrderSummaryLine;

import java.util.List;

/**
 * Binds OrderSummaryLine rows into crm_order_summary_list_child, one product per row with its prices,
 * quantity and total.
 */
public class ProductSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SummaryViewHolder instances.
        ProductSummaryAdapter.SummaryViewHolder viewholder=(ProductSummaryAdapter.SummaryViewHolder)holder;
        bindItem(viewholder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProductSummaryAdapter.SummaryViewHolder mainGroup = inflateViewHolder(parent, viewType);
        return mainGroup;
    }


    String mrpLabel="",sellingPriceLabel="";
    private List<OrderSummaryLine> items;
    public Context context;
    OrderSummaryLine currentItem;
    int position;
    public ProductSummaryAdapter(Context context, List<OrderSummaryLine> items) {
        this.items=items;
        this.context = context;


    }


    public ProductSummaryAdapter.SummaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it to the parent, which RecyclerView does itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_order_summary_list_child, parent,false);
        ProductSummaryAdapter.SummaryViewHolder mainGroup = new ProductSummaryAdapter.SummaryViewHolder(v);

        return mainGroup;
    }

    //Set Data here
    public void bindItem(ProductSummaryAdapter.SummaryViewHolder holder, int position) {
        this.position = position;
        Log.e("PosOutside",position+"");
        currentItem=items.get(position);
        holder.productName.setText(currentItem.getProductName());
        holder.company.setText("("+currentItem.getCompany()+")");


        // Prices are built as label, then the R.string.Rs text, then the raw value. An MRP of 120
        // shows as "MRP ", that text, then "120".
        holder.mrpPrice.setText("MRP "+context.getString(R.string.Rs)+ currentItem.getMrp());
        holder.sellingValue.setText("Selling Price "+context.getString(R.string.Rs)+ currentItem.getSellingPrice());

        holder.totalAmount.setText(context.getString(R.string.Rs )+currentItem.getTotalAmount());
       holder.quantity.setText(currentItem.getQuantity());


    }


    /**
     * Returning the position makes every row a distinct view type. RecyclerView then only reuses a
     * holder for the same position and calls onCreateViewHolder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class SummaryViewHolder  extends RecyclerView.ViewHolder {

        public TextView productName,company,mrpPrice,sellingValue,totalAmount,quantity;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            this.productName = (TextView) itemView.findViewById(R.id.textViewProductName);
            this.mrpPrice = (TextView) itemView.findViewById(R.id.textViewMRPPrice);
            this.sellingValue = (TextView) itemView.findViewById(R.id.textViewSellingValue);
            this.totalAmount = (TextView) itemView.findViewById(R.id.textViewtotalAmount);
            this.quantity =  itemView.findViewById(R.id.textViewquantity);
            this.company=itemView.findViewById(R.id.textViewComapny);



        }

    }
}
