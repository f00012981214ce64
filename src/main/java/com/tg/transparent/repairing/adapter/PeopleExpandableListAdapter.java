/*
 * Feeds an expandable list with groups of users, showing each group's name as a header and each
 * user's account name with a checkbox beneath it. It implements ExpandableListAdapter directly, so
 * observer registration and the expand and collapse callbacks do nothing, and positions serve as
 * group and child ids. Group rows are recycled through GroupViewHolder. Child rows are inflated
 * anew from the same item_group layout on every call and styled by ChildViewHolder. A checkbox's
 * state and icon live only in that view and are not written back to groups.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.Group;

import java.util.ArrayList;
import java.util.List;

public class PeopleExpandableListAdapter implements ExpandableListAdapter {
    private Context context;
    private List<Group> groups;

    /**
     * A null group list is replaced with an empty one, so the count methods return 0 instead of
     * failing.
     */
    public PeopleExpandableListAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
    }

    /**
     * Observers are not kept, so this adapter never calls back the views that register.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's child count is the size of its userList, read directly from the Group
        // field.
        return groups.get(groupPosition).userList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).userList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers reuse the recycled view and its holder; only the name text changes per
        // bind.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();

        }
        groupViewHolder.tv_group_name.setText(groups.get(groupPosition).groupName);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each child starts
        // with its checkbox in the layout's default state.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
        final PeopleExpandableListAdapter.ChildViewHolder holder = new ChildViewHolder(convertView);
        convertView.setTag(holder);
        holder.tv_group_name.setText(groups.get(groupPosition).userList.get(childPosition).getAccName());
        // Swaps the checkbox background between icon_checked and icon_checked2 as it is ticked or
        // cleared; nothing else records the choice.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.icon_checked));
                } else {
                    holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.icon_checked2));
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Reports non-empty whatever groups holds.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    /**
     * Both combined-id methods return 0 for every item.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    /**
     * Styles the shared layout once per inflated view: theme_color text at size 18 in scaled
     * pixels, with padding given in raw pixels.
     */
    public class GroupViewHolder {
        public TextView tv_group_name;

        public GroupViewHolder(View convertView) {
            tv_group_name = (TextView) convertView.findViewById(R.id.textView);
            tv_group_name.setTextColor(context.getResources().getColor(R.color.theme_color));
            tv_group_name.setTextSize(18);
            tv_group_name.setPadding(20, 30, 20, 30);
        }
    }

    /**
     * Uses the same layout as groups but with smaller gray_6 text and a left padding of 50 pixels,
     * which sets children in from headers. It also makes the checkbox visible.
     */
    public class ChildViewHolder {
        public TextView tv_group_name;
        public CheckBox checkBox;

        public ChildViewHolder(View convertView) {
            tv_group_name = (TextView) convertView.findViewById(R.id.textView);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            tv_group_name.setTextColor(context.getResources().getColor(R.color.gray_6));
            tv_group_name.setTextSize(14);
            tv_group_name.setPadding(50, 30, 30, 30);
            checkBox.setVisibility(View.VISIBLE);
        }
    }
}
