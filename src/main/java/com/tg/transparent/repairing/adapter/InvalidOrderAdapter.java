/*
 * Binds a list of plate records to list rows. Each row shows a 1-based row number, the plate
 * number and the reservation time cut to minutes. A phone icon opens a PhoneDialog for the
 * record's driver. getView reuses recycled rows through a ViewHolder kept in the view tag, so each
 * bind resets every field it touches. setLs swaps the whole backing list and refreshes the view.
 * getCount and getItem read that list directly, so it must be set before the adapter is shown.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.view.dialog.PhoneDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 车牌(包含已取消)列表适配器.
 */
public class InvalidOrderAdapter extends BaseAdapter {
	public static final int TYPE_HIDE_DOME = 0x1;

	private int index = 0;
	List<PlateRecordInfo2> ls;
	Context context;

	public InvalidOrderAdapter(Context c, List<PlateRecordInfo2> data) {
		this.ls = data;
		this.context = c;
	}

	public InvalidOrderAdapter(Context c, List<PlateRecordInfo2> data, int type) {
		this.ls = data;
		this.context = c;
	}

	public InvalidOrderAdapter(Context c) {
		this(c, new ArrayList<PlateRecordInfo2>());
	}

	private long typeTime = 0;

	/**
	 * Stores the text as epoch milliseconds using parseTime, so text that fails to parse is stored
	 * as 0.
	 */
	public void setTypeTime(String typeTime) {
		this.typeTime = parseTime(typeTime);
	}

	/**
	 * Builds a new "yyyy-MM-dd HH:mm:ss" formatter on each call. A ParseException is printed and
	 * the method returns 0 instead of throwing.
	 */
	private long parseTime(String time) {
		long t = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			t = format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	public List<PlateRecordInfo2> getLs() {
		return ls;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes the caller makes to the
	 * same list show up on the next refresh.
	 */
	public void setLs(List<PlateRecordInfo2> ls) {
		this.ls = ls;
		this.notifyDataSetChanged();
	}

	//格式化时间显示
	private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Both formatters are fields so every row bind reuses them instead of building new ones.
	 * Together they turn a full timestamp into the same text without the trailing ":ss".
	 */
	private SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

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
		// The id is the position, so it changes whenever items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invalid_order, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.plateView = (TextView) convertView.findViewById(R.id.tv_plate_no);
			holder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
			holder.plateLayout = (LinearLayout) convertView.findViewById(R.id.ll_plate);
			holder.phoneIcon = (ImageView) convertView.findViewById(R.id.iv_phone);
			// 将ViewHolder绑定到convertView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PlateRecordInfo2 record = ls.get(position);
		// Integer addition runs before string concatenation, so position 0 shows "1" and position
		// 9 shows "10".
		holder.indexView.setText(position + 1 + "");
		holder.plateView.setText(record.getPlateNo());
		holder.timeView.setVisibility(View.VISIBLE);
		// Cleared before parsing so that a failed parse leaves the row blank rather than showing
		// the time from the recycled row's previous record.
		holder.timeView.setText("");
		try {
			Date d = fullFormat.parse(record.getStrReservationTime());
			holder.timeView.setText(shortFormat.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.phoneIcon.setVisibility(View.VISIBLE);
		// Puts a recycled row back to the unpressed white-background state before the rest of the
		// bind.
		applyHighlight(holder, false);
		// An empty phone number hides the icon with INVISIBLE, which keeps its space so the other
		// columns stay aligned.
		if (record.getPhoneNo().equals("")) {
			holder.phoneIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.phoneIcon.setVisibility(View.VISIBLE);
		}
		// A new listener is attached on every bind so it captures this row's record and replaces
		// the one left by the row's previous item.
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new PhoneDialog(context, record.getDriver(), record.getPhoneNo()).show();
			}
		});
		return convertView;
	}

	/**
	 * Both states use main_blue text. Only the background differs: gray_3 when pressed and white
	 * otherwise, applied to the plate layout, time and index views.
	 */
	private void applyHighlight(ViewHolder holder, boolean isPressed) {
		if (isPressed) {
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.plateView.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexView.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));
		} else
		{
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.plateView.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));
		}
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no findViewById lookups.
	 */
	class ViewHolder {
		TextView timeView;
		TextView plateView;
		TextView indexView;
		LinearLayout plateLayout;
		ImageView phoneIcon;
	}

}
