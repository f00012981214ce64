/*
 * Feeds DomeLightInfo rows to an Android list view, showing for each a 1-based index, plate
 * number, an optional fid column and a phone icon that opens a PhoneDialog. A caller sets a
 * reference time through setTypeTime and a status through setStatus. Each row is shaded gray when
 * its completed time (status 2) or its begin time (any other status) parses later than that
 * reference, and white otherwise. Both settings are read only when a row is bound, so a change
 * shows after the next setLs or notifyDataSetChanged.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.view.dialog.PhoneDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 穹顶灯适配
 */

public class DomeLightAdapter extends BaseAdapter {

	/**
	 * Passing this as hideMode hides the fid column in every row; any other value shows it.
	 */
	public static final int TYPE_HIDE_DOME = 0x01;
	private int hideMode = 0;
	private int sortMode = 0;
	/**
	 * Reference time in epoch milliseconds; it stays 0 until setTypeTime runs, so any row time
	 * that parses counts as later and is shaded.
	 */
	private long typeTime = 0l;
	/**
	 * Value 2 makes getView compare completed times; the default 0 and every other value compare
	 * begin times.
	 */
	private int status;
	List<DomeLightInfo> list;
	Context context;

	public DomeLightAdapter(Context context, List<DomeLightInfo> ls, int hideMode) {
		this.list = ls;
		this.context = context;
		this.hideMode = hideMode;
	}

	/**
	 * Leaves hideMode at 0, so rows show the fid column.
	 */
	public DomeLightAdapter(Context context, List<DomeLightInfo> ls) {
		this.list = ls;
		this.context = context;
	}

	public DomeLightAdapter(Context context) {
		this(context, new ArrayList<DomeLightInfo>());
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Does not redraw the list; call notifyDataSetChanged or setLs afterwards to re-shade rows
	 * already on screen.
	 */
	public void setTypeTime(String typeTime) {
		this.typeTime = parseTime(typeTime);
	}


	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone; on a
	 * ParseException it logs and returns 0, which is never later than a successfully parsed
	 * reference.
	 */
	private long parseTime(String srtTime){
		long typeTimes = 0l;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			typeTimes = format.parse(srtTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return typeTimes;
	}

	public List<DomeLightInfo> getLs() {
		return list;
	}

	/**
	 * Replaces the backing list by reference, so later changes the caller makes to ls show on the
	 * next redraw.
	 */
	public void setLs(List<DomeLightInfo> ls) {
		list = ls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int arg0, View v, ViewGroup arg2) {
		DomeLightViewHolder holder;
		if (v == null) {
			holder = new DomeLightViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_dome_light, null);
			holder.domeLightText = (TextView) v.findViewById(R.id.tv_dome_light);
			holder.plateNoText = (TextView) v.findViewById(R.id.tv_plate_no);
			holder.indexText = (TextView) v.findViewById(R.id.tv_index);
			holder.plateLayout = (LinearLayout) v.findViewById(R.id.ll_plate);
			holder.phoneIcon = (ImageView) v.findViewById(R.id.iv_phone);
			v.setTag(holder);
		} else {
			holder = (DomeLightViewHolder) v.getTag();
		}
		// Held final so the phone listener below captures this row's own record.
		final DomeLightInfo info = list.get(arg0);
		// Both branches set visibility because a recycled row keeps whatever state the row it
		// showed before left behind.
		if (hideMode == TYPE_HIDE_DOME) {
			holder.domeLightText.setVisibility(View.GONE);
		} else {
			holder.domeLightText.setVisibility(View.VISIBLE);
			holder.domeLightText.setText(info.getFid() + "");
		}
		// Position 0 is shown as "1".
		holder.indexText.setText((arg0 + 1) + "");
		holder.plateNoText.setText(info.getPlateNo());
		if (TextUtils.isEmpty(info.getPhoneNo())) {
			holder.phoneIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.phoneIcon.setVisibility(View.VISIBLE);
		}

		// Only a strictly later time is shaded; a time equal to the reference stays white.
		if(status == 2){
			if(parseTime(info.getStrCompletedTime()) > typeTime){
				highlightRow(holder, true);
			}else{
				highlightRow(holder, false);
			}
		}else{
			if(parseTime(info.getBeginTime()) > typeTime){
				highlightRow(holder, true);
			}else{
				highlightRow(holder, false);
			}
		}

		// A new listener replaces the one left on a recycled row, so the dialog always uses the
		// record now shown.
		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new PhoneDialog(context, info.getDriver(), info.getPhoneNo()).show();
			}
		});

		return v;
	}


	/**
	 * Only backgrounds differ between the branches; text color is main_blue in both.
	 */
	private void highlightRow(DomeLightViewHolder holder, boolean flag){
		if(flag){
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
			holder.plateNoText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.domeLightText.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
			holder.domeLightText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexText.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
			holder.indexText.setTextColor(context.getResources().getColor(R.color.main_blue));
		}else{
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.plateNoText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.domeLightText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.domeLightText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.indexText.setTextColor(context.getResources().getColor(R.color.main_blue));
		}
	}
	
	/**
	 * Holds the child views found once per inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	class DomeLightViewHolder {
		TextView domeLightText;
		TextView plateNoText;
		TextView indexText;
		LinearLayout plateLayout;
		ImageView phoneIcon;
	}
}
