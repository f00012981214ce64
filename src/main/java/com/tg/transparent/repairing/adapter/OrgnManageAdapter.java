/*
 * Renders a list of organization rows, each showing an indented name and a device count, with its
 * sub-organizations in an embedded list that opens when the row is tapped. getView binds one
 * OrgnInfo to a possibly recycled row and builds a fresh OrgnChildAdapter for any children. The
 * row's isShow flag then decides whether that nested list is visible. Tapping a row flips isShow
 * and rebinds through notifyDataSetChanged. A row or child that carries devices also opens
 * VideoManageActivity with them.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.VideoManageActivity;
import com.tg.transparent.repairing.entity.OrgnInfo;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgnManageAdapter extends BaseAdapter {
    /**
     * Kept as the caller passed it; getLs hands back the same list, so edits made through it
     * appear only after notifyDataSetChanged or setLs.
     */
    List<OrgnInfo> orgns;
    Context context;
    /**
     * Replaced by a new adapter on every bind of a row that has children, so it only ever refers
     * to the most recently bound row's children.
     */
    OrgnChildAdapter childAdapter;

    public OrgnManageAdapter(Context context) {
        this(context, new ArrayList<OrgnInfo>());
    }

    public OrgnManageAdapter(Context context, List<OrgnInfo> orgns) {
        this.orgns = orgns;
        this.context = context;
    }

    public List<OrgnInfo> getLs() {
        return orgns;
    }

    /**
     * Swaps the whole list and asks attached views to rebind; a null list would make getCount
     * throw when the list view next asks for its size.
     */
    public void setLs(List<OrgnInfo> orgns) {
        this.orgns = orgns;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orgns.size();
    }

    @Override
    public Object getItem(int i) {
        return orgns.get(i);
    }

    /**
     * Ids are plain positions, so they do not identify an organization once setLs changes the
     * list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are recycled, so every view property and listener is set again on each bind; skipping
     * any of these assignments would leave values from whatever row last used this view.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ManageViewHolder holder;
        if (view == null) {
            holder = new ManageViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage, null);
            holder.layout = view.findViewById(R.id.ll_orgn_name_num);
            holder.listView = view.findViewById(R.id.lv_orgn_store);
            holder.nameView = view.findViewById(R.id.tv_orgn_name);
            holder.numView = view.findViewById(R.id.tv_orgn_num);
            view.setTag(holder);
        } else {
            holder = (ManageViewHolder) view.getTag();
        }
        // Indentation comes from the data's level: a level-3 organization gets two full-width
        // spaces before its name, and level 1 or below gets none.
        holder.nameView.setText(indent(orgns.get(position).getLevel() - 1) + orgns.get(position).getOrgnName());
        holder.numView.setText(orgns.get(position).getDevCount() + "");

        // A nested adapter is built only for a non-null, non-empty child list, and it is rebuilt
        // on every bind, including on scrolling.
        if ((orgns.get(position).getChildOrgn() != null) && (orgns.get(position).getChildOrgn().size() > 0)) {

            if (orgns.get(position).getChildOrgn().size() > 0) {
                childAdapter = new OrgnChildAdapter(context);
                childAdapter.setLs(orgns.get(position).getChildOrgn());
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(childAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }


        // This overrides the visibility set above, so children show only when isShow is true. A
        // null child list keeps the children hidden.
        if (orgns.get(position).isShow() && orgns.get(position).getChildOrgn() != null && orgns.get(position).getChildOrgn().size() > 0) {
            holder.listView.setVisibility(View.VISIBLE);
        } else {
            holder.listView.setVisibility(View.GONE);
        }

        // The listener captures this row's position, so pos indexes into this row's child list; a
        // child opens VideoManageActivity only if it has devices, and "name" carries this parent
        // row's name rather than the child's.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                LogUtil.d("----------------onItemClick111 " + pos);

                if(orgns.get(position).getChildOrgn().get(pos).getDeviceInfos() != null && orgns.get(position).getChildOrgn().get(pos).getDeviceInfos().size()>0){
                    Intent intent = new Intent(context, VideoManageActivity.class);
                    intent.putExtra("is_search", orgns.get(position).getChildOrgn().get(pos).getDeviceInfos());
                    intent.putExtra("name", orgns.get(position).getOrgnName());
                    context.startActivity(intent);
                }

            }
        });

        // Leaf rows keep the plain device count set earlier; rows with children overwrite it with
        // total count, a dash and device count, so 12 and 5 show as "12-5".
        if (orgns.get(position).getChildOrgn() == null || orgns.get(position).getChildOrgn().size() == 0) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setText(orgns.get(position).getOrganTotalCount() + "-" + orgns.get(position).getDevCount());
        }

        // Stores the bound position on the layout so the click handler can read it back.
        holder.layout.setTag(position);


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs first, so a row with both children and devices expands and also
                // opens the device screen on one tap.
                orgns.get(position).setShow(!orgns.get(position).isShow());
                notifyDataSetChanged();

                int position = (Integer) holder.layout.getTag();
                LogUtil.d("----position " + position);

                // Only the row's own device list decides whether to navigate; it is sent under
                // "is_search" with the row's name.
                if (orgns.get(position).getDeviceInfos() != null && orgns.get(position).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, VideoManageActivity.class);
                    intent.putExtra("is_search", orgns.get(position).getDeviceInfos());
                    intent.putExtra("name", orgns.get(position).getOrgnName());
                    context.startActivity(intent);
                }


            }
        });


        return view;
    }

    /**
     * Held in the row view's tag so recycled rows skip the findViewById lookups.
     */
    class ManageViewHolder {
        LinearLayout layout;
        private TextView nameView;
        private TextView numView;
        MyListView listView;

    }

    // one full-width space per nesting level
    private String indent(int n) {
        // Built by repeated concatenation; for zero or negative n the loop does not run and the
        // result is empty.
        String string = "";
        for (int i = 0; i < n; i++) {
            string += indentUnit();
        }
        return string;
    }

    private String indentUnit() {
        return "　";
    }

}
