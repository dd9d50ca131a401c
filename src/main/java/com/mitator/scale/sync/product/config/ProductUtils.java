/*
 * Static helpers: log forwards to LogWriter, formatTwoDecimals and roundTwoDecimals serve the
 * bean's yuan getters, and isInTimeRange tests whether the current wall-clock time falls within an
 * HH:mm window.
 */
package com.mitator.scale.sync.product.config;

import com.mitator.scale.sync.product.log.LogWriter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProductUtils {
    /**
     * log信息输出
     */
    public static void log(String str){
        LogWriter.log(str);
    }

    public static String formatTwoDecimals(double value){
        return String.format("%.2f", value);
    }

    /**
     * 判断当前时间是否在时间段中
     * @param start : HH:mm 时间段开始时间
     * @param end : HH:mm 时间段结束时间
     * @return 当前时间在start与end之间时为true
     */
    public static boolean isInTimeRange(String start, String end){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date startDate = simpleDateFormat.parse(start);
            Date endDate = simpleDateFormat.parse(end);
            // Formatting the current time to HH:mm and parsing it back puts all three dates on the
            // same base day, so the comparisons below look only at hour and minute.
            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(startDate);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(endDate);
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(currentDate);
            // The window includes its start minute and excludes its end minute.
            boolean afterStart = !calendarCurrent.before(calendarStart);
            boolean beforeEnd = calendarCurrent.before(calendarEnd);
            // An end before the start means the window crosses midnight: for 22:00 to 06:00, 23:30
            // is after start and gives true, while 12:00 fails both tests and gives false. When
            // start equals end, no time passes both tests, so the result is false.
            if (calendarEnd.before(calendarStart) ? (afterStart || beforeEnd) : (afterStart && beforeEnd)) {
                return true;
            }
        } catch (ParseException e) {
            // Malformed start or end text prints the error and falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * double精确到小数点后两位:四舍五入
     */
    public static double roundTwoDecimals(double value){
        // Rounds half-up to four places first, then to two, e.g. 12.345 becomes 12.3450 and then
        // 12.35.
        return BigDecimal.valueOf(BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
