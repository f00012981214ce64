/*
 * Shows the organization tree with each leaf organization's total utilization in place of a device
 * count. Child organizations are listed in an embedded list driven by an
 * OrgnProcessRateChildAdapter. Each OrgnProcessInfo keeps its own expanded state: tapping a row
 * flips that state and redraws. When the tapped row or embedded child has devices,
 * StationManageRateActivity is started with the device list and utilization. These screens are
 * started with startActivity, not for a result, and no organization id is passed.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.StationManageRateActivity;
import com.tg.transparent.repairing.entity.OrgnProcessInfo;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgnProcessRateAdapter extends BaseAdapter {
    Context context;
    /**
     * Assigned a new adapter on each bind of a row with children, so it reflects only the last row
     * bound.
     */
    OrgnProcessRateChildAdapter childAdapter;

    /**
     * Empty until setLs is called, so the list starts with no rows.
     */
    public OrgnProcessRateAdapter(Context context) {
        this(context, new ArrayList<OrgnProcessInfo>());
    }

    /**
     * The caller's list is used directly, and the click handler changes the show flags on its
     * elements. A null list would make getCount throw.
     */
    List<OrgnProcessInfo> items;

    public List<OrgnProcessInfo> getLs() {
        return items;
    }

    /**
     * Replaces the data and triggers a full redraw.
     */
    public void setLs(List<OrgnProcessInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public OrgnProcessRateAdapter(Context context, List<OrgnProcessInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids change when the data is replaced.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrgnProcessRateAdapterHolder holder;
        // Inflates the rate row layout only when there is no view to recycle, and caches its views
        // in the tag. Reused rows get all their content set again below.
        if (convertView == null) {
            holder = new OrgnProcessRateAdapterHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage_rate, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_orgn_store);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (OrgnProcessRateAdapterHolder) convertView.getTag();
        }
        // floor 1 means top level and gets no indent, while floor 3 gets two indent units. Values
        // of 1 or less give an empty indent.
        String indent = buildIndent(items.get(position).getFloor() - 1);
        holder.nameView.setText(indent + items.get(position).getOrgnName());
        // The utilization value is passed to setText as it is, with no formatting here.
        holder.numView.setText(items.get(position).getTotalUtilization());
        if (items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            if (items.get(position).getChildOrgn().size() > 0) {
                // A new child adapter is made over this organization's children on each such bind,
                // which lets deeper levels fill in.
                childAdapter = new OrgnProcessRateChildAdapter(context);
                childAdapter.setLs(items.get(position).getChildOrgn());
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(childAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }

        // This final visibility check treats a null child list as empty, like the check above.
        if (items.get(position).isShow() && items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                LogUtil.d("----------------onItemClick111 "+childPosition);
                // Opens the rate screen for the tapped child, passing that child's own rate and
                // devices; a null device list opens nothing.
                if(items.get(position).getChildOrgn().get(childPosition).getDeviceInfos()!=null&&items.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size()>0){
                    // extra_click is always true. The tapped child's utilization and devices, not
                    // the parent's, are put into the intent.
                    Intent intent = new Intent(context, StationManageRateActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_all_rate",items.get(position).getChildOrgn().get(childPosition).getTotalUtilization());
                    intent.putExtra("extra_list", items.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
                    // startActivity on the context, with no result expected, so this screen
                    // returns nothing to the caller.
                    context.startActivity(intent);
                }
            }
        });

        // The rate is shown only on leaf organs
        if (items.get(position).getChildOrgn() == null || items.get(position).getChildOrgn().size() == 0) {
            // Setting styles on every bind keeps recycled rows from keeping styles or visibility
            // from the row they last showed.
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
            holder.numView.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
            holder.numView.setVisibility(View.GONE);
        }

        // Stored alongside a listener that captures the same position, so the handler reads back
        // this row's index.
        holder.layout.setTag(position);
        // Toggles expansion and opens the station rate list when this organ has devices
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expansion flag flips whether or not a screen is opened, and the redraw shows
                // or hides the nested list to match.
                items.get(position).setShow(!items.get(position).isShow());
                notifyDataSetChanged();
                final int position = (int) holder.layout.getTag();
                LogUtil.d("----position "+position);
                // Only a non-empty device list starts the rate screen. For other organizations the
                // tap just expands or collapses the row.
                if(items.get(position).getDeviceInfos()!=null&&items.get(position).getDeviceInfos().size()>0){
                    Intent intent = new Intent(context, StationManageRateActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_list", items.get(position).getDeviceInfos());
                    intent.putExtra("extra_all_rate",items.get(position).getTotalUtilization());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    // Indents the name by tree depth using ideographic spaces
    private String buildIndent(int indent) {
        // Builds depth minus one indent units: a depth argument of 2 gives two units, and zero or
        // negative gives an empty string.
        String indentStr = "";
        for (int index = 0; index < indent; index++) {
            indentStr += indentUnit();
        }
        return indentStr;
    }

    private String indentUnit() {
        return "　";
    }

    /**
     * Cached in each row's tag so getView can refill recycled rows without looking up their views
     * again.
     */
    class OrgnProcessRateAdapterHolder {
        private TextView nameView;
        private TextView numView;
        private ImageView arrowView;
        MyListView listView;
        LinearLayout layout;
    }
}
