/*
 * Date helpers that parse and reformat day strings ("yyyyMMdd") and full timestamps ("yyyy-MM-dd
 * HH:mm:ss"), test whether a day is today, format the gap between two timestamps as hours, minutes
 * and seconds, and shift a timestamp by a number of seconds. A parse failure is caught in each
 * method and turned into an empty string, null, false or a zero result instead of an exception.
 * Two thread-local formatters serve toDate and isToday, because a SimpleDateFormat cannot be
 * shared across threads.
 */
package com.tg.transparent.repairing.utils;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {
    public static String formatDate(String pattern, Date date) {
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }

    /**
     * dateStr must be an eight-digit day string; it is reformatted with pattern. An empty string
     * is returned when parsing fails.
     */
    public static String format(String pattern,String dateStr){
        String dateResult = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        try {
            Date date = df.parse(dateStr);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            dateResult = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateResult;
    }

    /**
     * One formatter per thread for toDate; initialValue creates it the first time each thread
     * calls get().
     */
    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createDayFormat() {
            return new SimpleDateFormat("yyyyMMdd");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createDayFormat();
        }
    };

    /**
     * A separate per-thread formatter used only by isToday to print both days for comparison.
     */
    private static final ThreadLocal<SimpleDateFormat> todayDayFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createDayFormat() {
            return new SimpleDateFormat("yyyyMMdd");
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createDayFormat();
        }
    };

    /** 判断传入时间是否为今天
     */
    public static boolean isToday(String day) {
        Date date = toDate(day);
        Date now = new Date();

        // Both dates are printed as yyyyMMdd in the default time zone, so any time on the current
        // calendar day matches. A day string that does not parse makes toDate return null, which
        // gives false.
        if (null != date) return todayDayFormat.get().format(now).equals(todayDayFormat.get().format(date));
        else return false;
    }

    public static Date toDate(String day) {
        Date date = null;
        try {
            date = dayFormat.get().parse(day);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * The order of the arguments does not matter because the gap is absolute. Whole days are split
     * off and only logged, so the result shows the remainder. Example: a gap of 93,784,000 ms
     * gives 1 day, 2 h, 3 min, 4 s and returns "02 : 03 : 04". If either value fails to parse, the
     * result is "0 : 0 : 0".
     */
    public static String getTimeSubtraction(String startTime, String endTime){
        String hh = "0";
        String mm = "0";
        String ss = "0";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date start = df.parse(startTime);
            Date end = df.parse(endTime);

            long diffMillis = Math.abs(start.getTime() - end.getTime());
            // The constants are int products; 86,400,000 still fits in an int, and day*(…) is
            // evaluated as a long because day is a long.
            long day = diffMillis / (1000 * 60 * 60 * 24);
            long hour = (diffMillis-day*(1000 * 60 * 60 * 24))/(1000*60*60);
            long min = (diffMillis-day*(1000 * 60 * 60 * 24)-hour*(1000*60*60))/(1000*60);
            long s = (diffMillis-day*(1000 * 60 * 60 * 24)-hour*(1000*60*60)-min*(1000*60))/1000;
            LogUtil.i(day+"天"+hour+"小时"+min+"分");
            LogUtil.i("days-----"+day);
            if (hour < 10){
                hh = "0"+hour;
            }else {
                hh = hour+"";
            }

            if (min < 10){
                mm = "0"+min;
            }else {
                mm = min+"";
            }

            if (s < 10){
                ss = "0"+s;
            }else {
                ss = s+"";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hh+" : "+mm+" : "+ss;
    }

    /**
     * 获取某时间的指定偏移量时间
     */
    public static String getOffsetTime(String time, int offset) {
        String date = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date parsed = sdf.parse(time);
            long seconds = parsed.getTime() / 1000;
            seconds += offset;
            parsed.setTime(seconds * 1000);
            date = sdf.format(parsed);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }

        return date;
    }
}
