/*
 * Holds one static formatter wrapper per pattern, shared by every caller, plus helpers that
 * reformat fixed-width digit strings, count days and months, and read the current time. The time
 * helpers add the millisecond offset in currentTimeGap to the device clock, and the
 * getCurrentDateStr methods format that adjusted time with the shared wrappers. The substring
 * helpers need input long enough for their indexes, or String.substring throws
 * StringIndexOutOfBoundsException.
 */
package com.drameto.letter.nightletter.board.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static DateFormatWrap KST = DateFormatWrap.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    // hour format
    public static DateFormatWrap HHmmss = DateFormatWrap.getInstance("HHmmss");
    public static DateFormatWrap HHmm = DateFormatWrap.getInstance("HHmm");
    public static DateFormatWrap HHmm_hangul = DateFormatWrap.getInstance("HH시 mm분");
    public static DateFormatWrap HH_mm_ss = DateFormatWrap.getInstance("HH:mm:ss");
    public static DateFormatWrap HH_mm = DateFormatWrap.getInstance("HH:mm");
    // date format
    public static DateFormatWrap MM = DateFormatWrap.getInstance("MM");
    public static DateFormatWrap dd = DateFormatWrap.getInstance("dd");
    public static DateFormatWrap HH = DateFormatWrap.getInstance("HH");
    public static DateFormatWrap mm = DateFormatWrap.getInstance("mm");
    public static DateFormatWrap ss = DateFormatWrap.getInstance("ss");
    public static DateFormatWrap yyyy = DateFormatWrap.getInstance("yyyy");
    public static DateFormatWrap yyyy_MM = DateFormatWrap.getInstance("yyyyMM");
    public static DateFormatWrap MM_dd = DateFormatWrap.getInstance("MM.dd");
    public static DateFormatWrap yyyyMMdd = DateFormatWrap.getInstance("yyyyMMdd");
    public static DateFormatWrap yyyyMMdd_hangul = DateFormatWrap.getInstance("yyyy년 M월 d일");
    public static DateFormatWrap yyyy_MM_dd = DateFormatWrap.getInstance("yyyy.MM.dd");

    public static DateFormatWrap yyyyMMddHHmm = DateFormatWrap.getInstance("yyyyMMddHHmm");

    public static DateFormatWrap yyyy_MM_dd_HH_mm = DateFormatWrap.getInstance("yyyy-MM-dd HH:mm");
    public static DateFormatWrap yyyyMMddHHmmss = DateFormatWrap.getInstance("yyyyMMddHHmmss");
    public static DateFormatWrap yyyy_MM_dd_HH_mm_ss = DateFormatWrap.getInstance("yyyy-MM-dd HH:mm:ss");


    /**
     * Inserts colons into a six-digit HHmmss string, so 153045 becomes 15:30:45; characters after
     * the sixth are dropped.
     */
    public static String hh_mm_ss(String timestamp) {
        StringBuffer sb = new StringBuffer();
        sb.append(timestamp.substring(0, 2));
        sb.append(":");
        sb.append(timestamp.substring(2, 4));
        sb.append(":");
        sb.append(timestamp.substring(4, 6));

        return sb.toString();
    }

    /**
     * Reads characters 8 to 13 of a 14-digit yyyyMMddHHmmss string, so a value ending in 153045
     * gives 15:30:45.
     */
    public static String hhmmss(String timestamp) {
        StringBuffer sb = new StringBuffer();
        // yyyymmddHHmmss
        sb.append(timestamp.substring(8, 10));
        sb.append(":");
        sb.append(timestamp.substring(10, 12));
        sb.append(":");
        sb.append(timestamp.substring(12, 14));

        return sb.toString();
    }

    /**
     * Returns the first eight characters unchanged, which is the yyyyMMdd part of a longer
     * timestamp.
     */
    public static String yyyymmdd(String timestamp) {
        StringBuffer sb = new StringBuffer();
        sb.append(timestamp.substring(0, 4));
        sb.append(timestamp.substring(4, 6));
        sb.append(timestamp.substring(6, 8));
        return sb.toString();
    }

    /**
     * Compares the numeric yyyyMMdd prefix of the input with today's date from the device clock
     * rather than getServerDate, so currentTimeGap plays no part; a non-numeric prefix makes
     * parseInt throw.
     */
    public static boolean sameDay(String datetime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String today = df.format(new Date());
        int gap = Integer.parseInt(today.substring(0, 8)) - Integer.parseInt(datetime.substring(0, 8));
        return (gap == 0);
    }

    public static String hh_mm(String timestamp) {
        StringBuffer sb = new StringBuffer();
        sb.append(timestamp.substring(0, 2));
        sb.append(":");
        sb.append(timestamp.substring(2, 4));

        return sb.toString();
    }

    /**
     * Numbers months as year*12+month with a 1-based month, which is why the 0-based
     * Calendar.MONTH gets +1. With the server in month 3 of year Y, target (Y, 5) gives 2 and
     * target (Y-1, 12) gives -3.
     */
    public static int getMonthGapBtwCurrentAndTargetDay(int year, int month) {
        Calendar serverCalendar = getServerCalendar();
        int currentMonthNum = (serverCalendar.get(Calendar.YEAR) * 12) + (serverCalendar.get(Calendar.MONTH) + 1);
        int targetMonthNum = (year * 12) + month;
        return targetMonthNum - currentMonthNum;
    }

    public static String getCurrentDateStr() {
        return DateUtil.yyyyMMdd.format(DateUtil.getServerDate());
    }

    public static String getCurrentTimeStr() {
        return DateUtil.HHmmss.format(DateUtil.getServerDate());
    }

    public static String getCurrentDateStrWithDot() {
        return DateUtil.yyyy_MM_dd.format(DateUtil.getServerDate());
    }

    public static final int MAXIMUM_SEC = 60;
    public static final int MAXIMUM_MIN = 60;
    public static final int MAXIMUM_HOUR = 24;
    /**
     * Millisecond offset added to the device clock by getServerDate and getServerCalendar;
     * volatile, so a write on one thread is seen by readers on other threads.
     */
    private static volatile long currentTimeGap;

    /**
     * Both strings must be yyyyMMdd, because parse yields null otherwise. The millisecond
     * difference is divided by 86,400,000 and truncated toward zero, so consecutive days give 1
     * and reversed arguments give a negative count.
     */
    public static long getDiffDays(String startDate, String endDate) {
        Date st = DateUtil.yyyyMMdd.parse(startDate);
        Date ed = DateUtil.yyyyMMdd.parse(endDate);
        long diff = ed.getTime() - st.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return diffDays;
    }

    /**
     * Reduces both dates to yyyyMMdd first, which drops the time of day: 23:59 on one day and
     * 00:01 on the next count as 1 day.
     */
    public static long getDiffDays(Date startDate, Date endDate) {
        String start = DateUtil.yyyyMMdd.format(startDate);
        String end = DateUtil.yyyyMMdd.format(endDate);
        return getDiffDays(start, end);
    }

    /**
     * Turns yyyyMMdd into yyyy.MM.dd, or returns the empty string when parsing fails.
     */
    public static String formatDateWithDot(String date) {
        Date parsed = DateUtil.yyyyMMdd.parse(date);
        if(parsed == null)
            return "";
        return DateUtil.yyyy_MM_dd.format(parsed);
    }

    /**
     * Picks the input pattern by length. Twelve characters, read as yyyyMMddHHmm, give yyyy-MM-dd
     * HH:mm; fourteen, read as yyyyMMddHHmmss, give yyyy-MM-dd HH:mm:ss; sixteen keep only the
     * first fourteen before that same conversion. Any other length returns the empty string.
     */
    public static String formatDateTimeWithDot(String datetime) {
        String parsed = "";
        int len = datetime.length();
        if (len == "yyyyMMddHHmm".length()) {
            parsed = yyyy_MM_dd_HH_mm.format(yyyyMMddHHmm.parse(datetime));
        } else if (len == "yyyyMMddHHmmss".length()) {
            parsed = yyyy_MM_dd_HH_mm_ss.format(yyyyMMddHHmmss.parse(datetime));
        } else if (len == 16) {
            parsed = yyyy_MM_dd_HH_mm_ss.format(yyyyMMddHHmmss.parse(datetime.substring(0, 14)));
        }

        return parsed;

    }

    /**
     * Joins a yyyyMMdd day with a time part, so an HHmm time yields 12 characters and an HHmmss
     * time yields 14, which chooses the branch taken above.
     */
    public static String formatDateTimeWithDot(String day, String hhmmss) {
        String datetime = day + hhmmss;
        return formatDateTimeWithDot(datetime);
    }

    public static Calendar getServerCalendar() {
        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTimeInMillis(serverCalendar.getTime().getTime() + currentTimeGap);
        return serverCalendar;
    }

    public static Date getServerDate() {
        Date serverDate = new Date();
        serverDate.setTime(serverDate.getTime() + currentTimeGap);
        return serverDate;
    }

    public static Date getClientDate() {
        return new Date();
    }

    public interface ChDateSetListener {
        void onDateSet(Date date);
    }

}
