/*
 * Builds a seven-day window of Dates that either ends at a given day or is placed around it.
 */
package com.tg.transparent.repairing.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {

    /**
     * Seven days in ascending order. With endsAtDate the list ends at date; otherwise date is the
     * middle day, the list being moved back so that it never runs past today.
     */
    public static List<Date> getDateList(Date date, boolean endsAtDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (!endsAtDate) {
            c.add(Calendar.DAY_OF_MONTH, 3);
            Calendar now = Calendar.getInstance();
            if (c.after(now)) {
                // now carries the current time of day. Example: with date the 10th and today the
                // 20th, the list runs from the 7th to the 13th. With today the 11th, the 13th is
                // after now, so the list becomes the 5th to the 11th at today's clock time.
                c = now;
            }
        }
        c.add(Calendar.DAY_OF_MONTH, -6);
        List<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < 7; i++) {
            dates.add(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
