/*
 * Lists vehicles with a 1-based index, the plate number, the end time cut to minute precision and
 * a phone icon that opens PhoneDialog with the driver and phone number. setTypeTime stores a
 * cutoff in epoch milliseconds. getView compares each row's parsed end time with that cutoff and
 * picks a grey or white style through applyStyle. Rows are recycled through OutFactoryViewHolder,
 * so every bind resets the time text, phone visibility and colours rather than trusting what the
 * view showed before.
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
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.view.dialog.PhoneDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 当日应出厂
 */
public class OutFactoryAdapter extends BaseAdapter {
    List<DomeLightInfo> list;
    Context context;

    public static final int TYPE_HIDE_DOME = 1;

    private int type = 0;
    /**
     * Cutoff in epoch milliseconds; until setTypeTime is called it stays 0, so every end time that
     * parses to an instant after the epoch counts as later and gets the grey style.
     */
    private long typeTime = 0;

    public OutFactoryAdapter(Context context) {
        this(context, new ArrayList<DomeLightInfo>());
    }

    public OutFactoryAdapter(Context context, List<DomeLightInfo> list) {
        this.list = list;
        this.context = context;

    }

    public OutFactoryAdapter(Context context, List<DomeLightInfo> list, int type) {
        this.list = list;
        this.context = context;

    }

    public void setTypeTime(String endTime) {
        typeTime = parseTime(endTime);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds with a new formatter per call;
     * text that does not match the pattern yields 0, and that 0 is what comparisons then use.
     */
    private long parseTime(String endTime) {
        long defaultTime = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(endTime);
            defaultTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return defaultTime;
    }

    public List<DomeLightInfo> getLs() {
        return this.list;
    }

    public void setLs(List<DomeLightInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OutFactoryViewHolder outFactoryViewHolder;

        if (convertView == null) {
            outFactoryViewHolder = new OutFactoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_out_factory, null);
            outFactoryViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            outFactoryViewHolder.plateNoView = (TextView) convertView.findViewById(R.id.tv_plate_no);
            outFactoryViewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            outFactoryViewHolder.plateContainer = (LinearLayout) convertView.findViewById(R.id.ll_plate);
            outFactoryViewHolder.phoneView = (ImageView) convertView.findViewById(R.id.iv_phone);

            convertView.setTag(outFactoryViewHolder);
        } else {
            outFactoryViewHolder = (OutFactoryViewHolder) convertView.getTag();
        }

        final DomeLightInfo info = list.get(position);

        // The display index is position plus one, so the first row shows "1".
        outFactoryViewHolder.indexView.setText((position + 1) + "");
        outFactoryViewHolder.plateNoView.setText(info.getPlateNo());

        // The time is cleared before parsing so that, if parsing fails, a recycled row shows blank
        // rather than the previous vehicle's time.
        outFactoryViewHolder.timeView.setVisibility(View.VISIBLE);
        outFactoryViewHolder.timeView.setText("");

        try {
            // Reparses the full timestamp and reformats it without the seconds field; on
            // ParseException the blank text set above remains.
            Date date = fullDateFormat.parse(info.getEndTime());
            outFactoryViewHolder.timeView.setText(shortDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        outFactoryViewHolder.phoneView.setVisibility(View.VISIBLE);

        // A row whose end time is strictly later than the cutoff gets the grey style. An equal
        // time falls to white, as does a time that fails to parse while the cutoff is 0 or more.
        if (parseTime(info.getEndTime()) > typeTime) {
            applyStyle(outFactoryViewHolder, true);
        } else {
            applyStyle(outFactoryViewHolder, false);
        }

        // An empty phone number hides the icon with INVISIBLE, which keeps its space so the row's
        // layout does not shift.
        if (info.getPhoneNo().equals("")) {
            outFactoryViewHolder.phoneView.setVisibility(View.INVISIBLE);
        } else {
            outFactoryViewHolder.phoneView.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on each bind so the dialog uses the driver and number of the
        // row now shown, not of the row this view held before.
        outFactoryViewHolder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhoneDialog(context, info.getDriver(), info.getPhoneNo()).show();
            }
        });

        return convertView;
    }

    /**
     * Only backgrounds differ between the two styles, gray_c versus white. Text colours are
     * main_blue in both but are still set, so every bind leaves the same fields in a known state.
     */
    private void applyStyle(OutFactoryViewHolder outFactoryViewHolder, boolean isNear) {
        if (isNear) {
            outFactoryViewHolder.plateContainer.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
            outFactoryViewHolder.plateNoView.setTextColor(context.getResources().getColor(R.color.main_blue));
            outFactoryViewHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
            outFactoryViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
            outFactoryViewHolder.indexView.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
            outFactoryViewHolder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));

        } else {
            outFactoryViewHolder.plateContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
            outFactoryViewHolder.plateNoView.setTextColor(context.getResources().getColor(R.color.main_blue));
            outFactoryViewHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
            outFactoryViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
            outFactoryViewHolder.indexView.setBackgroundColor(context.getResources().getColor(R.color.white));
            outFactoryViewHolder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));
        }
    }

    class OutFactoryViewHolder {
        TextView timeView;
        TextView plateNoView;
        TextView indexView;
        LinearLayout plateContainer;
        ImageView phoneView;
    }


    /**
     * Both formatters are instance fields reused by every getView call, unlike parseTime, which
     * creates its own formatter each time.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

}
