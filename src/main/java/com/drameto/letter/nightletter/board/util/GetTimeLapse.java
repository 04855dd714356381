/*
 * Turns a past moment, given as epoch milliseconds or as yyyyMMddHHmmss text, into a short
 * relative-time phrase measured against the device clock. Both entry points build a Date and pass
 * it with the current time to getTimeText, which picks the phrase.
 */
package com.drameto.letter.nightletter.board.util;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GetTimeLapse {

    public static String timeCalculate(Long msDate){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msDate);
        Date curDate = new Date(); //현재 시간
        Date messageDate = calendar.getTime(); //보낸 시간

        return getTimeText(messageDate, curDate);
    }
    public static String timeCalculate(String sDate) {
        Date curDate = new Date(); //현재 시간
        Date messageDate; //보낸 시간

        // The fixed fallback text is returned when the text is no yyyyMMddHHmmss date (parse then
        // gives null or throws).
        try {
            messageDate = DateUtil.yyyyMMddHHmmss.parse(sDate);
            return getTimeText(messageDate, curDate);
        } catch (Exception e) {
            e.printStackTrace();
            return "얼마 전";
        }
    }

    @NonNull
    private static String getTimeText(Date messageDate, Date curDate) {
        long secondsDiff = TimeUnit.MILLISECONDS.toSeconds(curDate.getTime() - messageDate.getTime());
        long minutesDiff = TimeUnit.MILLISECONDS.toMinutes(curDate.getTime() - messageDate.getTime());
        long hoursDiff = TimeUnit.MILLISECONDS.toHours(curDate.getTime() - messageDate.getTime());
        long daysDiff = TimeUnit.MILLISECONDS.toDays(curDate.getTime() - messageDate.getTime());

        // Thresholds run from finest to coarsest. A future moment has a negative difference and
        // lands in this first case.
        if (secondsDiff < DateUtil.MAXIMUM_SEC)
            return "방금 전";

        if (minutesDiff < DateUtil.MAXIMUM_MIN)
            return minutesDiff + "분 전";

        if (hoursDiff < DateUtil.MAXIMUM_HOUR)
            return hoursDiff + "시간 전";

        // daysDiff / 7 is long division done before widening to double, so 6 days gives 0 and the
        // day phrase, while 10 days gives 1 and the week phrase.
        double temp = (daysDiff/ 7);

        if(Math.floor(temp) == 0){
            return daysDiff+"일 전";
        }else{
            return (int) Math.floor(temp) + "주 전";
        }
    }

}
