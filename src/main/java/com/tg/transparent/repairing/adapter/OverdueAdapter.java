/*
 * Lists overdue plate records with a 1-based index, the plate number, the planned completion time
 * cut to minute precision and a phone icon that opens PhoneDialog with the record's driver and
 * phone. getView binds each recycled row through OverdueViewHolder and resets the time text,
 * colours and phone visibility on every bind. Every row gets the white style from applyStyle.
 * setTypeTime converts a "yyyy-MM-dd HH:mm:ss" string into a stored epoch-millisecond value.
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

public class OverdueAdapter extends BaseAdapter {
    /**
     * Held by reference; setLs replaces it and asks the host to rebind.
     */
    List<PlateRecordInfo2> list;
    Context context;

    public static final int TYPE_HIDE_DOME = 1;

    private int type = 0;
    private long typeTime = 0;

    public OverdueAdapter(Context context) {
        this(context, new ArrayList<PlateRecordInfo2>());
    }

    public OverdueAdapter(Context context, List<PlateRecordInfo2> list) {
        this.list = list;
        this.context = context;
    }

    public OverdueAdapter(Context context, List<PlateRecordInfo2> list, int type) {
        this.list = list;
        this.context = context;
    }

    public void setTypeTime(String endTime) {
        typeTime = parseTime(endTime);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" with a new formatter per call and returns epoch milliseconds,
     * or 0 if the text does not match.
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

    public List<PlateRecordInfo2> getLs() {
        return this.list;
    }

    /**
     * notifyDataSetChanged after the swap makes the host call getCount and getView again for the
     * new list.
     */
    public void setLs(List<PlateRecordInfo2> list) {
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
        OverdueViewHolder overdueViewHolder;

        // Views are looked up only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            overdueViewHolder = new OverdueViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_overdue, null);
            overdueViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            overdueViewHolder.plateNoView = (TextView) convertView.findViewById(R.id.tv_plate_no);
            overdueViewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_index);
            overdueViewHolder.plateContainer = (LinearLayout) convertView.findViewById(R.id.ll_plate);
            overdueViewHolder.phoneView = (ImageView) convertView.findViewById(R.id.iv_phone);

            convertView.setTag(overdueViewHolder);
        } else {
            overdueViewHolder = (OverdueViewHolder) convertView.getTag();
        }

        final PlateRecordInfo2 info = list.get(position);

        // The index shown is position plus one, so position 0 displays "1".
        overdueViewHolder.indexView.setText((position + 1) + "");
        overdueViewHolder.plateNoView.setText(info.getPlateNo());

        // Cleared first so that when parsing fails a recycled row shows no time instead of another
        // record's.
        overdueViewHolder.timeView.setVisibility(View.VISIBLE);
        overdueViewHolder.timeView.setText("");

        try {
            // The planned completion time is parsed with seconds and shown without them; a
            // ParseException leaves the blank text set above.
            Date date = fullDateFormat.parse(info.getPlanCompletedTime());
            overdueViewHolder.timeView.setText(shortDateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        overdueViewHolder.phoneView.setVisibility(View.VISIBLE);

        // The white style is applied on every bind, so a recycled row always ends with the same
        // backgrounds.
        applyStyle(overdueViewHolder, false);

        // INVISIBLE rather than GONE keeps the icon's space when the phone number is empty, so the
        // row layout does not shift.
        if (info.getPhoneNo().equals("")) {
            overdueViewHolder.phoneView.setVisibility(View.INVISIBLE);
        } else {
            overdueViewHolder.phoneView.setVisibility(View.VISIBLE);
        }

        // Rebound each time so the dialog reads the driver and number of the record this view now
        // shows.
        overdueViewHolder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PhoneDialog(context, info.getDriver(), info.getPhoneNo()).show();
            }
        });

        return convertView;
    }

    /**
     * isNear picks gray_3 backgrounds, otherwise white; text colours are main_blue either way.
     */
    private void applyStyle(OverdueViewHolder overdueViewHolder, boolean isNear) {
        if (isNear) {
            overdueViewHolder.plateContainer.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
            overdueViewHolder.plateNoView.setTextColor(context.getResources().getColor(R.color.main_blue));
            overdueViewHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
            overdueViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
            overdueViewHolder.indexView.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
            overdueViewHolder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));

        } else {
            overdueViewHolder.plateContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
            overdueViewHolder.plateNoView.setTextColor(context.getResources().getColor(R.color.main_blue));
            overdueViewHolder.timeView.setBackgroundColor(context.getResources().getColor(R.color.white));
            overdueViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.main_blue));
            overdueViewHolder.indexView.setBackgroundColor(context.getResources().getColor(R.color.white));
            overdueViewHolder.indexView.setTextColor(context.getResources().getColor(R.color.main_blue));
        }
    }

    class OverdueViewHolder {
        TextView timeView;
        TextView plateNoView;
        TextView indexView;
        LinearLayout plateContainer;
        ImageView phoneView;
    }


    /**
     * These formatters are shared and reused across all rows of this adapter.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

}
