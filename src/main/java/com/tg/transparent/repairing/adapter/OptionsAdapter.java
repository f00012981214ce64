/*
 * Backs a dropdown list of strings where each row can show a delete icon. Taps are posted as
 * Messages to the supplied Handler rather than sent to listeners, so the owner decides what
 * selection and deletion do. A text tap sends what 1 with "selectIndex", and a delete tap sends
 * what 2 with "deleteIndex". Each carries the row position at bind time.
 */
package com.tg.transparent.repairing.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

import java.util.ArrayList;

/**
 * 弹出列表的适配器
 */
public class OptionsAdapter extends BaseAdapter {

	private ArrayList<String> items = new ArrayList<String>();
	private Handler handler;

	private Activity activity = null;
	// 删除按钮是否显示
	private boolean showDelete;

	public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> items, boolean showDelete) {
		this.activity = activity;
		this.handler = handler;
		// Keeps the caller's list itself, so setList later clears and refills that same list
		// object.
		this.items = items;
		this.showDelete = showDelete;
	}

	/**
	 * Copies the values into the existing list one by one after clearing it, then refreshes the
	 * rows.
	 */
	public void setList(ArrayList<String> vals) {
		items.clear();
		for (String val : vals) {
			items.add(val);// 保存匹配的内容
		}
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.dropdown_account_item, null);
			holder.itemText = (TextView) convertView.findViewById(R.id.item_text);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.delImage);

			// 为view设置标签
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		// showDelete is fixed at construction, so every row either shows or hides its delete icon.
		if (this.showDelete) {
			holder.deleteImage.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImage.setVisibility(View.GONE);
		}
		holder.itemText.setText(items.get(position));
		// 用来响应弹出列表中item被点击的事件
		holder.itemText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// The position was captured when the row was bound. The receiver should read it
				// against the list as it stood then.
				data.putInt("selectIndex", position);
				msg.setData(data);
				msg.what = 1;
				// sendMessage queues the message, so the Handler's owner processes it later on the
				// Handler's looper thread, not inside this click.
				handler.sendMessage(msg);
			}
		});
		// 用来响应弹出列表中item的删除按钮被点击的事件
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg2 = new Message();
				Bundle data = new Bundle();
				data.putInt("deleteIndex", position);
				msg2.setData(data);
				msg2.what = 2;
				handler.sendMessage(msg2);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView itemText;
		ImageView deleteImage;
	}
}
