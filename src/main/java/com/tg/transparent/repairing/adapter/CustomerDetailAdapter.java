/*
 * Renders a list of CarMasterInfo records as rows that show a one-based index, a time and a plate
 * number. Rows are inflated once and then recycled: getView caches the three TextViews in a holder
 * stored as the view's tag, fills them from the item at the requested position, and resets their
 * colours through highlightItem. setLs swaps the whole backing list and asks the attached list
 * view to redraw.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.CarMasterInfo;

import java.util.ArrayList;
import java.util.List;

public class CustomerDetailAdapter extends BaseAdapter {
    public static final int TYPE_HIDE_DOME = 1;

    Context context;
    List<CarMasterInfo> masterInfos;

    private int type = 0;
    private int reserved = 0;
    private long reservedId = 0L;

    /**
     * Starts from an empty ArrayList so getCount returns zero, instead of failing, until setLs
     * supplies data.
     */
    public CustomerDetailAdapter(Context context) {
        this(context, new ArrayList<CarMasterInfo>());
    }

    public CustomerDetailAdapter(Context context, List<CarMasterInfo> masterInfos) {
        super();
        this.masterInfos = masterInfos;
        this.context = context;
    }

    /**
     * Besides the list, records a display type; reserved and reservedId keep their zero defaults.
     */
    public CustomerDetailAdapter(Context context, List<CarMasterInfo> masterInfos, int type) {
        super();
        this.masterInfos = masterInfos;
        this.context = context;
        this.type = type;
    }

    public List<CarMasterInfo> getLs() {
        return this.masterInfos;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list appear on screen only
     * after another notifyDataSetChanged.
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
        // The id is just the position, so it does not stay with an item when the list is reordered
        // or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CustomerDetailViewHolder viewHolder = null;

        // convertView is null only when no recycled row is offered; the holder kept in the tag
        // lets reused rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new CustomerDetailViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_customer_detail, null);
            viewHolder.tvPlateNo = (TextView) convertView.findViewById(R.id.tv_plate_no);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomerDetailViewHolder) convertView.getTag();
        }

        final CarMasterInfo masterInfo = this.masterInfos.get(position);

        // Positions are zero-based, so the first row shows "1"; appending the empty string turns
        // the int into text.
        viewHolder.tvIndex.setText((position + 1) + "");
        viewHolder.tvTime.setText(masterInfo.getTime());
        viewHolder.tvPlateNo.setText(masterInfo.getPlateNo());

        // Colours are set on every bind because a recycled row keeps whatever colours it had
        // before; false selects blue text on white.
        this.highlightItem(viewHolder, false);

        return convertView;
    }

    /**
     * Both branches paint white backgrounds; true gives a red time with black plate and index,
     * false gives main_blue text on all three.
     */
    private void highlightItem(CustomerDetailViewHolder vh, boolean highlight) {
        if (highlight) {
            vh.tvTime.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvTime.setTextColor(this.context.getResources().getColor(R.color.red));

            vh.tvPlateNo.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvPlateNo.setTextColor(this.context.getResources().getColor(R.color.black));

            vh.tvIndex.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvIndex.setTextColor(this.context.getResources().getColor(R.color.black));
        } else {
            vh.tvTime.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvTime.setTextColor(this.context.getResources().getColor(R.color.main_blue));

            vh.tvPlateNo.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvPlateNo.setTextColor(this.context.getResources().getColor(R.color.main_blue));

            vh.tvIndex.setBackgroundColor(this.context.getResources().getColor(R.color.white));
            vh.tvIndex.setTextColor(this.context.getResources().getColor(R.color.main_blue));
        }
    }

    /**
     * Caches the row's three TextViews so each bind writes to them directly.
     */
    class CustomerDetailViewHolder {
        TextView tvTime;
        TextView tvPlateNo;
        TextView tvIndex;
    }
}
