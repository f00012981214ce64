/*
 * Wraps a private Calendar copy of one instant and reads its date and time fields, with static
 * helpers that build a seven-day list and compare days. The getInstance overloads share one static
 * cached wrapper and replace it whenever it does not match the request. A caller that holds a
 * returned wrapper keeps its own calendar even after a later call swaps the cache. main runs
 * getDateList and prints each day through the cache, and isToday compares field values of two
 * cached wrappers.
 */
package com.tg.transparent.repairing.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarEntity {

    /**
     * Last wrapper built by a getInstance overload; it is replaced, never changed in place.
     */
    private static CalendarEntity cachedInstance;
    private Calendar calendar;

    public CalendarEntity(long time) {
        if (calendar == null || calendar.getTimeInMillis() != time) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
        }
    }

    public CalendarEntity(Date date) {
        if (calendar == null || calendar.getTime() != date) {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
    }

    /**
     * Only the instant is copied into a new default-zone Calendar, so later changes to the
     * caller's Calendar, or its time zone, do not reach this wrapper.
     */
    public CalendarEntity(Calendar calendar) {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
            this.calendar.setTime(calendar.getTime());
        }
    }

    public static CalendarEntity getInstance(long time) {
        if (cachedInstance == null || cachedInstance.calendar == null || cachedInstance.calendar.getTimeInMillis() != time) {
            cachedInstance = new CalendarEntity(time);
        }
        return cachedInstance;
    }

    public static CalendarEntity getInstance(Date date) {
        if (cachedInstance == null || cachedInstance.calendar == null || cachedInstance.calendar.getTime() != date) {
            cachedInstance = new CalendarEntity(date);
        }
        return cachedInstance;
    }

    /**
     * Matching is by epoch milliseconds, so an equal instant in another Calendar object reuses the
     * cached wrapper.
     */
    public static CalendarEntity getInstance(Calendar calendar) {
        if (cachedInstance == null || cachedInstance.calendar == null || cachedInstance.calendar.getTimeInMillis() != calendar.getTimeInMillis()) {
            cachedInstance = new CalendarEntity(calendar);
        }
        return cachedInstance;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar months start at 0, so the +1 gives 1 for January through 12 for December.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        // HOUR is the 12-hour field (0 to 11); afternoon hours come back without the +12.
        return calendar.get(Calendar.HOUR);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getWeekDay() {
        // Uses Calendar's numbering, Calendar.SUNDAY (1) through Calendar.SATURDAY (7).
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    @Override
    public String toString() {
        // The pattern uses HH, so this prints 24-hour time even though getHour returns the 12-hour
        // field.
        return "--calendar.toString--" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }

    public static void main(String[] args) {

        Calendar calendar4 = Calendar.getInstance();

        calendar4.set(Calendar.YEAR, 2016);
        calendar4.set(Calendar.MONTH, 9 - 1);
        calendar4.set(Calendar.DAY_OF_MONTH, 25);
        SimpleDateFormat format1 = new SimpleDateFormat("yy/MM/dd hh:mm:ss", Locale.CHINA);
        System.out.print("-----date4-----" + format1.format(calendar4.getTime()) + "\n");

        List<Calendar> list = getDateList(calendar4);
        for (Calendar calendar : list) {
            CalendarEntity calendarToday = CalendarEntity.getInstance(calendar.getTime());
            System.out.print("--" + calendarToday.toString() + "\n");
        }

    }

    /**
     * Builds seven consecutive days around checkedDay that never go past today. The day
     * difference is counted across the boundary into an adjacent year.
     */
    public static List<Calendar> getDateList(Calendar checkedDay) {
        int startIndex = -3;
        List<Calendar> datas = new ArrayList<>();
        try {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            int checkedYear = checkedDay.get(Calendar.YEAR);
            // Signed day distance from today to checkedDay. Across a year end the length of the
            // earlier year is added or subtracted: day 364 of a 365-day year checked on day 2 of
            // the next gives 364 - 2 - 365 = -3.
            startIndex = checkedDay.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR);
            if (checkedYear < now.get(Calendar.YEAR)) {
                startIndex -= checkedDay.getActualMaximum(Calendar.DAY_OF_YEAR);
            } else if (checkedYear > now.get(Calendar.YEAR)) {
                startIndex += now.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            System.out.print("--@@@@--startIndex = " + startIndex + "\n");
            // Past days pick an offset so the week ends no later than today: -1 becomes -5
            // (checked-5 to checked+1, today), -2 becomes -4 (ends on today), older days get -3
            // and sit in the middle.
            if (startIndex < 0) {
                if (startIndex == -1) {
                    startIndex = -5;
                } else if (startIndex == -2) {
                    startIndex = -4;
                } else {
                    startIndex = -3;
                }
            } else {
                // Today or a future day resets the caller's own checkedDay to now, so the list is
                // the six days before today plus today.
                checkedDay.setTimeInMillis(System.currentTimeMillis());
                startIndex = -6;
            }
            // a week of seven days
            for (int i = startIndex; i < startIndex + 7; ++i) {
                Calendar calendar = Calendar.getInstance();
                // Each entry is a fresh Calendar, so adding days to one never moves another or
                // checkedDay.
                calendar.setTimeInMillis(checkedDay.getTimeInMillis());
                calendar.add(Calendar.DAY_OF_MONTH, i);
                datas.add(calendar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static boolean isToday(Calendar calendar) {
        // calendarToday keeps its reference after the next call replaces the cache, so the two
        // wrappers still hold different instants.
        CalendarEntity calendarToday = CalendarEntity.getInstance(Calendar.getInstance().getTime());
        CalendarEntity calendarItem = CalendarEntity.getInstance(calendar.getTime());
        return calendarToday.getYear() == calendarItem.getYear() && calendarToday.getMonth() == calendarItem.getMonth() && calendarToday.getDay() == calendarItem.getDay();
    }

    public static boolean isSameMonth(Calendar nowTime, Calendar nowTime2) {
        // Compares year and the zero-based MONTH field only; the day and time are ignored.
        return nowTime.get(Calendar.YEAR) == nowTime2.get(Calendar.YEAR) && nowTime.get(Calendar.MONTH) == nowTime2.get(Calendar.MONTH);
    }
}
