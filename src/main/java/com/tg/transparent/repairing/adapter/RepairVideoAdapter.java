/*
 * Backs a list widget with RepairVideoInfo rows, building each row from a recycled view through a
 * ViewHolder kept in the view's tag. The caller keeps the list passed in and the adapter reads it
 * live, so changes show after the next notifyDataSetChanged. setPosition stores the row to
 * highlight and redraws every row. getView then chooses the texts by the row's id and the name
 * color by comparing the row's position with the stored one.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.RepairVideoInfo;

import java.util.List;

/**
 * Repair videos of a car: camera and time span of each, the played one highlighted. The end
 * marker row (long end time "接车") shows only its text and time.
 */
public class RepairVideoAdapter extends BaseAdapter {

	private Context context;
	private List<RepairVideoInfo> videoList;
	/**
	 * -1 matches no row, so nothing is highlighted until setPosition is called. A position past
	 * the end also highlights nothing.
	 */
	private int selectedPosition = -1;

	public RepairVideoAdapter(Context context, List<RepairVideoInfo> videoList) {
		this.context = context;
		this.videoList = videoList;
	}

	public void setPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_repair_video, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_video_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_nv_video_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RepairVideoInfo video = videoList.get(position);
		// An id of -1 marks the end marker row: its name slot takes the long end time and its time
		// slot takes only the begin time.
		if (video.getId() == -1) {
			holder.nameView.setText(video.getLongEndTime());
			holder.timeView.setText(video.getBegintime());
		} else {
			holder.nameView.setText(video.getDeviceName());
			holder.timeView.setText(video.getBegintime() + " ~ " + video.getLongEndTime());
		}
		// The color is set on every bind, not only for the selected row, because a recycled view
		// may still carry the highlight from another position.
		holder.nameView.setTextColor(context.getResources().getColor(
				position == selectedPosition ? R.color.nv_text_selected : R.color.nv_text_dark));
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView timeView;
	}
}
