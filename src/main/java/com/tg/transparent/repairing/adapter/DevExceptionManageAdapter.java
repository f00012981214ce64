/*
 * Renders one level of an organisation tree of DevException entries as rows with an indented name,
 * a device count and a nested list of children. Children are handed to a new
 * DevEeceptionChildAdapter per row, which nests this class again, so the tree is drawn by the two
 * adapters alternating. The list of children is visible only while the entry's isShow flag is
 * true. A header tap toggles the flag, redraws, and opens DevExceptionListActivity for the entry's
 * devices; a tap inside the nested list opens it for the tapped child's devices, either time only
 * when that device list is non-empty.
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

public class DevExceptionManageAdapter extends BaseAdapter {

    List<DevException> exceptions;
    Context context;

    /**
     * An empty initial list keeps getCount at zero until setLs supplies entries.
     */
    public DevExceptionManageAdapter(Context context) {
        this(context, new ArrayList<DevException>());
    }

    public DevExceptionManageAdapter(Context context, List<DevException> exceptions) {
        super();
        this.exceptions = exceptions;
        this.context = context;
    }

    public List<DevException> getLs() {
        return this.exceptions;
    }

    /**
     * Stores the caller's list object and redraws; expansion state lives in the entries, not in
     * the adapter.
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
        // The id is the row position, so it does not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        DevExceptionManageViewHolder holder = null;
        // New rows are inflated only when there is no recycled view; reused rows get their views
        // back from the holder in the tag.
        if (convertView == null) {
            holder = new DevExceptionManageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage, null);
            holder.layoutNameNum = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            holder.listStore = (MyListView) convertView.findViewById(R.id.lv_orgn_store);
            holder.tvOrgnName = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            holder.tvOrgnNum = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            convertView.setTag(holder);
        } else {
            holder = (DevExceptionManageViewHolder) convertView.getTag();
        }

        // A level-1 entry is unindented and a level-4 entry gets three units; level 0 or below
        // gives an empty prefix because the loop in buildIndent never runs.
        holder.tvOrgnName.setText(buildIndent(this.exceptions.get(position).getLevel() -1) + this.exceptions.get(position).getOrgnName());
        holder.tvOrgnNum.setText(this.exceptions.get(position).getDevCount() + "");

        if (this.exceptions.get(position).getChildOrgn() != null && this.exceptions.get(position).getChildOrgn().size() > 0) {
            if (this.exceptions.get(position).getChildOrgn().size() > 0) {
                // Each bind creates a separate child adapter and gives it this entry's children;
                // the field is overwritten every time.
                nestedAdapter = new DevEeceptionChildAdapter(context);
                nestedAdapter.setLs(this.exceptions.get(position).getChildOrgn());
                holder.listStore.setVisibility(View.VISIBLE);
                holder.listStore.setAdapter(nestedAdapter);
            } else {
                holder.listStore.setVisibility(View.GONE);
            }
        } else {
            holder.listStore.setVisibility(View.GONE);
        }

        // This overrides the earlier visibility, so children show only when isShow is true. A null
        // getChildOrgn hides them.
        if (this.exceptions.get(position).isShow() && this.exceptions.get(position).getChildOrgn() != null && this.exceptions.get(position).getChildOrgn().size() > 0) {
            holder.listStore.setVisibility(View.VISIBLE);
        } else {
            holder.listStore.setVisibility(View.GONE);
        }

        final DevExceptionManageViewHolder finalHolder = holder;
        // Set on every bind so a reused row's nested list reports clicks against the position now
        // bound.
        holder.listStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                LogUtil.d("----------------onItemClick111 " + childPosition);
                // childPosition is an index into the child list of the tapped row, not into this
                // adapter's list.
                if (exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos() != null && exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size() > 0) {
                    Intent intent = new Intent(context, DevExceptionListActivity.class);
                    intent.putExtra("dev_exception", exceptions.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
                    context.startActivity(intent);
                }
            }
        });

        // Colours tell leaves from branches: null or empty children give blue_bg2 with gray_3
        // text, otherwise blue_bg1 with white text.
        if (this.exceptions.get(position).getChildOrgn() == null || this.exceptions.get(position).getChildOrgn().size() == 0) {
            holder.layoutNameNum.setBackgroundColor(context.getResources().getColor(R.color.blue_bg2));
            holder.tvOrgnName.setTextColor(context.getResources().getColor(R.color.gray_3));
            holder.tvOrgnNum.setTextColor(context.getResources().getColor(R.color.gray_3));
        } else {
            holder.layoutNameNum.setBackgroundColor(context.getResources().getColor(R.color.blue_bg1));
            holder.tvOrgnName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvOrgnNum.setTextColor(context.getResources().getColor(R.color.white));
        }

        // Writing the position on every bind keeps a recycled header's tag in step with the row it
        // now shows.
        holder.layoutNameNum.setTag(position);
        holder.layoutNameNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle and redraw make the visibility check above expand or collapse the
                // children; in the same tap the device screen opens when this entry has devices.
                exceptions.get(position).setShow(!exceptions.get(position).isShow());
                notifyDataSetChanged();
                // The tag holds the position set at bind time, so this equals position.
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
     * Only the most recent nested adapter is kept here; each nested list holds its own.
     */
    DevEeceptionChildAdapter nestedAdapter;

    /**
     * Caches the header layout, nested list and two TextViews of a row.
     */
    class DevExceptionManageViewHolder {
        LinearLayout layoutNameNum;
        MyListView listStore;
        private TextView tvOrgnName;
        private TextView tvOrgnNum;
    }

    /**
     * 构建指定数量的缩进字符
     */
    private String buildIndent(int level) {
        // Concatenates one unit per pass: level 3 gives three units, and zero or negative input
        // returns "".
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
