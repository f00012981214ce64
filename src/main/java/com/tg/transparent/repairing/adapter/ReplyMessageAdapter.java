/*
 * Adapts a caller-owned list of MessageInfo replies to rows of two text views, reusing recycled
 * rows through a ViewHolder kept in the view tag. Each row is filled only from replyPeople,
 * replyContent and replyTime. The list is read live and has no setter, so the caller must call
 * notifyDataSetChanged itself after changing it.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.MessageInfo;

import java.util.List;

/**
 * Replies under one owner message: who replied, what, and when.
 */
public class ReplyMessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageInfo> ls;

	public ReplyMessageAdapter(Context context, List<MessageInfo> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_reply_message, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_nv_reply_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_nv_reply_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = ls.get(position);
		// The parts are joined with a full-width colon, and a null person or content prints as the
		// text null. Example: person A and content B give A：B.
		holder.contentView.setText(info.getReplyPeople() + "：" + info.getReplyContent());
		holder.timeView.setText(info.getReplyTime());
		return convertView;
	}

	class ViewHolder {
		TextView contentView;
		TextView timeView;
	}
}
