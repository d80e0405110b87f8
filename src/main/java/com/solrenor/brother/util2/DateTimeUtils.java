package com.solrenor.brother.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化。日期串统一为 "yyyy-MM-dd"，日期时间串为 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateTimeUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** 按任意格式输出，如 format(date, "MM月dd日") */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "2024-06-01" */
    public static String formatDate(Date date) {
        return format(date, DATE);
    }

    /** "2024-06-01 08:30:00" */
    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME);
    }

    /** "2024-06-01 08:30" */
    public static String formatDateTimeMinute(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** "08:30" */
    public static String formatHourMinute(Date date) {
        return format(date, "HH:mm");
    }

    /** "06-01" */
    public static String formatMonthDay(Date date) {
        return format(date, "MM-dd");
    }

    /** "2024" */
    public static String formatYear(Date date) {
        return format(date, "yyyy");
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** 月份，1 到 12 */
    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1;
    }

    /** "周一" … "周日" */
    public static String getWeekdayName(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "yyyy-MM-dd" 当天零点的毫秒数；格式不对时为 0 */
    public static long parseDateMillis(String date) {
        Date d = parse(date, DATE);
        return d == null ? 0 : d.getTime();
    }

    /** 补齐位数："2024-6-1" → "2024-06-01"；解析不了时原样返回 */
    public static String formatDashedDate(String date) {
        Date d = parse(date, DATE);
        return d == null ? date : formatDate(d);
    }

    /** "2024-06-01" → "06月01日 周六"；解析不了时原样返回 */
    public static String formatChineseDate(String date) {
        Date d = parse(date, DATE);
        return d == null ? date : format(d, "MM月dd日") + " " + getWeekdayName(d);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 按离今天的远近显示。
     * style 0：今天/明天/昨天 + " HH:mm"，今年其他日子 "MM月dd日 HH:mm"，其余 "yyyy年MM月dd日 HH:mm"。
     * style 1：今天/明天/昨天，其余 "月,日"（如 "6,1"），供调用方拆成两栏。
     */
    public static String formatDisplayTime(int style, String dateTime) {
        Date date = parse(dateTime, DATE_TIME);
        if (date == null) {
            return dateTime;
        }
        String dayName = null;
        long days = dayDiff(new Date(), date);
        if (days == 0) {
            dayName = "今天";
        } else if (days == 1) {
            dayName = "明天";
        } else if (days == -1) {
            dayName = "昨天";
        }
        if (style == 1) {
            if (dayName != null) {
                return dayName;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.DAY_OF_MONTH);
        }
        if (dayName != null) {
            return dayName + " " + formatHourMinute(date);
        }
        if (getYear(date) == getYear(new Date())) {
            return format(date, "MM月dd日 HH:mm");
        }
        return format(date, "yyyy年MM月dd日 HH:mm");
    }

    // 两个时刻所在日历日之差（to 的日子减 from 的日子）
    private static long dayDiff(Date from, Date to) {
        return Math.round((startOfDay(to) - startOfDay(from)) / (24d * 3600 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
