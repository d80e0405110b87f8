/*
 * Turns a past date into a short relative phrase in seconds, minutes, hours, "yesterday", days,
 * months or years, measured against the current time. Each count is clamped to at least 1.
 */
package com.solrenor.brother.util2;

import java.util.Date;

public class TimeAgo {

    public static String format(Date date) {
        long diff = new Date().getTime() - date.getTime();

        // Example: at 50 minutes diff passes the 45-minute bound, toHours gives 0, and the clamp
        // yields 1 hour. A future date gives a negative diff and lands here as 1 second.
        if (diff < 1 * 60 * 1000) {
            long value = toSeconds(diff);
            value = value > 0 ? value : 1;
            return value + "秒前";
        } else if (diff < 45 * 60 * 1000) {
            long value = toMinutes(diff);
            value = value > 0 ? value : 1;
            return value + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000) {
            long value = toHours(diff);
            value = value > 0 ? value : 1;
            return value + "小时前";
        } else if (diff < 2 * 24 * 60 * 60 * 1000) {
            return "昨天";
        } else if (diff < 30L * 24 * 60 * 60 * 1000) {
            long value = toDays(diff);
            value = value > 0 ? value : 1;
            return value + "天前";
        } else if (diff < 336L * 24 * 60 * 60 * 1000) {
            long value = toMonths(diff);
            value = value > 0 ? value : 1;
            return value + "月前";
        } else {
            long value = toYears(diff);
            value = value > 0 ? value : 1;
            return value + "年前";
        }
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toDays(date) / 365L;
    }
}
