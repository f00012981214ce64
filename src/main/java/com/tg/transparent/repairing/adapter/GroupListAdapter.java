/*
 * Shows each Group as a header with its name above a nested ListView of its users; each row owns a
 * UserInfoListAdapter that is given the shared SelectListener. On every bind the nested adapter
 * gets the group's userList, is set on the inner list again, and
 * ToolUtils.setListViewHeightBasedOnChildren2 is called on that inner list. groups is null until
 * setListData runs, and getCount reports 0 while it is.
 */
package com.tg.transparent.repairing.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.Group;
import com.tg.transparent.repairing.utils.ToolUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<Group> groups;
	private Context context;
	private UserInfoListAdapter.SelectListener selectListener;

	public GroupListAdapter(Context context, UserInfoListAdapter.SelectListener selectListener) {
		this.context = context;
		this.selectListener = selectListener;
	}

	public void setListData(List<Group> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? null : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group2, null);
			viewHolder = new ViewHolder(convertView);
			// One nested adapter per inflated row, reused when the row is recycled for another
			// group.
			viewHolder.adapter = new UserInfoListAdapter(context, selectListener);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null or empty groupName shows a fixed fallback label.
		viewHolder.nameText.setText(TextUtils.isEmpty(groups.get(position).groupName)
				? "全部"
				: groups.get(position).groupName);

		viewHolder.adapter.setUsers(groups.get(position).userList);
		// Setting the adapter again on every bind makes the inner ListView rebuild its rows for
		// the new user list.
		viewHolder.listView.setAdapter(viewHolder.adapter);
		ToolUtils.setListViewHeightBasedOnChildren2(viewHolder.listView);


		return convertView;
	}
	
	/**
	 * Static, so a holder keeps no reference to the outer adapter.
	 */
	public static class ViewHolder {
		
		TextView nameText;
		ListView listView;
		UserInfoListAdapter adapter;

		public ViewHolder(View view){
			nameText = (TextView) view.findViewById(R.id.textView);
			listView = (ListView) view.findViewById(R.id.mListView);
		}
	}

}
