/*
 * Builds and shows a dialog with a spinner date picker above a time picker, both preset from a
 * given date. When the confirm button is pressed, it reports the chosen minute to a listener as
 * formatted text and as a Date.
 */
package com.tg.transparent.repairing.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A dialog with a date and a time picker. */
public class DatePickerUtils {

    public interface OnDatetimeSetListener {
        /** timeStr is "yyyy-MM-dd HH:mm:ss", seconds always 00. */
        void onDatetimeSet(String timeStr, Date date);
    }

    private final Context context;

    private DatePickerUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns a new instance on every call; each keeps its own context, which also owns the
     * dialog.
     */
    public static DatePickerUtils getInstance(Context context) {
        return new DatePickerUtils(context);
    }

    /** Opens at initial (now when null). */
    public void datetimePicker(Date initial, String title, final OnDatetimeSetListener listener, boolean is24Hour) {
        Calendar c = Calendar.getInstance();
        if (initial != null) {
            c.setTime(initial);
        }
        // The pickers are built on a Holo light dialog theme wrapper, while the dialog and the
        // layout use the plain context.
        Context themed = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(themed);
        datePicker.setCalendarViewShown(false);
        // Months are zero-based on both Calendar and DatePicker, so c.get(Calendar.MONTH) passes
        // straight through. The null listener means date changes are read only when the choice is
        // confirmed.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(themed);
        timePicker.setIs24HourView(is24Hour);
        // setCurrentHour always takes 0 to 23, even when is24Hour is false; the 12-hour display
        // only changes the view.
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // Clearing milliseconds makes two picks of the same minute yield equal
                        // Date values.
                        picked.set(Calendar.MILLISECOND, 0);
                        Date date = picked.getTime();
                        listener.onDatetimeSet(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date), date);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
