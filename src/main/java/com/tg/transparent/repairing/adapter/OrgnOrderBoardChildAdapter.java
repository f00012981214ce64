/*
 * Renders the second level of the order-board tree with the same row layout as
 * OrgnOrderBoardAdapter, adding each row's device count. A row's own children are shown by a new
 * OrgnOrderBoardAdapter, so the two adapter classes nest in turn. The tree can go as deep as the
 * OrgnInfo data does. Expansion, the arrow icon and navigation to OrderBoardDetailActivity work as
 * in the outer adapter, and the begin and end times are passed down every level.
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
import com.tg.transparent.repairing.activity.OrderBoardDetailActivity;
import com.tg.transparent.repairing.entity.OrgnInfo;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgnOrderBoardChildAdapter extends BaseAdapter {
    List<OrgnInfo> orgns;
    Context context;
    /**
     * Holds the nested adapter for this row's children and is replaced on each bind of a row that
     * has any.
     */
    OrgnOrderBoardAdapter parentAdapter;
    /**
     * Empty until set; forwarded to nested adapters and copied into detail intents.
     */
    private String beginTime = "";
    private String endTime = "";

    public OrgnOrderBoardChildAdapter(Context context) {
        this(context, new ArrayList<OrgnInfo>());
    }

    public OrgnOrderBoardChildAdapter(Context context, List<OrgnInfo> orgns) {
        this.orgns = orgns;
        this.context = context;
    }

    public List<OrgnInfo> getLs() {
        return orgns;
    }

    public void setLs(List<OrgnInfo> orgns) {
        this.orgns = orgns;
        notifyDataSetChanged();
    }

    /**
     * No rebind happens here; a nested adapter already built keeps the earlier value until its row
     * is bound again.
     */
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public int getCount() {
        return orgns.size();
    }

    @Override
    public Object getItem(int i) {
        return orgns.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows are recycled through the holder, so text, visibility, arrow, colors and listeners are
     * all reassigned on every bind.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ChildOrderBoardViewHolder holder;
        if (view == null) {
            holder = new ChildOrderBoardViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_orgn_order_board, null);
            holder.layout = view.findViewById(R.id.ll_orgn_name_num);
            holder.listView = view.findViewById(R.id.lv_orgn_store);
            holder.nameView = view.findViewById(R.id.tv_orgn_name);
            holder.numView = view.findViewById(R.id.tv_orgn_num);
            holder.arrowView = view.findViewById(R.id.iv_arrow);
            view.setTag(holder);
        } else {
            holder = (ChildOrderBoardViewHolder) view.getTag();
        }
        // Indentation follows the data's level, not how deep the list is nested: a level-3 row
        // gets two full-width spaces in whichever list shows it.
        holder.nameView.setText(indent(orgns.get(position).getLevel() - 1) + orgns.get(position).getOrgnName());
        // Appending the empty string turns the numeric count into text for setText.
        holder.numView.setText(orgns.get(position).getDevCount() + "");

        if ((orgns.get(position).getChildOrgn() != null) && (orgns.get(position).getChildOrgn().size() > 0)) {

            if (orgns.get(position).getChildOrgn().size() > 0) {
                parentAdapter = new OrgnOrderBoardAdapter(context);
                // setLs runs before the times are set, but the new adapter is not attached until
                // setAdapter below. Its rows are therefore bound only after both times are in
                // place.
                parentAdapter.setLs(orgns.get(position).getChildOrgn());

                parentAdapter.setBeginTime(beginTime);
                parentAdapter.setEndTime(endTime);

                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(parentAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }


        // This decides the final visibility and arrow icon. Rows whose getChildOrgn returns
        // null stay collapsed.
        if (orgns.get(position).isShow() && orgns.get(position).getChildOrgn() != null
                && orgns.get(position).getChildOrgn().size() > 0) {
            // Expanded rows show the blue down arrow; collapsed or childless rows show the right
            // arrow, and both branches reset the icon for recycled views.
            holder.listView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        // pos indexes this row's child list; only a child whose orgnType is 0 navigates, with its
        // id as both "factoryId" and "extra_orgn".
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                LogUtil.d("----------------onItemClick " + pos);

                if(orgns.get(position).getChildOrgn().get(pos).getOrgnType()==0){
                    Intent intent = new Intent(context, OrderBoardDetailActivity.class);

                    intent.putExtra("factoryId", orgns.get(position).getChildOrgn().get(pos).getId());
                    intent.putExtra("name", orgns.get(position).getChildOrgn().get(pos).getOrgnName());

                    intent.putExtra("extra_orgn", orgns.get(position).getChildOrgn().get(pos).getId());
                    intent.putExtra("extra_time_begin", beginTime);
                    intent.putExtra("extra_time_end", endTime);

                    context.startActivity(intent);
                }

            }
        });

        // Background and name color are fixed and reapplied on each bind.
        holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

        // Lets the click handler read back the position this layout was bound to.
        holder.layout.setTag(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip and rebind come before navigation, so a type-0 row with children opens
                // and launches the detail screen on one tap.
                orgns.get(position).setShow(!orgns.get(position).isShow());
                notifyDataSetChanged();

                int position = (Integer) holder.layout.getTag();
                LogUtil.d("----position " + position);

                if(orgns.get(position).getOrgnType()==0){
                    Intent intent = new Intent(context, OrderBoardDetailActivity.class);

                    intent.putExtra("factoryId", orgns.get(position).getId());
                    intent.putExtra("name", orgns.get(position).getOrgnName());

                    intent.putExtra("extra_orgn", orgns.get(position).getId());
                    intent.putExtra("extra_time_begin", beginTime);
                    intent.putExtra("extra_time_end", endTime);

                    context.startActivity(intent);
                }


            }
        });


        return view;
    }


    /**
     * Cached in the row view's tag so recycled rows skip the findViewById calls.
     */
    class ChildOrderBoardViewHolder {
        LinearLayout layout;
        private TextView nameView;
        private TextView numView;
        MyListView listView;
        private ImageView arrowView;

    }


    // one full-width space per nesting level
    private String indent(int n) {
        // With n zero or negative, as for level 1, the loop is skipped and the prefix is empty.
        String string = "";
        for (int i = 0; i < n; i++) {
            string += indentUnit();
        }
        return string;
    }

    /**
     * Returns the single full-width unit that indent repeats.
     */
    private String indentUnit() {
        return "　";
    }

}
