/*
 * Adapts MessageEntity records to rows showing title, content and a formatted time, reusing rows
 * through a ViewHolder. setLs swaps the list and redraws. Time strings that parse as a long are
 * formatted by one SimpleDateFormat shared by all rows, in the device's default time zone.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stored push messages: title, content and receive time (kept as epoch milliseconds).
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	private List<MessageEntity> ls;
	/**
	 * One instance serves every row. Example: time "0" formats as 1970-01-01 00:00:00 when the
	 * default zone is UTC.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SystemMessageAdapter(Context context, List<MessageEntity> ls) {
		this.context = context;
		this.ls = ls;
	}

	public void setLs(List<MessageEntity> ls) {
		this.ls = ls;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_system_message, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_nv_msg_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_nv_msg_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_nv_msg_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity message = ls.get(position);
		holder.titleView.setText(message.title);
		holder.contentView.setText(message.content);
		// A time that is not a number is shown as it is.
		try {
			// A null time also lands in the catch, because parsing null throws
			// NumberFormatException. The row then shows empty text.
			holder.timeView.setText(dateFormat.format(new Date(Long.parseLong(message.time))));
		} catch (NumberFormatException e) {
			holder.timeView.setText(message.time);
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}
}
