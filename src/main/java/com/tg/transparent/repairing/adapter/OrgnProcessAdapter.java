/*
 * Shows an organization tree as list rows, each with the organization's name indented by depth,
 * its device count, an arrow and an embedded list of child organizations. Children are drawn by an
 * OrgnProcessChildAdapter, which in turn embeds this adapter for the next level down, so the two
 * classes alternate down the tree. Whether a row is expanded is stored on each OrgnProcessInfo
 * through isShow and setShow. Tapping a row flips that flag and redraws. Tapping a row or child
 * that has devices opens StationManageActivity for a result.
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

public class OrgnProcessAdapter extends BaseAdapter {

    Context context;
    /**
     * Rebuilt each time getView binds a row with children, so it refers to the adapter of the last
     * row bound, not to any particular row.
     */
    OrgnProcessChildAdapter childAdapter;

    /**
     * Starts with an empty list, so getCount is 0 until setLs supplies data.
     */
    public OrgnProcessAdapter(Context context) {
        this(context, new ArrayList<OrgnProcessInfo>());
    }

    /**
     * Kept by reference, so the setShow calls in the click handler change the caller's own
     * objects. A null list makes getCount throw.
     */
    List<OrgnProcessInfo> items;

    public List<OrgnProcessInfo> getLs() {
        return items;
    }

    /**
     * Swaps in the new list and asks the attached list view to redraw all rows.
     */
    public void setLs(List<OrgnProcessInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public OrgnProcessAdapter(Context context, List<OrgnProcessInfo> items) {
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
        // Ids are plain positions, so they change whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrgnProcessAdapterHolder holder;
        // A recycled row reuses the holder cached in its tag instead of looking up its views
        // again. The code below resets text, visibility, icons and listeners for the new position.
        if (convertView == null) {
            holder = new OrgnProcessAdapterHolder();
            // With a null parent, the layout parameters of the XML root are not applied against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orgn_manage, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_orgn_name_num);
            holder.listView = (MyListView) convertView.findViewById(R.id.lv_orgn_store);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_orgn_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_orgn_num);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (OrgnProcessAdapterHolder) convertView.getTag();
        }
        // floor counts depth from 1 at the top level: floor 1 adds no indent, and floor 3 puts two
        // indent units before the name.
        String indent = buildIndent(items.get(position).getFloor() - 1);
        holder.nameView.setText(indent + items.get(position).getOrgnName());
        // Joining with an empty string turns the count into text, because an int passed directly
        // to setText would be read as a string resource id.
        holder.numView.setText("" + items.get(position).getDevCount());
        if (items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            if (items.get(position).getChildOrgn().size() > 0) {
                // A new child adapter is built over this organization's children for every bind of
                // such a row. That adapter nests this class again, so the tree is drawn to any
                // depth.
                childAdapter = new OrgnProcessChildAdapter(context);
                childAdapter.setLs(items.get(position).getChildOrgn());
                holder.listView.setVisibility(View.VISIBLE);
                holder.listView.setAdapter(childAdapter);
            } else {
                holder.listView.setVisibility(View.GONE);
            }
        } else {
            holder.listView.setVisibility(View.GONE);
        }

        // This overrides the visibility set just above, so a collapsed row stays hidden even when
        // it has children. A null child list is treated as empty, like the null check above.
        if (items.get(position).isShow() && items.get(position).getChildOrgn() != null && items.get(position).getChildOrgn().size() > 0) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_blue);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.arrowView.setImageResource(R.drawable.arrow_down_right);
        }

        // The captured position picks the parent organ and childPosition picks the child that was
        // tapped; the organ id passed on is the parent's, not the child's.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                LogUtil.d("----------------onItemClick111 "+childPosition);
                // A null device list on the child is skipped, as the click on the row itself checks
                // for null first.
                if(items.get(position).getChildOrgn().get(childPosition).getDeviceInfos()!=null&&items.get(position).getChildOrgn().get(childPosition).getDeviceInfos().size()>0){
                    // The tapped child's devices go in extra_list, while extra_click is always
                    // true.
                    Intent intent = new Intent(context, StationManageActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_list", items.get(position).getChildOrgn().get(childPosition).getDeviceInfos());
                    intent.putExtra("extra_organ_id", items.get(position).getOrganId());
                    ((Activity) context).startActivityForResult(intent, OrgnProcessActivity.REQUESTCODE);
                }
            }
        });

        // Colors are set on every bind so a recycled row shows this row's styling, whatever it
        // displayed before.
        if (items.get(position).getChildOrgn() == null || items.get(position).getChildOrgn().size() == 0) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.numView.setTextColor(context.getResources().getColor(R.color.main_blue));
        }

        // The listener below is replaced on each bind, so the position stored here always matches
        // the position it captures.
        holder.layout.setTag(position);

        // Toggles expansion and opens the station list when this organ has devices
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped even for organizations without devices. notifyDataSetChanged
                // makes getView pick the arrow and the embedded list's visibility again from the
                // new value.
                items.get(position).setShow(!items.get(position).isShow());
                notifyDataSetChanged();
                final int position = (int) holder.layout.getTag();
                LogUtil.d("----position "+position);
                // Only a non-empty device list opens the station screen. Without one, a tap only
                // expands or collapses the row.
                if(items.get(position).getDeviceInfos()!=null&&items.get(position).getDeviceInfos().size()>0){
                    Intent intent = new Intent(context, StationManageActivity.class);
                    intent.putExtra("extra_click",true);
                    intent.putExtra("extra_list", items.get(position).getDeviceInfos());
                    // The screen is started through the context cast to Activity, so this adapter
                    // needs an Activity context. OrgnProcessActivity.REQUESTCODE lets the caller
                    // recognize the result.
                    intent.putExtra("extra_organ_id", items.get(position).getOrganId());
                    ((Activity) context).startActivityForResult(intent, OrgnProcessActivity.REQUESTCODE);
                }
            }
        });
        return convertView;
    }

    // Indents the name by tree depth using ideographic spaces
    private String buildIndent(int indent) {
        // A zero or negative count skips the loop and returns an empty string. This is the case
        // for rows with floor 1 or lower.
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
     * Holds a row's looked-up views in its tag. getView is the only code that reads or sets them.
     */
    class OrgnProcessAdapterHolder {
        private TextView nameView;
        private TextView numView;
        private ImageView arrowView;
        MyListView listView;
        LinearLayout layout;
    }
}
