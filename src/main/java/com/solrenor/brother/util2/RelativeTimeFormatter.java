/*
 * Turns a past Date into a short relative-time label such as seconds, minutes, hours, "yesterday",
 * days, months or years ago, by comparing it with the current clock. Private helpers convert the
 * millisecond span by integer division, each unit built on the one below it.
 */
package com.solrenor.brother.util2;

import java.util.Date;

public class RelativeTimeFormatter {
    public static String formatRelativeTime(Date date) {
        Date origin = new Date();
        long currentTime = origin.getTime();
        // A null date throws a NullPointerException here.
        long startTime = date.getTime();

        long timeSpan = currentTime - startTime;
        if (timeSpan < 60 * 1000L) {
            long seconds = toSeconds(timeSpan);
            // Spans under 30 seconds, including negative spans from future dates, return "刚刚".
            if (seconds < 30) {
                return "刚刚";
            }
            return (seconds > 0 ? seconds : 1) + "秒前";
        } else if (timeSpan < (45 * 60 * 1000L)) {
            long minutes = toMinutes(timeSpan);
            // Every bucket clamps a zero count to 1; a 50-minute span has toHours 0 and reports
            // "1小时前".
            return (minutes > 0 ? minutes : 1) + "分钟前";
        } else if (timeSpan < 24 * 60 * 60 * 1000L) {
            long hours = toHours(timeSpan);
            return (hours > 0 ? hours : 1) + "小时前";
        } else if (timeSpan < (24 * 60 * 60 * 1000L * 2)) {
            return "昨天";
        } else if (timeSpan < (24 * 60 * 60 * 1000L * 30)) {
            long days = toDays(timeSpan);
            return (days > 0 ? days : 1) + "天前";
        } else if (timeSpan < (24 * 60 * 60 * 1000L * 336)) {
            long months = toMonths(timeSpan);
            return (months > 0 ? months : 1) + "月前";
        }
        else {
            // Years divide days by 365, so a 340-day span computes 0 and is clamped to 1.
            long years = toYears(timeSpan);
            return (years > 0 ? years : 1) + "年前";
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
