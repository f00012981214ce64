/*
 * Lists InOutCarInfo records with a 1-based index, plate number, a time trimmed from seconds to
 * minutes, and a phone icon that opens a PhoneDialog when a phone number exists. Tapping the plate
 * or the time passes the record's video URL to openImage, which starts ImageDetailActivity only
 * while inOutType is 0 and shows a no-image tip for an empty URL. highlightRow is called with
 * false on every bind, so rows are drawn white. setLs replaces the list and redraws it.
 */
package com.tg.transparent.repairing.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.ImageDetailActivity;
import com.tg.transparent.repairing.entity.InOutCarInfo;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.PhoneDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InOutStoreAdapter extends BaseAdapter {

	public static final int TYPE_HIDE_DOME = 0x01;
	private int mode = 0;
	private long typeTime = 0l;

	/**
	 * Instance formatters reused across binds: dateFormat reads source times and shortDateFormat
	 * prints them without the seconds field.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * At the default 0, plate and time taps open images; any other value makes those taps do
	 * nothing.
	 */
	private int inOutType;
	List<InOutCarInfo> list;
	Context context;

	public InOutStoreAdapter(Context context, List<InOutCarInfo> ls, int mode) {
		this.list = ls;
		this.context = context;
	}

	public InOutStoreAdapter(Context context, List<InOutCarInfo> ls) {
		this.list = ls;
		this.context = context;
	}

	public InOutStoreAdapter(Context context) {
		this(context, new ArrayList<InOutCarInfo>());
	}

	public void setTypeTime(String typeTime) {
		this.typeTime = parseTime(typeTime);
	}


	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" pattern in the default time zone; on a ParseException it
	 * logs and returns 0.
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

	/**
	 * Sets the value openImage checks before opening anything.
	 */
	public void setTypeInOrOut(int typeInOrOut) {
		this.inOutType = typeInOrOut;
	}

	public List<InOutCarInfo> getLs() {
		return list;
	}

	public void setLs(List<InOutCarInfo> ls) {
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
		InOutViewHolder holder;
		if (v == null) {
			holder = new InOutViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_in_out_store, null);
			holder.timeText = (TextView) v.findViewById(R.id.tv_time);
			holder.plateNoText = (TextView) v.findViewById(R.id.tv_plate_no);
			holder.indexText = (TextView) v.findViewById(R.id.tv_index);
			holder.plateLayout = (LinearLayout) v.findViewById(R.id.ll_plate);
			holder.phoneIcon = (ImageView) v.findViewById(R.id.iv_phone);
			v.setTag(holder);
		} else {
			holder = (InOutViewHolder) v.getTag();
		}
		final InOutCarInfo info = list.get(arg0);
		holder.indexText.setText((arg0 + 1) + "");
		holder.plateNoText.setText(info.getCarnum());
		// Text is cleared first so a recycled row does not keep the previous row's time when
		// parsing fails.
		holder.timeText.setVisibility(View.VISIBLE);
		holder.timeText.setText("");
		// On a ParseException the time cell stays empty and the rest of the row is still drawn.
		try {
			Date inTime = dateFormat.parse(info.getStrTime());
			holder.timeText.setText(shortDateFormat.format(inTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.phoneIcon.setVisibility(View.VISIBLE);

		highlightRow(holder, false);

		// A null or empty phone hides the icon with INVISIBLE, so it still takes up its space and
		// the columns stay aligned.
		if (TextUtils.isEmpty(info.getPhone())) {
			holder.phoneIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.phoneIcon.setVisibility(View.VISIBLE);
		}

		holder.phoneIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				new PhoneDialog(context, info.getDriver(), info.getPhone()).show();
			}
		});

		// Plate and time use the same action; both pass the video URL as the image path.
		holder.plateNoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openImage(context, info.getVideoUrl());
			}
		});

		holder.timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openImage(context, info.getVideoUrl());
			}
		});

		return v;
	}

	/**
	 * Does nothing unless inOutType is 0; then a null or empty URL shows the R.string.no_image tip
	 * instead of opening a screen.
	 */
	private void openImage(Context context, final String imgsrc){
		if(inOutType == 0){
			if(TextUtils.isEmpty(imgsrc)){
				ToolUtils.showTip(context, R.string.no_image);
			}else{
				startImageDetail(context, imgsrc);
			}
		}
	}
	/**
	 * The only call in this class passes false, which gives white backgrounds with main_blue text.
	 */
	private void highlightRow(InOutViewHolder holder, boolean flag){
		if(flag){
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.plateNoText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.timeText.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexText.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
			holder.indexText.setTextColor(context.getResources().getColor(R.color.main_blue));
		}else{
			holder.plateLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.plateNoText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.timeText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.timeText.setTextColor(context.getResources().getColor(R.color.main_blue));
			holder.indexText.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.indexText.setTextColor(context.getResources().getColor(R.color.main_blue));
		}
	}

	/**
	 * Sends the path under the "image_path" extra key, which ImageDetailActivity must read with
	 * the same key.
	 */
	private void startImageDetail(Context context, final String imgsrc){
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra("image_path", imgsrc);
		context.startActivity(intent);
	}

	/**
	 * Holds the child views found once per inflated row, so recycled rows skip the lookups.
	 */
	class InOutViewHolder {
		TextView timeText;
		TextView plateNoText;
		TextView indexText;
		LinearLayout plateLayout;
		ImageView phoneIcon;
	}
}
