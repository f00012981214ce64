/*
 * Adapts VisitPlan items to rows with a shop image loaded by Universal Image Loader, the plan
 * name, its times, a colored status text and a switch. Each holder carries the SwitchPlanListener.
 * Every bind attaches a new MyOnCheckedChangeListener holding that holder and the row position, so
 * a user toggle reaches onSwitch together with the views to update. The list starts empty and
 * setVisitPlanList replaces it by reference.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.PlanTime;
import com.tg.transparent.repairing.entity.VisitPlan;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Visit plans with their times and an on/off switch. Turning the switch asks the
 * SwitchPlanListener, which sets the status text once the server has agreed.
 */
public class ShopListAdapter extends BaseAdapter {

	private Context context;
	private SwitchPlanListener listener;
	private List<VisitPlan> visitPlans = new ArrayList<VisitPlan>();

	public ShopListAdapter(Context context, SwitchPlanListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setVisitPlanList(List<VisitPlan> visitPlans) {
		this.visitPlans = visitPlans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visitPlans.size();
	}

	@Override
	public Object getItem(int position) {
		return visitPlans.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_shop_list, null);
			holder.shopImage = (ImageView) convertView.findViewById(R.id.iv_nv_shop);
			holder.name = (TextView) convertView.findViewById(R.id.tv_nv_plan_name);
			holder.times = (TextView) convertView.findViewById(R.id.tv_nv_plan_times);
			holder.status = (TextView) convertView.findViewById(R.id.tv_nv_plan_status);
			holder.statusSwitch = (CompoundButton) convertView.findViewById(R.id.sw_nv_plan_status);
			// Set once per inflated view; every holder points at the adapter's single listener.
			holder.listener = listener;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VisitPlan plan = visitPlans.get(position);
		ImageLoader.getInstance().displayImage(plan.imageUrl, holder.shopImage, DisplayImageOptionsBuilder.getDefaultOptions());
		holder.name.setText(plan.name);
		// The times are joined with single spaces and the trailing space is trimmed. Example:
		// 09:00 and 14:00 give "09:00 14:00", and an empty times list gives empty text.
		StringBuilder times = new StringBuilder();
		for (PlanTime planTime : plan.times) {
			times.append(planTime.time).append(' ');
		}
		holder.times.setText(times.toString().trim());
		// Only status 1 counts as open. Any other value, including 0 or an unknown code, shows
		// closed in yellow.
		if (plan.status == 1) {
			holder.status.setText(R.string.status_open);
			holder.status.setTextColor(context.getResources().getColor(R.color.text_green_1));
		} else {
			holder.status.setText(R.string.status_close);
			holder.status.setTextColor(context.getResources().getColor(R.color.text_yellow));
		}
		// The old listener is removed first, so showing a recycled row does not fire onSwitch.
		holder.statusSwitch.setOnCheckedChangeListener(null);
		// Checked exactly when status is 1, so the switch agrees with the status text above.
		holder.statusSwitch.setChecked(plan.status == 1);
		// Attached after setChecked, so only later user toggles call onSwitch. The position is
		// fixed at bind time and refreshed on every rebind.
		holder.statusSwitch.setOnCheckedChangeListener(new MyOnCheckedChangeListener(holder, position));
		return convertView;
	}

	public static class ViewHolder {
		ImageView shopImage;
		TextView name;
		TextView times;
		/**
		 * Public so code outside the adapter, such as a SwitchPlanListener, can set the status
		 * text and the switch of the row it was handed.
		 */
		public TextView status;
		public CompoundButton statusSwitch;
		SwitchPlanListener listener;
	}

	/**
	 * Static so that callers can build one without an adapter; the listener comes from the holder.
	 */
	public static class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private ViewHolder holder;
		private int position;

		public MyOnCheckedChangeListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reaches the listener through the holder, so it calls whichever SwitchPlanListener
			// that holder was given when it was inflated.
			holder.listener.onSwitch(holder, position, isChecked);
		}
	}

	public interface SwitchPlanListener {
		void onSwitch(ViewHolder holder, int position, boolean enabled);
	}
}
