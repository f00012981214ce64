/*
 * Shows one month as a grid of day numbers under a weekday header and returns the day the user
 * taps. The month Calendar is the shared state: onCreate pins it to day 1, the previous and next
 * buttons move it one month, and showMonth rebuilds the days list behind the day grid's
 * ArrayAdapter. Tapping a number clones the month, sets that day, puts its Date in the result and
 * finishes; blank cells are ignored.
 */
package com.tg.transparent.repairing.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Month calendar: a tapped day is returned with result code 6 as the Date extra "DATE".
 */
public class CaldroidSampleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Sent as the result code in place of RESULT_OK, so a caller must compare against this value.
     */
    public static final int RESULT_DATE = 6;

    /**
     * Always kept on day 1 of the shown month: onCreate sets it and month steps keep it. showMonth
     * relies on this to read the weekday of the 1st.
     */
    private Calendar month = Calendar.getInstance();
    /**
     * Backs dayAdapter directly, so clearing it, refilling it and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private List<String> days = new ArrayList<>();
    private ArrayAdapter<String> dayAdapter;
    private TextView monthView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caldroid);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.title_select_date);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        findViewById(R.id.tv_prev_month).setOnClickListener(this);
        findViewById(R.id.tv_next_month).setOnClickListener(this);
        monthView = (TextView) findViewById(R.id.tv_month);

        GridView weekdayGrid = (GridView) findViewById(R.id.gv_weekday);
        weekdayGrid.setAdapter(new WeekdayArrayAdapter(this, android.R.layout.simple_list_item_1,
                Arrays.asList(getResources().getStringArray(R.array.calendar_weekdays))));
        GridView dayGrid = (GridView) findViewById(R.id.gv_day);
        dayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days);
        dayGrid.setAdapter(dayAdapter);
        dayGrid.setOnItemClickListener(this);

        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /**
     * Blank cells before the 1st put it under its weekday (the header starts on Sunday).
     */
    private void showMonth() {
        monthView.setText(DateFormat.format("yyyy-MM", month));
        days.clear();
        // Example: a month whose 1st is a Tuesday (DAY_OF_WEEK 3) gets two blank cells, for Sunday
        // and Monday; a month starting on Sunday gets none.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            days.add("");
        }
        // getActualMaximum gives 28 to 31 and accounts for leap years, for example 29 for a
        // leap-year February.
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add("" + d);
        }
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_prev_month:
                month.add(Calendar.MONTH, -1);
                showMonth();
                break;
            case R.id.tv_next_month:
                month.add(Calendar.MONTH, 1);
                showMonth();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The padding cells that showMonth adds before the 1st hold no number and do nothing when
        // tapped.
        if (days.get(position).equals("")) {
            return;
        }
        // Cloned so that setting the chosen day does not move month off day 1.
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(position)));
        Intent data = new Intent();
        data.putExtra("DATE", day.getTime());
        setResult(RESULT_DATE, data);
        finish();
    }
}
