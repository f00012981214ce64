/*
 * Renders CarMasterInfo records as two-column rows with a one-based index, and opens a customer
 * details screen when either column is tapped. The type given to the constructor picks which
 * record fields fill the two columns. Rows are recycled through a holder kept in the view tag;
 * getView binds the text, resets colours through highlightItem, and attaches fresh click listeners
 * that carry the bound record in an Intent extra. setLs replaces the list and triggers a redraw.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.Customer.CustomerInfoActivity;
import com.tg.transparent.repairing.entity.CarMasterInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagerAdapter extends BaseAdapter {
    public static final int TYPE_HIDE_DOME = 1;
    Context context;
    List<CarMasterInfo> masterInfos;
    private int type = 0;
    private long reservedId = 0L;

    /**
     * Starts with an empty list so getCount is zero until setLs provides records.
     */
    public CustomerManagerAdapter(Context context) {
        this(context, new ArrayList<CarMasterInfo>());
    }

    public CustomerManagerAdapter(Context context, List<CarMasterInfo> masterInfos) {
        super();
        this.masterInfos = masterInfos;
        this.context = context;
    }

    /**
     * type 2 shows name and plate number, 3 shows name and phone; 1, 0 and any other value show
     * time and name.
     */
    public CustomerManagerAdapter(Context context, List<CarMasterInfo> masterInfos, int type) {
        super();
        this.masterInfos = masterInfos;
        this.context = context;
        this.type = type;
    }

    public List<CarMasterInfo> getLs() {
        return this.masterInfos;
    }

    /**
     * Stores the given list itself, not a copy, and redraws the attached list view.
     */
    public void setLs(List<CarMasterInfo> masterInfos) {
        this.masterInfos = masterInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.masterInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.masterInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not tied to a particular record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomerManagerViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // its tag is reused.
        if (convertView == null) {
            viewHolder = new CustomerManagerViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_customer_manager, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomerManagerViewHolder) convertView.getTag();
        }

        final CarMasterInfo masterInfo = this.masterInfos.get(position);

        // Zero-based position 4 is shown as "5".
        viewHolder.tvIndex.setText((position + 1) + "");

        // For types 2 and 3 the TextView names do not match their content: tvTime receives the
        // name and tvName the plate number or phone.
        if (this.type == 1) {
            viewHolder.tvTime.setText(masterInfo.getTime());
            viewHolder.tvName.setText(masterInfo.getName());
        } else if (this.type == 2) {
            viewHolder.tvTime.setText(masterInfo.getName());
            viewHolder.tvName.setText(masterInfo.getPlateNo());
        } else if (type == 3) {
            viewHolder.tvTime.setText(masterInfo.getName());
            viewHolder.tvName.setText(masterInfo.getPhone());
        } else {
            // Type 0, the default from the shorter constructors, and any unrecognised type land
            // here with the same fields as type 1.
            viewHolder.tvTime.setText(masterInfo.getTime());
            viewHolder.tvName.setText(masterInfo.getName());
        }

        // Resets colours on every bind, since a recycled row keeps the colours it had before.
        this.highlightItem(viewHolder, false);

        // Listeners are set again on every bind, so a recycled row opens the record now at its
        // position; masterInfo is final so the anonymous class can capture it.
        viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerIntent = new Intent(context, CustomerInfoActivity.class);
                // For this putExtra call to compile, CarMasterInfo must be Serializable or
                // Parcelable; the record travels under the key "master_info".
                customerIntent.putExtra("master_info", masterInfo);
                context.startActivity(customerIntent);
            }
        });

        // Tapping the second column does exactly the same as tapping the first.
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent customerIntent = new Intent(context, CustomerInfoActivity.class);
                customerIntent.putExtra("master_info", masterInfo);
                context.startActivity(customerIntent);
            }
        });

        return convertView;
    }

    /**
     * Both branches paint white backgrounds; true gives a red time with black name and index,
     * false gives main_blue text on all three.
     */
    private void highlightItem(CustomerManagerViewHolder vh, boolean highlight) {
        if (highlight) {
            vh.tvTime.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvTime.setTextColor(this.context.getResources().getColor(R.color.red));

            vh.tvName.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvName.setTextColor(this.context.getResources().getColor(R.color.black));

            vh.tvIndex.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvIndex.setTextColor(this.context.getResources().getColor(R.color.black));
        } else {
            vh.tvTime.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvTime.setTextColor(this.context.getResources().getColor(R.color.main_blue));

            vh.tvName.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvName.setTextColor(this.context.getResources().getColor(R.color.main_blue));

            vh.tvIndex.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvIndex.setTextColor(this.context.getResources().getColor(R.color.main_blue));
        }
    }

    /**
     * Caches the row's three TextViews so rebinding avoids repeated lookups.
     */
    class CustomerManagerViewHolder {
        TextView tvTime;
        TextView tvName;
        TextView tvIndex;
    }
}
