/*
 * Adapts a caller-owned list of DeviceInfo2 cameras to grid cells holding an image and a name,
 * recycling cells through a ViewHolder. Images go through the shared Universal Image Loader
 * instance with the app's default display options, which loads them in the background and binds
 * each one to the given ImageView. The list is held by reference and has no setter.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;

import java.util.List;

/**
 * Cameras as a picture grid: the latest snapshot (url) when there is one, else the stored
 * imageUrl, with the camera name.
 */
public class VideoManagePicAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceInfo2> devices;

	public VideoManagePicAdapter(Context context, List<DeviceInfo2> devices) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_video_manage_pic, null);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_nv_device_pic);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_device_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo2 device = devices.get(position);
		// An empty or null url falls back to imageUrl. Example: an empty url with imageUrl set
		// loads imageUrl; when both are set, url wins.
		String url = TextUtils.isEmpty(device.getUrl()) ? device.getImageUrl() : device.getUrl();
		// Called on every bind, so a recycled cell is pointed at this device's image instead of
		// the previous one.
		ImageLoader.getInstance().displayImage(url, holder.picView, DisplayImageOptionsBuilder.getDefaultOptions());
		holder.nameView.setText(device.getDeviceName());
		return convertView;
	}

	class ViewHolder {
		ImageView picView;
		TextView nameView;
	}
}
