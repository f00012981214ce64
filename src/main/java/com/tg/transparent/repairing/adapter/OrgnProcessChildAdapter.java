/*
 * Draws one level of an organization tree inside a parent row's embedded list, with the same row
 * layout, indent, device count and arrow as the top level. For rows with children of their own it
 * embeds an OrgnProcessAdapter, so this class and that adapter take turns as the tree gets deeper.
 * Expansion is kept in each OrgnProcessInfo's show flag: a tap flips it and redraws. Rows or
 * embedded children with a non-empty device list open StationManageActivity for a result with
 * their devices and an organization id.
 */
package com.tg.transparent.repairing.adapter;

import android.app.Activity;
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
import com.tg.transparent.repairing.activity.OrgnProcessActivity;
import com.tg.transparent.repairing.activity.StationManageActivity;
import com.tg.transparent.repairing.entity.OrgnProcessInfo;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgnProcessChildAdapter extends BaseAdapter {

    Context context;
    /**
     * Replaced on each bind of a row with children, so it holds only the adapter built for the
     * most recently bound such row.
     */
    OrgnProcessAdapter parentAdapter;

    /**
     * Begins empty, so nothing is drawn until setLs is called.
     */
    public OrgnProcessChildAdapter(Context context) {
        this(context, new ArrayList<OrgnProcessInfo>());
    }

    /**
     * Shared with the caller. In the parent adapter this is the parent organization's own child
     * list, so toggling expansion here changes the same objects the parent holds.
     */
    List<OrgnProcessInfo> items;

    public List<OrgnProcessInfo> getLs() {
        return items;
    }

    /**
     * Redraws after the swap. A null list would make the next getCount throw.
     */
    public void setLs(List<OrgnProcessInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public OrgnProcessChildAdapter(Context context, List<OrgnProcessInfo> items) {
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
        // Positions double as ids, so they are not stable across setLs calls.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrgnProcessChildAdapterHolder holder;
        // The holder is created and stored on first inflation only. On reuse the cached holder's
        // views are updated, and every displayed value is set again below.
        if (convertView == null) {
            holder = new OrgnProcessChildAdapterHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_orgn_store);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (OrgnProcessChildAdapterHolder) convertView.getTag();
        }
        // Depth-based indent: floor 2 gives one unit and floor 4 gives three. A floor of 1 or less
        // gives no indent.
        String indent = buildIndent(items.get(position).getFloor() - 1);
        holder.nameView.setText(indent + items.get(position).getOrgnName());
        // The count is made into text first, since an int argument to setText names a resource id.
        holder.numView.setText("" + items.get(position).getDevCount());
        if (items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            if (items.get(position).getChildOrgn().size() > 0) {
                // A new OrgnProcessAdapter is created for the grandchildren on every such bind. It
                // nests this class again, so any depth can be shown.
                parentAdapter = new OrgnProcessAdapter(context);
                parentAdapter.setLs(items.get(position).getChildOrgn());
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(parentAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }

        // This decides the final visibility and the arrow icon; like the check above, it treats a
        // null child list as empty.
        if (items.get(position).isShow() && items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        // childPosition indexes into this organ's children, while the organ id sent is that of the
        // row organ.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                LogUtil.d("----------------onItemClick "+childPosition);
                // A null device list on the child opens nothing.
                if(items.get(position).getChildOrgn().get(childPosition).getDeviceInfos()!=null&&items.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size()>0){
                    // extra_click is always true, and extra_list holds the tapped grandchild's
                    // devices.
                    Intent intent = new Intent(context, StationManageActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_list", items.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
                    intent.putExtra("extra_organ_id", items.get(position).getOrganId());
                    ((Activity) context).startActivityForResult(intent, OrgnProcessActivity.REQUESTCODE);
                }
            }
        });

        // Styling is applied on every bind so recycled rows do not keep whatever colors they
        // showed before.
        if (items.get(position).getChildOrgn() == null || items.get(position).getChildOrgn().size() == 0) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
        }

        // The same position is stored here and captured by the new listener, so the handler reads
        // back this row's index.
        holder.layout.setTag(position);
        // Toggles expansion and opens the station list when this organ has devices
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The show flag flips before anything else, and the redraw then picks the arrow
                // and nested visibility from it. This happens even when no screen is opened.
                items.get(position).setShow(!items.get(position).isShow());
                notifyDataSetChanged();
                final int position = (int) holder.layout.getTag();
                LogUtil.d("----position "+position);
                // An organization with no devices, or a null device list, only expands or
                // collapses and starts no screen.
                if(items.get(position).getDeviceInfos()!=null&&items.get(position).getDeviceInfos().size()>0){
                    Intent intent = new Intent(context, StationManageActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_list", items.get(position).getDeviceInfos());
                    intent.putExtra("extra_organ_id", items.get(position).getOrganId());
                    ((Activity) context).startActivityForResult(intent, OrgnProcessActivity.REQUESTCODE);
                }
            }
        });
        return convertView;
    }

    // Indents the name by tree depth using ideographic spaces
    private String buildIndent(int indent) {
        // The loop runs once per level below the top, adding one indent unit each time. Zero or
        // negative depth returns the empty string.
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
     * Keeps a row's child views so getView can refill a recycled row without looking them up
     * again.
     */
    class OrgnProcessChildAdapterHolder {
        private TextView nameView;
        private TextView numView;
        private ImageView arrowView;
        MyListView listView;
        LinearLayout layout;
    }
}
