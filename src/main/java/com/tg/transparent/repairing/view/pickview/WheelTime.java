/*
 * Replaces the container's children with two NumberPicker wheels, hours 0 to 23 and minutes 0 to
 * 59, shown with two digits and splitting the width equally. setPicker stores the date and sets
 * both wheels, and getTime joins that date with the wheels' current values into one string.
 */
package com.tg.transparent.repairing.view.pickview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Hour and minute wheels built into the given container. The date passed to setPicker is kept
 * and returned unchanged by getTime.
 */
public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public enum Type {
        HOURS_MINS
    }

    public int screenheight;
    private int year, month, day;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    public WheelTime(View view, Type type) {
        hourWheel = newWheel(view, 23);
        minuteWheel = newWheel(view, 59);
        ViewGroup group = (ViewGroup) view;
        // The view must be a ViewGroup; any children it already has are removed first.
        group.removeAllViews();
        group.addView(hourWheel);
        group.addView(minuteWheel);
    }

    private static NumberPicker newWheel(View view, int max) {
        NumberPicker wheel = new NumberPicker(view.getContext());
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.getDefault(), "%02d", value);
            }
        });
        // Blocks focus on the picker's text field, so values change only by scrolling and no
        // keyboard appears.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 shares the width evenly between the wheels in a horizontal
        // LinearLayout.
        wheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** month is zero based, as Calendar.MONTH. */
    public void setPicker(int year, int month, int day, int h, int m) {
        this.year = year;
        this.month = month;
        this.day = day;
        hourWheel.setValue(h);
        minuteWheel.setValue(m);
    }

    public void setCyclic(boolean cyclic) {
        // When cyclic, scrolling past 23 or 59 wraps around to 0.
        hourWheel.setWrapSelectorWheel(cyclic);
        minuteWheel.setWrapSelectorWheel(cyclic);
    }

    public String getTime() {
        // Fields are not zero padded and the month is made one-based again: year y, month 0, day
        // 5, 9 h 7 min gives y-1-5 9:7.
        return String.format(Locale.US, "%d-%d-%d %d:%d", year, month + 1, day,
                hourWheel.getValue(), minuteWheel.getValue());
    }
}
