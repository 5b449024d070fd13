/*
 * Static helpers for blank checks, MD5 hex, status bar and screen height, date parsing and
 * friendly date text, and SIM and mobile-network checks. dateToStamp and getDateToString work as a
 * pair: the first returns -1 for anything unparseable, and the second then returns the original
 * text. Date work uses the device's default time zone.
 */
package com.cydavel.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：字符串判空、MD5、屏幕尺寸、日期转换、网络与 SIM 卡状态
 */
public class PyUtils {

    /**
     * 日期字符串可能的格式，先试最长的
     */
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"
    };

    private PyUtils() {
    }

    /**
     * null、空串、只有空白、以及字符串 "null" 都算空
     */
    public static boolean isEmpty(String str) {
        // The word null in any case, even with spaces around it, counts as empty, so " NULL "
        // returns true.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 32 位小写十六进制 MD5（UTF-8）；null 按空串计算
     */
    public static String getMD5(String str) {
        String text = str == null ? "" : str;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masks the sign so byte -1 becomes 255 (ff) rather than a negative int. Values
                // below 16 get a leading 0, so 10 gives 0a and every byte takes two characters.
                int value = b & 0xFF;
                if (value < 0x10) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero id or a zero height falls to the 24dp fallback, rounded up: density 2.75 gives 66
        // px, and 1.5 gives 36 px.
        if (resourceId > 0) {
            int height = context.getResources().getDimensionPixelSize(resourceId);
            if (height > 0) {
                return height;
            }
        }
        // 系统没有给出时按标准的 24dp 计算
        return (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenY(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 日期字符串转毫秒时间戳。支持 yyyy-MM-dd[ HH:mm[:ss]]、yyyy/MM/dd[ HH:mm[:ss]]
     * 以及纯数字的时间戳（10 位秒或 13 位毫秒）。无法解析时返回 -1。
     */
    public static long dateToStamp(String date) {
        if (isEmpty(date)) {
            return -1;
        }
        String text = date.trim();
        // Ten digits are read as seconds, so 1700000000 gives 1700000000000 ms. Thirteen digits
        // are taken as milliseconds as they are.
        if (text.matches("\\d{10}")) {
            return Long.parseLong(text) * 1000L;
        }
        if (text.matches("\\d{13}")) {
            return Long.parseLong(text);
        }
        // Patterns are tried longest first with a strict parser, and each must consume the whole
        // text. Text with hours and minutes but no seconds fails the first pattern and matches the
        // second. Without the full-length check, a shorter pattern would accept text that has a
        // time appended.
        for (String pattern : DATE_PATTERNS) {
            // A new formatter for each try, because SimpleDateFormat keeps parse state and is not
            // thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed.getTime();
            }
        }
        return -1;
    }

    /**
     * 把时间戳变成给人看的日期：今天、明天、后天、昨天，其余为 MM月dd日（不是今年时带年份）；
     * 原日期字符串带时间的，后面再接 " HH:mm"。时间戳无效（小于 0）时原样返回 date。
     *
     * @param stamp 毫秒时间戳，一般由 {@link #dateToStamp(String)} 得到
     * @param date  原日期字符串
     */
    public static String getDateToString(long stamp, String date) {
        if (stamp < 0) {
            return date == null ? "" : date;
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(stamp);
        Calendar today = Calendar.getInstance();

        String dayText;
        // Counts calendar days, not 24-hour spans: 23:00 yesterday compared with 01:00 now gives
        // -1 even though only two hours apart.
        int days = daysBetween(today, target);
        if (days == 0) {
            dayText = "今天";
        } else if (days == 1) {
            dayText = "明天";
        } else if (days == 2) {
            dayText = "后天";
        } else if (days == -1) {
            dayText = "昨天";
        } else if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            // Days more than two ahead or one behind show month and day only when the year is the
            // current one.
            dayText = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(stamp));
        } else {
            dayText = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(stamp));
        }
        // The time is added only when the source text holds a colon. A stamp for today from text
        // ending 10:30 gives 今天 10:30, while date-only text gives just 今天.
        if (date != null && date.trim().contains(":")) {
            dayText += " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(stamp));
        }
        return dayText;
    }

    /**
     * from 到 to 相差的自然日数（按本地时区的日期算）
     */
    private static int daysBetween(Calendar from, Calendar to) {
        // Works on truncated copies, so the caller's calendars keep their time of day.
        Calendar a = startOfDay(from);
        Calendar b = startOfDay(to);
        long diff = b.getTimeInMillis() - a.getTimeInMillis();
        // 夏令时切换的日子不是整 24 小时，四舍五入到天
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * 是否插了可用的 SIM 卡
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false, as does a
        // missing telephony service.
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 当前联网方式是否为移动数据
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Wi-Fi, no active network, a network that is not connected, or a missing service all give
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
