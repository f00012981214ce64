/*
 * Renders a list of organisations as rows whose name is indented by depth. Each row can expand a
 * nested list of child organisations drawn by OrgnProcessRateAdapter. getView binds a recycled row
 * through a view holder, then sets the nested list's visibility and the arrow icon from the row's
 * isShow flag and whether it has children. Tapping the name area flips isShow on the shared
 * OrgnProcessInfo and calls notifyDataSetChanged, so the next bind redraws the row expanded or
 * collapsed. Both the name tap and a tap on a nested item open StationManageRateActivity, but only
 * when the tapped organisation carries device infos.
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

/**
 * 利用率 单位折叠列表
 */
public class OrgnProcessRateChildAdapter extends BaseAdapter {
    /**
     * Rows come straight from this list, which the adapter holds by reference; setLs swaps it, and
     * the click handler writes isShow back into its items.
     */
    List<OrgnProcessInfo> list;
    Context context;

    public OrgnProcessRateChildAdapter(Context context) {
        this(context, new ArrayList<OrgnProcessInfo>());
    }

    public OrgnProcessRateChildAdapter(Context context, List<OrgnProcessInfo> list) {
        this.list = list;
        this.context = context;

    }

    public List<OrgnProcessInfo> getLs() {
        return this.list;
    }

    /**
     * Replacing the list and calling notifyDataSetChanged makes the host re-query getCount and
     * rebind every visible row.
     */
    public void setLs(List<OrgnProcessInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on every bind of a row with children, so it refers only to the nested adapter
     * created last.
     */
    OrgnProcessRateAdapter childAdapter;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrgnProcessRateViewHolder orgnProcessRateViewHolder;

        // Views are inflated and looked up once per new row; later binds reuse the holder stored
        // in the tag.
        if (convertView == null) {
            orgnProcessRateViewHolder = new OrgnProcessRateViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage_rate, null);
            orgnProcessRateViewHolder.nameContainer = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            orgnProcessRateViewHolder.storeList = (MyListView) convertView.findViewById(R.id.lv_orgn_store);

            orgnProcessRateViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            orgnProcessRateViewHolder.numView = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            orgnProcessRateViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(orgnProcessRateViewHolder);
        } else {
            orgnProcessRateViewHolder = (OrgnProcessRateViewHolder) convertView.getTag();
        }

        // The name is prefixed with floor minus one indent units, so floor 1 has no indent and
        // floor 3 gets two; a floor of 0 or below gives a count under 1, and buildIndent then adds
        // nothing.
        orgnProcessRateViewHolder.nameView.setText(buildIndent(list.get(position).getFloor() - 1) + list.get(position).getOrgnName());
        orgnProcessRateViewHolder.numView.setText(list.get(position).getTotalUtilization());

        if (list.get(position).getChildOrgn() != null && list.get(position).getChildOrgn().size() > 0) {
            if (list.get(position).getChildOrgn().size() > 0) {
                // A fresh nested adapter is built on each bind, because a recycled row may have
                // shown another organisation's children.
                childAdapter = new OrgnProcessRateAdapter(context);
                childAdapter.setLs(list.get(position).getChildOrgn());
                orgnProcessRateViewHolder.storeList.setVisibility(View.VISIBLE);
                orgnProcessRateViewHolder.storeList.setAdapter(childAdapter);
            } else {
                orgnProcessRateViewHolder.storeList.setVisibility(View.GONE);
            }
        } else {
            orgnProcessRateViewHolder.storeList.setVisibility(View.GONE);
        }

        // This second pass decides the final visibility from the isShow flag and overrides what
        // the block above set. A row whose children are null is treated as having no children.
        if (list.get(position).isShow() && list.get(position).getChildOrgn() != null && list.get(position).getChildOrgn().size() > 0) {
            orgnProcessRateViewHolder.storeList.setVisibility(View.VISIBLE);
            orgnProcessRateViewHolder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            orgnProcessRateViewHolder.storeList.setVisibility(View.GONE);
            orgnProcessRateViewHolder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        // The listener is set again on every bind so it captures this row's position; a recycled
        // view would otherwise send nested clicks to the organisation it showed before. The nested
        // index i selects the child organisation, and the activity starts only when that child has
        // at least one device info.
        orgnProcessRateViewHolder.storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                LogUtil.d("----------------onItemClick " + i);
                if (list.get(position).getChildOrgn().get(i).getDeviceInfos() != null && list.get(position).getChildOrgn().get(i).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, StationManageRateActivity.class);
                    intent.putExtra("extra_click", true);
                    intent.putExtra("extra_all_rate",
                            list.get(position).getChildOrgn().get(i).getTotalUtilization());
                    intent.putExtra("extra_list",
                            list.get(position).getChildOrgn().get(i).getDeviceInfos());
                    context.startActivity(intent);
                }
            }
        });

        // Leaf rows show their utilization figure, and rows with children hide it with GONE.
        // Colours are set on both paths so a recycled row never keeps another row's styling.
        if (list.get(position).getChildOrgn() == null || list.get(position).getChildOrgn().size() == 0) {
            orgnProcessRateViewHolder.nameContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
            orgnProcessRateViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            orgnProcessRateViewHolder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
            orgnProcessRateViewHolder.numView.setVisibility(View.VISIBLE);
        } else {
            orgnProcessRateViewHolder.nameContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
            orgnProcessRateViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            orgnProcessRateViewHolder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
            orgnProcessRateViewHolder.numView.setVisibility(View.GONE);
        }

        orgnProcessRateViewHolder.nameContainer.setTag(position);//会更新 click的position
        final OrgnProcessRateViewHolder finalOrgnProcessRateViewHolder = orgnProcessRateViewHolder;
        // isShow is flipped and the change announced first, then the tapped row's index is read
        // back from the tag; the toggle alone is what expands or collapses the nested list on the
        // next bind.
        orgnProcessRateViewHolder.nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.get(position).setShow(!list.get(position).isShow());
                OrgnProcessRateChildAdapter.this.notifyDataSetChanged();

                int childPosition = (int) finalOrgnProcessRateViewHolder.nameContainer.getTag();
                LogUtil.d("----position " + childPosition);

                // Launches the detail screen with the row's device infos under "extra_list", its
                // total utilization under "extra_all_rate" and "extra_click" set to true; a row
                // with null or empty device infos only toggles.
                if (list.get(childPosition).getDeviceInfos() != null && list.get(childPosition).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, StationManageRateActivity.class);
                    intent.putExtra("extra_click", true);
                    intent.putExtra("extra_list", list.get(childPosition).getDeviceInfos());
                    intent.putExtra("extra_all_rate", list.get(childPosition).getTotalUtilization());
                    context.startActivity(intent);
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the row's views so getView can skip findViewById on recycled rows.
     */
    class OrgnProcessRateViewHolder {
        LinearLayout nameContainer;
        MyListView storeList;
        private ImageView arrowView;

        private TextView nameView;
        private TextView numView;
    }

    /**
     * Builds the prefix by repeated concatenation; for n = 2 the result is two indent units, and
     * any n of 0 or less returns the empty string.
     */
    private String buildIndent(int n) {
        String indent = "";
        for (int i = 0; i < n; i++) indent += indentUnit();
        return indent;
    }

    /**
     * One indent unit is the ideographic space U+3000, a full-width space that takes the width of
     * one CJK character.
     */
    private String indentUnit() {
        return "\u3000";
    }
}
