/*
 * Renders one level of an organisation tree of DevException entries, each row showing an indented
 * name and a device count, with the row's children in a nested list when the row is expanded. Each
 * nested list gets a new DevExceptionManageAdapter, which in turn nests this class, so the two
 * adapters alternate level by level down the tree. Tapping a row's header flips its isShow flag,
 * redraws, and opens DevExceptionListActivity with that row's devices if it has any. Tapping an
 * entry in a nested list opens the same screen for that child's devices.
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
import com.tg.transparent.repairing.activity.DevExceptionListActivity;
import com.tg.transparent.repairing.entity.DevException;
import com.tg.transparent.repairing.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DevEeceptionChildAdapter extends BaseAdapter {
    List<DevException> exceptions;
    Context context;

    /**
     * Starts with an empty list so getCount is zero until setLs is called.
     */
    public DevEeceptionChildAdapter(Context context) {
        this(context, new ArrayList<DevException>());
    }

    public DevEeceptionChildAdapter(Context context, List<DevException> exceptions) {
        super();
        this.exceptions = exceptions;
        this.context = context;
    }

    public List<DevException> getLs() {
        return this.exceptions;
    }

    /**
     * Keeps the given list itself; the expanded state lives in each entry's isShow flag, so it
     * survives redraws and is shared by anything holding the same entries.
     */
    public void setLs(List<DevException> exceptions) {
        this.exceptions = exceptions;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.exceptions.size();
    }

    @Override
    public Object getItem(int position) {
        return this.exceptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not an identifier taken from the entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DevEeceptionChildViewHolder holder = null;
        // Inflates a row only when none is offered for reuse; the holder in the tag carries the
        // four looked-up views.
        if (convertView == null) {
            holder = new DevEeceptionChildViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_orgn_manage, null);
            holder.layoutNameNum = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            holder.listStore = (MyListView) convertView.findViewById(R.id.lv_orgn_store);
            holder.tvOrgnName = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            holder.tvOrgnNum = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            convertView.setTag(holder);
        } else {
            holder = (DevEeceptionChildViewHolder) convertView.getTag();
        }
        // Indents by one unit per level above 1: level 3 gets two units, level 1 none, and level 0
        // passes -1, for which buildIndent returns an empty string.
        holder.tvOrgnName.setText(buildIndent(this.exceptions.get(position).getLevel() -1) + this.exceptions.get(position).getOrgnName());
        // Appending "" turns the numeric device count into text.
        holder.tvOrgnNum.setText(this.exceptions.get(position).getDevCount() + "");
        if (this.exceptions.get(position).getChildOrgn() != null && this.exceptions.get(position).getChildOrgn().size() > 0) {
            if (this.exceptions.get(position).getChildOrgn().size() > 0) {
                // A fresh adapter is created on every bind, so each nested list owns its own; the
                // field only ends up holding the most recently created one.
                nestedAdapter = new DevExceptionManageAdapter(this.context);
                nestedAdapter.setLs(this.exceptions.get(position).getChildOrgn());
                holder.listStore.setVisibility(View.VISIBLE);
                holder.listStore.setAdapter(nestedAdapter);
            } else {
                holder.listStore.setVisibility(View.GONE);
            }
        } else {
            holder.listStore.setVisibility(View.GONE);
        }
        // This check overrides the visibility set just above, so a child list appears only when
        // its row is expanded. A null child list is treated as having no children.
        if (this.exceptions.get(position).isShow() && this.exceptions.get(position).getChildOrgn() != null && this.exceptions.get(position).getChildOrgn().size() > 0) {
            holder.listStore.setVisibility(View.VISIBLE);
        } else {
            holder.listStore.setVisibility(View.GONE);
        }

        final DevEeceptionChildViewHolder finalHolder = holder;
        // Re-registered on every bind so the listener captures the position currently bound to
        // this row.
        holder.listStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                LogUtil.d("----------------onItemClick " + childPosition);
                // childPosition indexes the child list of this row. A null device list opens nothing.
                if (exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos() != null && exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, DevExceptionListActivity.class);
                    intent.putExtra("dev_exception", exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
                    context.startActivity(intent);
                }

            }
        });

        // Leaf rows, with null or empty children, get a blue_bg2 background and gray_3 text; rows
        // with children get blue_bg1 and white text.
        if (this.exceptions.get(position).getChildOrgn() == null || this.exceptions.get(position).getChildOrgn().size() == 0) {
            holder.layoutNameNum.setBackgroundColor(context.getResources().getColor(R.color.blue_bg2));
            holder.tvOrgnName.setTextColor(context.getResources().getColor(R.color.gray_3));
            holder.tvOrgnNum.setTextColor(context.getResources().getColor(R.color.gray_3));
        } else {
            holder.layoutNameNum.setBackgroundColor(context.getResources().getColor(R.color.blue_bg1));
            holder.tvOrgnName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvOrgnNum.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The tag is rewritten on every bind so a recycled header carries its current position,
        // which onClick reads back.
        holder.layoutNameNum.setTag(position);
        holder.layoutNameNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipping the flag and redrawing makes the visibility check above show or hide
                // this row's nested list; the device screen then opens in the same tap when the
                // row has devices.
                exceptions.get(position).setShow(!exceptions.get(position).isShow());
                notifyDataSetChanged();
                // Reads the position saved in the tag; for this bind it equals position.
                int position_key = (int) finalHolder.layoutNameNum.getTag();
                LogUtil.d("----position " + position_key);
                if (exceptions.get(position_key).getDeviceInfos() != null && exceptions.get(position_key).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, DevExceptionListActivity.class);
                    intent.putExtra("dev_exception", exceptions.get(position_key).getDeviceInfos());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds only the most recently created nested adapter; each nested list keeps a reference to
     * its own.
     */
    DevExceptionManageAdapter nestedAdapter;

    /**
     * Caches the header layout, the two TextViews and the nested list for reuse.
     */
    class DevEeceptionChildViewHolder {
        LinearLayout layoutNameNum;
        private TextView tvOrgnName;
        private TextView tvOrgnNum;
        MyListView listStore;
    }

    /**
     * 构建指定数量的缩进字符
     */
    private String buildIndent(int level) {
        // Appends one unit per loop pass: level 2 yields two units, and any level of 0 or less
        // skips the loop and returns "".
        String ret = "";
        for (int i = 0; i < level; i++) {
            ret += indentUnit();
        }
        return ret;
    }

    /**
     * 缩进单元
     */
    private String indentUnit() {
        return "　";
    }
}
