/*
 * Lets the user edit a list of visit plan times that starts as copies of the entries in
 * AddVisitPlanActivity.allTimeList. Edits stay in the local planTimes list until the confirm
 * button copies them back into that shared static list; the back button finishes without copying.
 * Tapping a row opens a bottom hour/minute dialog preset to that row's time. The dialog's listener
 * rejects a time within five minutes of any other row's time; otherwise it writes the time,
 * refreshes the adapter and clears selectedIndex. Swiping a row and pressing its delete item
 * blanks that row's time.
 */
package com.tg.transparent.repairing.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;
import com.tg.transparent.repairing.entity.PlanTime;
import com.tg.transparent.repairing.utils.TimeFormat;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.tg.transparent.repairing.view.dialog.DialogWhiteBGinBottom;
import com.tg.transparent.repairing.view.pickview.WheelTime;
import com.tg.transparent.repairing.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.transparent.repairing.view.swipemenu.MenuUtils;
import com.tg.transparent.repairing.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenu;
import com.tg.transparent.repairing.view.swipemenu.bean.SwipeMenuItem;
import com.tg.transparent.repairing.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.transparent.repairing.view.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 上门计划时间
 *
 */
public class SetVisitPlanTimeActivity extends BaseActivity implements View.OnClickListener, IXListViewListener {

    private DialogWhiteBGinBottom dialog;
    private TimeAdapter adapter;
    /**
     * Working copies of the shared entries. The adapter holds this same list object, so changing
     * an entry and calling setData again refreshes the rows.
     */
    private List<PlanTime> planTimes = new ArrayList<PlanTime>();
    /**
     * Index into planTimes of the row being edited, or -1 when none is selected. It is set by a
     * row click, then read and reset by the dialog listener.
     */
    private int selectedIndex = -1;

    public class TimeAdapter extends BaseAdapter {

        private List<PlanTime> items = new ArrayList<>();
        private Context context;

        TimeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps a reference to the caller's list instead of a copy, so later changes to that list
         * show after the next notify.
         */
        void setData(List<PlanTime> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_visit_time_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the HH:mm time, or the entry's describe text when the time is empty, for
            // example after the row's delete item was pressed.
            holder.timeText.setText(TextUtils.isEmpty(items.get(position).time) ? items.get(position).describe : items.get(position).time);
            return convertView;
        }

        public class ViewHolder {
            TextView timeText;

            public ViewHolder(View view) {
                timeText = (TextView) view.findViewById(R.id.txt_name);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_visit_plan_time);
        initViews();
        initTimeDialog();
        // Each field is copied into a new PlanTime, so edits here leave the shared list's objects
        // untouched until confirm.
        for (PlanTime planTime : AddVisitPlanActivity.allTimeList) {
            PlanTime planTime1 = new PlanTime();
            planTime1.id = planTime.id;
            planTime1.time = planTime.time;
            planTime1.describe = planTime.describe;
            planTimes.add(planTime1);
        }
        adapter.setData(planTimes);
    }

    private void initTimeDialog() {
        dialog = new DialogWhiteBGinBottom(getActivity());
        dialog.setTitleText(R.string.select_time);
        dialog.setTimeSelectView(WheelTime.Type.HOURS_MINS, true);
        dialog.setSelectTimeButtom(R.string.sure, new DialogWhiteBGinBottom.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Calendar calendar) {
                try {
                    // Produces strings such as "09:05", which the checks below split on ":" into
                    // hour and minute.
                    String time = TimeFormat.formatDate("HH:mm",
                            calendar.getTime());
                    // With no selected row, nothing is written and the dialog stays open.
                    if (selectedIndex != -1) {
                        try {
                            for (PlanTime planTime : planTimes) {
                                if (!(TextUtils.isEmpty(planTime.time))) {
                                    // Skips any row whose id equals the edited row's id, so a row
                                    // never clashes with its own old time.
                                    if (!(planTimes.get(selectedIndex).id == planTime.id)) {
                                        int hour1 = Integer.parseInt(time.split(":")[0]);
                                        int hour2 = Integer.parseInt(planTime.time.split(":")[0]);
                                        int minute1 = Integer.parseInt(time.split(":")[1]);
                                        int minute2 = Integer.parseInt(planTime.time.split(":")[1]);
                                        // Handles the wrap past midnight: for 23:58 against 00:01,
                                        // hour2 becomes 24, giving 1438 and 1441 minutes, a gap of
                                        // 3. Without this the gap would be 1437 and the clash
                                        // would be missed.
                                        if (hour2 == 0 && hour1 == 23) {
                                            hour2 = 24;
                                        }
                                        if (hour1 == 0 && hour2 == 23) {
                                            hour1 = 24;
                                        }
                                        // A gap under five minutes is rejected. For example, 10:00
                                        // against 10:04 has a gap of 4, so the tip shows and the
                                        // return keeps the dialog open with selectedIndex
                                        // unchanged; 10:05 has a gap of 5 and passes.
                                        if (Math.abs((hour1 * 60 + minute1) - (hour2 * 60 + minute2)) < 5) {
                                            ToolUtils.showTip(SetVisitPlanTimeActivity.this, R.string.select_visit_time_tip);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure ends the clash check early, and the new time is
                            // still saved below.
                            e.printStackTrace();
                        }
                        planTimes.get(selectedIndex).time = time;
                        adapter.setData(planTimes);
                        // Reset so that a later dialog confirm without first tapping a row changes
                        // nothing.
                        selectedIndex = -1;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.set_plan_time);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        adapter = new TimeAdapter(this);
        final PullToRefreshSwipeMenuListView listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setMenuCreator(creator);
        listView.setXListViewListener(this);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Only menu index 0, the single delete item, is handled. Blanking the time
                        // makes the row show its describe text and leaves it out of the clash
                        // check.
                        planTimes.get(position).time = "";
                        adapter.setData(planTimes);
                        listView.closeSwipeMenu();
                        break;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position n maps to planTimes index n - 1, and position 0 opens no dialog.
                if (position != 0) {
                    selectedIndex = position - 1;
                    final Calendar calendar = Calendar.getInstance();
                    try {
                        PlanTime planTime = planTimes.get(selectedIndex);
                        // Presets the wheel to the row's stored time, or to 00:00 when the time is
                        // empty or cannot be parsed.
                        if (!(TextUtils.isEmpty(planTime.time))) {
                            int hour = Integer.parseInt(planTime.time.split(":")[0]);
                            int minute = Integer.parseInt(planTime.time.split(":")[1]);
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                    }
                    dialog.showTime(calendar);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_sure:
                // Replaces the shared list's contents with the edited copies; the back button
                // finishes without this, so edits there are lost.
                AddVisitPlanActivity.allTimeList.clear();
                AddVisitPlanActivity.allTimeList.addAll(planTimes);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties only the local list; after confirm the shared list holds the same entry objects
        // in its own list, so it keeps them.
        planTimes.clear();
    }

    /**
     * Pull-to-refresh and load-more are turned off in initViews, so these callbacks do nothing.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Builds one red, 40dp wide delete item for every row. It is the menu's only item, so its
     * index is 0, which the menu click listener checks for.
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xfb, 0x44, 0x22)));
            deleteItem.setWidth(MenuUtils.dp2px(40, BaseActivity.getActivity()));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(10);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setId(1);
            menu.addMenuItem(deleteItem);
        }
    };
}
