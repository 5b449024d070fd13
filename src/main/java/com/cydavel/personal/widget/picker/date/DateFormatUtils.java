/*
 * Converts between millisecond timestamps and text in two fixed patterns: date only, or date with
 * hours and minutes. SimpleDateFormat uses the default time zone. A new formatter is made on every
 * call, so the methods share no formatter state.
 */
package com.cydavel.personal.widget.picker.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间戳互转：只到日 "yyyy-MM-dd"，带时间 "yyyy-MM-dd HH:mm"
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * 时间戳转字符串
     *
     * @param timestamp 毫秒时间戳
     * @param isPreciseTime 是否带时分
     */
    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return new SimpleDateFormat(getFormatPattern(isPreciseTime), Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * 字符串转时间戳，格式不对时返回 0
     *
     * @param dateStr 日期字符串
     * @param isPreciseTime 是否带时分
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        if (dateStr == null) {
            return 0;
        }
        try {
            // parse(String) may stop before the end of the text, so a "yyyy-MM-dd HH:mm" string
            // also parses with the date-only pattern.
            return new SimpleDateFormat(getFormatPattern(isPreciseTime), Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String getFormatPattern(boolean showSpecificTime) {
        return showSpecificTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD;
    }
}
