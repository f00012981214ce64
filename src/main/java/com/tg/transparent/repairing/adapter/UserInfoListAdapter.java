/*
 * Adapts a group's UserInfo items to rows with a name and a check box, where the item's isCheck
 * field holds the selection, not the box. A tap anywhere on the row flips isCheck on the shared
 * item, redraws every row so each box matches its item, and then hands the changed user to the
 * SelectListener. setUsers replaces the list reference; the list starts empty.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Users of one group with a check box. A tap toggles the user's isCheck and tells the
 * SelectListener.
 */
public class UserInfoListAdapter extends BaseAdapter {

	private Context context;
	private SelectListener selectListener;
	private List<UserInfo> users = new ArrayList<UserInfo>();

	public UserInfoListAdapter(Context context, SelectListener selectListener) {
		this.context = context;
		this.selectListener = selectListener;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_user_info, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_user_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_nv_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfo user = users.get(position);
		// Shows the nickname when it is non-empty, otherwise the account name. TextUtils.isEmpty
		// treats null as empty.
		holder.nameView.setText(TextUtils.isEmpty(user.getAccNickName()) ? user.getAccName() : user.getAccNickName());
		holder.checkBox.setChecked(user.isCheck);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flip happens before the listener runs, so selectUser sees the new value.
				// Example: an unchecked user who is tapped arrives with isCheck true.
				user.isCheck = !user.isCheck;
				notifyDataSetChanged();
				selectListener.selectUser(user);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		CheckBox checkBox;
	}

	public interface SelectListener {
		void selectUser(UserInfo user);
	}
}
