/*
 * Adapts a caller-owned list of DeviceInfo2 cameras to rows of three text views, recycling rows
 * through a ViewHolder kept in the view tag. The list is read live and has no setter, so the
 * caller changes it and then calls notifyDataSetChanged to refresh. Each bind resets all three
 * texts, so no value from a recycled row is left behind.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DeviceInfo2;

import java.util.List;

/**
 * Cameras as a list: name, shop and whether they are online.
 */
public class VideoManageAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceInfo2> devices;

	/**
	 * The list is kept by reference and must not be null, since getCount calls size on it.
	 */
	public VideoManageAdapter(Context context, List<DeviceInfo2> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_video_manage, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_device_name);
			holder.orgnView = (TextView) convertView.findViewById(R.id.tv_nv_orgn_name);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_nv_device_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo2 device = devices.get(position);
		holder.nameView.setText(device.getDeviceName());
		holder.orgnView.setText(device.getOrgnName());
		// Passing a resource id to setText picks the localized online or offline string; only
		// these two states are shown.
		holder.statusView.setText(device.isOnline() ? R.string.nv_online : R.string.nv_offline);
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView orgnView;
		TextView statusView;
	}
}
