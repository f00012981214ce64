/*
 * Adapts a list of VisitShopImage to rows, each showing a picture, camera name, organization name,
 * begin time and three buttons. The buttons report only the row position to
 * OnItemButtonClickListener, so the listener looks the picture up in the list it passed to
 * setImageList. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.VisitShopImage;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of the shake-to-visit list: each row shows the snapshot, camera, shop and time, with
 * buttons for the picture, live video and playback from the snapshot time.
 */
public class AutoVisitListAdapter extends BaseAdapter {

	private Context context;
	private OnItemButtonClickListener listener;
	/**
	 * Starts empty, so getCount is 0 before the first setImageList.
	 */
	private List<VisitShopImage> imageList = new ArrayList<VisitShopImage>();

	public AutoVisitListAdapter(Context context, OnItemButtonClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setImageList(List<VisitShopImage> imageList) {
		// Keeps the caller's list itself; later changes to it show after the next
		// notifyDataSetChanged.
		this.imageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_auto_visit, null);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_nv_pic);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nv_name);
			holder.orgnView = (TextView) convertView.findViewById(R.id.tv_nv_orgn);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_nv_time);
			holder.picButton = (Button) convertView.findViewById(R.id.btn_nv_pic);
			holder.playButton = (Button) convertView.findViewById(R.id.btn_nv_play);
			holder.historyButton = (Button) convertView.findViewById(R.id.btn_nv_history);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder, so findViewById runs only once per row view.
			holder = (ViewHolder) convertView.getTag();
		}
		VisitShopImage image = imageList.get(position);
		// The loader is called on every bind, recycled rows included, so the ImageView gets this
		// row's picture rather than the one it showed before.
		ImageLoader.getInstance().displayImage(image.imageUrl, holder.picView, DisplayImageOptionsBuilder.getDefaultOptions());
		holder.nameView.setText(image.device_name);
		holder.orgnView.setText(image.orgnName);
		holder.timeView.setText(image.begintime);
		// Listeners are set again on every bind because a recycled row now stands for another
		// position; each listener captures this row's final position.
		holder.picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickPic(position);
			}
		});
		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickPlay(position);
			}
		});
		holder.historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickHistory(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView picView;
		TextView nameView;
		TextView orgnView;
		TextView timeView;
		Button picButton;
		Button playButton;
		Button historyButton;
	}

	/**
	 * Each index is a position in the list last given to setImageList.
	 */
	public interface OnItemButtonClickListener {
		void onClickPic(int index);

		void onClickPlay(int index);

		void onClickHistory(int index);
	}
}
