/*
 * Formats millisecond timestamps and the current time as strings through shared SimpleDateFormat
 * instances, and turns a yyyy-MM-dd date string into a Chinese day label. The labelling path
 * parses the date and sets both it and today to midnight. It divides the gap by one day's
 * milliseconds and passes the day count and the parsed calendar to a private switch, which picks
 * yesterday, today, tomorrow or a weekday name. isToday instead compares the input text with
 * today's date formatted by DATE_FORMAT_DATE.
 */
package net.taltaria.lottery.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.taltaria.lottery.util.StringUtils;

/**
 * 时间/日期操作辅助类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    /**
     * Labels returned by getWeekDetail: the relative-day ones for gaps of -1, 0 and 1, and the
     * weekday ones chosen by Calendar.DAY_OF_WEEK.
     */
    public static final String TODAY = "今天";
    public static final String TOMORROW = "明天";
    public static final String YESTERDAY = "昨天";
    public static final String BEFORE_YESTERDAY = "前天";
    public static final String AFTER_TOMORROW = "后天";
    public static final String SUNDAY = "星期日";
    public static final String MONDAY = "星期一";
    public static final String TUESDAY = "星期二";
    public static final String WEDNESDAY = "星期三";
    public static final String THURSDAY = "星期四";
    public static final String FRIDAY = "星期五";
    public static final String SATURDAY = "星期六";
    /**
     * Shared pattern used by the one-argument getTime and getCurrentTimeInString, formatting in
     * the default time zone and locale.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Date-only pattern that isToday formats the current day with, so input must match this exact
     * text layout to count as today.
     */
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 将时间戳转为字符串
     */
    public static String getTime(long cc_time, SimpleDateFormat formatType) {
        // cc_time is milliseconds since the epoch; the wall-clock text depends on the format's
        // time zone.
        return formatType.format(new Date(cc_time));
    }

    /**
     * 将时间戳转为字符串
     */
    public static String getTime(long cc_time) {
        return getTime(cc_time, DEFAULT_DATE_FORMAT);
    }

    /**
     * 获取当前时间的时间戳
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前时间字符串
     */
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * 获取当前时间字符串
     */
    public static String getCurrentTimeInString(SimpleDateFormat formatType) {
        return getTime(getCurrentTimeInLong(), formatType);
    }

    /**
     * Returns a relative label for a yyyy-MM-dd string one day either side of today, a weekday
     * name for any other date, or an empty string when parsing fails.
     */
    public static String getWeekDetail(String kjdate) {
        Calendar oldCal = Calendar.getInstance();
        Calendar targetCal = Calendar.getInstance();
        DateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Both calendars are truncated to midnight so the difference counts whole days
            // whatever the current time of day is.
            oldCal.setTime(new Date());
            oldCal.set(Calendar.HOUR_OF_DAY, 0);
            oldCal.set(Calendar.MINUTE, 0);
            oldCal.set(Calendar.SECOND, 0);
            oldCal.set(Calendar.MILLISECOND, 0);

            // SimpleDateFormat.parse reads from the start of the text and can leave trailing
            // characters unread; text it cannot parse lands in the catch and gives an empty
            // string.
            targetCal.setTime(sf.parse(kjdate));
            targetCal.set(Calendar.HOUR_OF_DAY, 0);
            targetCal.set(Calendar.MINUTE, 0);
            targetCal.set(Calendar.SECOND, 0);
            targetCal.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // One day is 86,400,000 ms; a target two days ahead gives 172,800,000 / 86,400,000 = 2,
        // which falls to the weekday branch. Integer division truncates toward zero.
        int days = (int) ((targetCal.getTimeInMillis() - oldCal.getTimeInMillis()) / (3600 * 24 * 1000));

        return TimeUtils.getWeekDetail(days, targetCal);
    }

    /**
     * Maps -1, 0 and 1 to fixed labels and every other count to the weekday of targetCal; week
     * starts null, but each DAY_OF_WEEK value from Sunday to Saturday has a case.
     */
    private static String getWeekDetail(int days, Calendar targetCal) {
        String week = null;
        switch (days) {
            case -1:
                week = YESTERDAY;
                break;
            case 0:
                week = TODAY;
                break;
            case 1:
                week = TOMORROW;
                break;
            default:
                int dayForWeek = targetCal.get(Calendar.DAY_OF_WEEK);
                switch (dayForWeek) {
                    case Calendar.SUNDAY:
                        week = SUNDAY;
                        break;
                    case Calendar.MONDAY:
                        week = MONDAY;
                        break;
                    case Calendar.TUESDAY:
                        week = TUESDAY;
                        break;
                    case Calendar.WEDNESDAY:
                        week = WEDNESDAY;
                        break;
                    case Calendar.THURSDAY:
                        week = THURSDAY;
                        break;
                    case Calendar.FRIDAY:
                        week = FRIDAY;
                        break;
                    case Calendar.SATURDAY:
                        week = SATURDAY;
                        break;
                }
        }
        return week;
    }

    /**
     * Returns one Chinese character for the weekday of a yyyy-MM-dd string, with Sunday given as
     * 天.
     */
    private String getWeek(String pTime) {

        String Week = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Week += "天";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            Week += "六";
        }
        return Week;
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(String date) {
        // Blank input returns false at once; any exception while formatting or comparing is
        // swallowed and also leaves false.
        boolean isToday = false;
        if (StringUtils.isBlank(date)) {
            return false;
        }
        try {
            String sDate = DATE_FORMAT_DATE.format(new Date());
            // Plain text comparison, so a date written without leading zeros never matches even
            // when it names today.
            if (date.equalsIgnoreCase(sDate)) {
                isToday = true;
            }
        } catch (Exception e) {
        }

        return isToday;
    }
}
