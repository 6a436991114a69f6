/*
 * Formats values for display: second counts as clock strings, digit strings with thousands
 * grouping, and date strings from one pattern to another, plus the app's store link and localized
 * names for skip-mode numbers.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.text.TextUtils;

import com.lordavia.musictracker.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {
    /**
     * Provide time formatting
     */
    public static final String formatDuration(long secs) {
        // Zero or negative input gives the placeholder "--:--" rather than "00:00".
        if (secs <= 0) {
            return "--:--";
        }

        // The cast binds before % and /, so the split is done in int; e.g. 3725 gives hours 1,
        // minutes 2, seconds 5, formatted as "1:02:05", while 125 gives "02:05" because the hour
        // field is dropped when it is zero.
        int seconds = (int) secs % 60;
        int minutes = (int) secs / 60 % 60;
        int hours = (int) secs / 3600;

        final StringBuilder formatBuilder = new StringBuilder();
        formatBuilder.setLength(0);
        // The Formatter writes into formatBuilder using the default locale; closing it afterwards
        // does not affect the string already taken.
        final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        String timeStr = null;
        if (hours > 0) {
            timeStr = formatter.format("%d:%02d:%02d", hours,
                    minutes, seconds).toString();
        } else {
            timeStr = formatter.format("%02d:%02d", minutes,
                    seconds).toString();
        }

        formatter.close();

        return timeStr;
    }

    /**
     * 获取App在应用市场的地址
     */
    public static String getAppStoreUrl(Context context) {
        // Depends only on the package name, so any context of this app gives the same result.
        return "https://play.google.com/store/apps/details?id=" +context.getPackageName();
    }

    public static String getSkipModeName(Context context,int skipMode){
        String skipModeName = "";
        int resId = 0;
        // Only 1, 2 and 3 are mapped; any other mode leaves resId at 0, and the method returns an
        // empty string.
        switch (skipMode){
            case 1:
                resId = R.string.skip_mode_queue_loop;
                break;
            case 2:
                resId = R.string.skip_mode_single_loop;
                break;

            case 3:
                resId = R.string.skip_mode_random;
                break;
        }
        if(resId != 0){
            skipModeName = context.getString(resId);
        }

        return skipModeName;
    }

    /**
     * 格式化数字，如果字符串是一个数字的形式，则将其格式化为 #,##0 形式
     */
    public static String formatNumber(String numberStr) {

        // Only strings made purely of ASCII digits are reformatted, e.g. "1234567" becomes
        // "1,234,567" with the default locale's grouping separator; anything else, including null,
        // a sign or a decimal point, is returned unchanged. A digit string too long for a long
        // makes parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(numberStr) && numberStr.matches("^\\d+$")) {
            DecimalFormat df = new DecimalFormat("#,##0");
            long number = Long.parseLong(numberStr);

            return df.format(number);
        } else {
            return numberStr;
        }

    }

    /**
     * 格式化日期字符串
     *
     * @param dateStr             需要格式化的字符串
     * @param originalPattern     源字符串的日期格式
     * @param targetPattern       目标字符串的日期格式
     */
    public static final String reformatDate(String dateStr,
                                       String originalPattern, String targetPattern) {
        if (TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(originalPattern)
                || TextUtils.isEmpty(targetPattern)) {
            return "";
        }

        SimpleDateFormat originFormat = new SimpleDateFormat(originalPattern);
        Date date = null;
        try {
            // A parse failure only prints the stack trace; the return inside finally then sees a
            // null date and yields "". Otherwise the date is formatted with the target pattern,
            // e.g. "14:30" read with "HH:mm" and written with "HHmm" becomes "1430".
            date = originFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (date == null) {
                return "";
            }else {
                SimpleDateFormat targetDateFormat = new SimpleDateFormat(targetPattern);
                return targetDateFormat.format(date);
            }
        }
    }
}
