/*
 * Renders order-board organization rows, each with an indented name and an arrow, expanding into a
 * nested list of sub-organizations when the row's isShow flag is set. Children are shown through
 * OrgnOrderBoardChildAdapter, which receives the begin and end times held here. Tapping a row
 * toggles isShow and rebinds. Tapping a row or child whose orgnType is 0 also opens
 * OrderBoardDetailActivity with its id, its name and both time strings.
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

public class OrgnOrderBoardAdapter extends BaseAdapter {
    List<OrgnInfo> orgns;
    Context context;
    /**
     * Replaced on each bind of a row with children, so it points only at the latest one.
     */
    OrgnOrderBoardChildAdapter childAdapter;
    /**
     * Both times start empty and are passed unchanged to nested adapters and detail intents;
     * nothing here checks their format.
     */
    private String beginTime = "";
    private String endTime = "";

    public OrgnOrderBoardAdapter(Context context) {
        this(context, new ArrayList<OrgnInfo>());
    }

    public OrgnOrderBoardAdapter(Context context, List<OrgnInfo> orgns) {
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
     * Does not rebind: nested adapters already built keep the old value until their row is bound
     * again, while click handlers here read the field at click time.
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
     * Recycled rows reuse their holder, so visibility, arrow image, colors and both listeners are
     * reassigned on every bind.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final OrderBoardViewHolder holder;
        if (view == null) {
            holder = new OrderBoardViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_orgn_order_board, null);
            holder.layout = view.findViewById(R.id.ll_orgn_name_num);
            holder.listView = view.findViewById(R.id.lv_orgn_store);
            holder.nameView = view.findViewById(R.id.tv_orgn_name);
            holder.numView = view.findViewById(R.id.tv_orgn_num);
            holder.arrowView = view.findViewById(R.id.iv_arrow);
            view.setTag(holder);
        } else {
            holder = (OrderBoardViewHolder) view.getTag();
        }
        // A level-2 organization gets one full-width space before its name; level 1 or lower gets
        // none.
        holder.nameView.setText(indent(orgns.get(position).getLevel() - 1) + orgns.get(position).getOrgnName());

        if ((orgns.get(position).getChildOrgn() != null) && (orgns.get(position).getChildOrgn().size() > 0)) {

            if (orgns.get(position).getChildOrgn().size() > 0) {
                // Times are set before setAdapter, so the child adapter's rows see them on their
                // first bind.
                childAdapter = new OrgnOrderBoardChildAdapter(context);
                childAdapter.setBeginTime(beginTime);
                childAdapter.setEndTime(endTime);
                childAdapter.setLs(orgns.get(position).getChildOrgn());
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(childAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }


        // This decides the final visibility and the arrow icon. A null child list counts as
        // empty.
        if (orgns.get(position).isShow() && orgns.get(position).getChildOrgn() != null
                && orgns.get(position).getChildOrgn().size() > 0) {
            // The blue down arrow marks an open row and the right-pointing one a closed row; both
            // are rewritten on each bind so recycled rows don't keep a stale icon.
            holder.listView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        // pos indexes this row's child list; only a child with orgnType 0 opens the detail screen,
        // sending its id twice, as "factoryId" and as "extra_orgn". Other types ignore the tap.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                LogUtil.d("----------------onItemClick111 " + pos);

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

        // Every row here gets the same white background and black name.
        holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

        // Read back by the click handler below.
        holder.layout.setTag(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling runs before the type check, so tapping a type-0 row with children both
                // expands it and opens the detail screen.
                orgns.get(position).setShow(!orgns.get(position).isShow());
                notifyDataSetChanged();

                int position = (Integer) holder.layout.getTag();
                LogUtil.d("----position " + position);

                // Uses the row's own orgnType, so a row and its children are handled by the same
                // rule.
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
     * Lives in the row view's tag so recycled rows avoid repeated lookups.
     */
    class OrderBoardViewHolder {
        LinearLayout layout;
        private TextView nameView;
        private TextView numView;
        MyListView listView;
        private ImageView arrowView;

    }

    // one full-width space per nesting level
    private String indent(int n) {
        // For zero or negative n the loop is skipped and the prefix is empty.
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
