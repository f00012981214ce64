/*
 * Binds VisitEvent records to list rows showing an organisation name, an image loaded through
 * Universal Image Loader, the event type names joined by commas, the creation time, a handled or
 * unhandled status and a play icon. Tapping a row starts EventDetailActivity with that event as a
 * Serializable extra through startActivityForResult, so the context passed in must be an Activity.
 * The list starts empty and is replaced as a whole by setVisitPlanList, which redraws at once.
 */
package com.tg.transparent.repairing.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.find.EventCenterActivity;
import com.tg.transparent.repairing.activity.find.EventDetailActivity;
import com.tg.transparent.repairing.entity.EventType;
import com.tg.transparent.repairing.entity.VisitEvent;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount returns 0 before any data arrives.
	 */
	private List<VisitEvent> events = new ArrayList<>();

	/**
	 * Public so callers can use the same display options and the shared loader instance.
	 */
	public DisplayImageOptions options;
	public ImageLoader imageLoader;

	public EventListAdapter(Context context) {
		this.context = context;
		options = DisplayImageOptionsBuilder.getDefaultOptions();
		imageLoader = ImageLoader.getInstance();
	}

	public void setVisitPlanList(List<VisitEvent> events) {
		this.events = events;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.events.size();
	}

	@Override
	public Object getItem(int position) {
		return this.events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_visit_event_listview, null);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VisitEvent event = events.get(position);

		viewHolder.nameText.setText(event.orgnName);
		// The image is requested for the ImageView of whichever row is being bound, including
		// recycled ones.
		imageLoader.displayImage(event.imageUrl, viewHolder.shopImage, this.options);

		// 暂时没用到
		viewHolder.sourceText.setText("这个到底做不做");
		viewHolder.sourceText.setVisibility(View.GONE);

		// 任务类型
		String eventType = "";
		// Joins names in list order with commas and no spaces: types "A" and "B" give "A,B"; an
		// empty typeList leaves the text empty.
		for(int i = 0; i < event.typeList.size(); i++){
			EventType et = event.typeList.get(i);

			if(i == 0){
				eventType = et.typeName;
			}else{
				eventType += ("," + et.typeName);
			}

		}
		viewHolder.typeText.setText(eventType);

		// 任务时间
		viewHolder.timeText.setText(event.createTime);

		// 状态
		if(event.status == 1){
			// Status 1 shows the already-handled label in green; every other value shows the
			// unhandled label in yellow.
			viewHolder.statusText.setText(context.getResources().getString(R.string.already_deal));
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_green_1));
		}else{
			viewHolder.statusText.setText(context.getResources().getString(R.string.un_deal_2));
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_yellow));
		}

		// 录像播放键
		if(event.viewType == 4){
			// Only viewType 4 shows the play overlay; any other value hides it so recycled rows
			// drop it.
			viewHolder.playIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.playIcon.setVisibility(View.GONE);
		}

		// 单击条目
		ItemClickListener clickListener = new ItemClickListener(position);
		// A fresh listener per bind carries the current position and replaces the one left on a
		// recycled row.
		viewHolder.rootView.setOnClickListener(clickListener);

		return convertView;
	}

	// 事件处理：点击条目
	private class ItemClickListener implements View.OnClickListener {
		/**
		 * Position captured at bind time; onClick reads events at this index when tapped, so it
		 * uses whatever list is set at that moment.
		 */
		int index = 0;

		public ItemClickListener(int position) {
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, EventDetailActivity.class);
			// The cast needs VisitEvent to implement Serializable; otherwise it throws
			// ClassCastException when the row is tapped.
			intent.putExtra("EXTRA_VISIT_EVENT", (Serializable) events.get(index));
			((Activity) context).startActivityForResult(intent, EventCenterActivity.REQUEST_DEAL_EVENT);
		}
	}

	/**
	 * Finds every child view once, in the constructor, for the row inflated with it.
	 */
	public class ViewHolder {

		View rootView;// 条目View
		TextView nameText;// 商铺名字
		ImageView shopImage;//商铺封面
		ImageView playIcon;// 播放按钮
		TextView sourceText;// 标注来源
		TextView typeText;// 任务类型
		TextView timeText;//任务时间
		TextView statusText;//状态

		public ViewHolder(View view) {
			rootView = view.findViewById(R.id.ll_root);
			nameText = (TextView) view.findViewById(R.id.txt_name);
			shopImage = (ImageView) view.findViewById(R.id.img_shop);
			playIcon = (ImageView) view.findViewById(R.id.iv_play_icon);
			sourceText = (TextView) view.findViewById(R.id.txt_source);
			typeText = (TextView) view.findViewById(R.id.txt_type);
			timeText = (TextView)view.findViewById(R.id.txt_time);
			statusText = (TextView) view.findViewById(R.id.txt_status);
		}
	}

}
