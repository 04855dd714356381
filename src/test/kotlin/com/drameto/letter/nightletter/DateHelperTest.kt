/*
 * Pins the string-date behaviour of DateUtil and the relative-age texts of GetTimeLapse with fixed
 * inputs, each test standing alone. The formatting test feeds compact digit strings and expects
 * dotted or dashed forms. The difference test counts calendar days and months, not elapsed hours.
 * The parse test checks null results and ParsePosition reporting, and the lapse test builds times
 * relative to the current clock.
 */
package com.drameto.letter.nightletter

import com.drameto.letter.nightletter.board.util.DateUtil
import com.drameto.letter.nightletter.board.util.GetTimeLapse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.ParsePosition
import java.util.Calendar
import java.util.Date

class DateHelperTest {

    @Test
    fun dateTimeStringsAreFormatted() {
        assertEquals("2019.03.05", DateUtil.formatDateWithDot("20190305"))
        assertEquals("2019-03-05 09:30", DateUtil.formatDateTimeWithDot("201903050930"))
        assertEquals("2019-03-05 09:30:15", DateUtil.formatDateTimeWithDot("20190305", "093015"))
        // A 16-digit input is expected to format with its trailing digits ignored, while the
        // 10-digit input below is expected to give an empty string.
        assertEquals("2019-03-05 09:30:15", DateUtil.formatDateTimeWithDot("2019030509301599"))
        assertEquals("", DateUtil.formatDateTimeWithDot("2019030509"))
        assertEquals("09:30:15", DateUtil.hh_mm_ss("093015"))
        assertEquals("09:30:15", DateUtil.hhmmss("20190305093015"))
        assertEquals("09:30", DateUtil.hh_mm("0930"))
        assertEquals("20190305", DateUtil.yyyymmdd("20190305093015"))
        assertEquals("2019년 3월 5일", DateUtil.yyyyMMdd_hangul.format(DateUtil.yyyyMMdd.parse("20190305")))
        // Both sides format the same instant, so the check holds in any time zone; dateFormat
        // takes the millisecond count as a decimal string.
        assertEquals(DateUtil.yyyy_MM_dd_HH_mm.format(Date(1551745800000)), DateUtil.yyyy_MM_dd_HH_mm.dateFormat("1551745800000"))
    }

    @Test
    fun dayAndMonthDifferencesCountCalendarUnits() {
        assertEquals(1, DateUtil.getDiffDays("20191231", "20200101"))
        // Differences are signed, second date minus first: from 1 March back to 31 January 2020 is
        // -30, because February 2020 has 29 days (29 + 1).
        assertEquals(-30, DateUtil.getDiffDays("20200301", "20200131"))
        val at = DateUtil.yyyyMMddHHmmss
        // Counts calendar dates, not 24-hour spans: 00:01 to 23:59 on the same day is 0, while
        // 23:59 to 00:01 on the next day, two minutes apart, is 1.
        assertEquals(0, DateUtil.getDiffDays(at.parse("20200110000100"), at.parse("20200110235900")))
        assertEquals(1, DateUtil.getDiffDays(at.parse("20200110235900"), at.parse("20200111000100")))
        assertTrue(DateUtil.sameDay(at.format(Date())))
        assertFalse(DateUtil.sameDay("20000101000000"))
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) + 1
        assertEquals(0, DateUtil.getMonthGapBtwCurrentAndTargetDay(year, month))
        // A target one year back and one month ahead lies eleven months before the current month,
        // so the signed gap is -11.
        assertEquals(-11, DateUtil.getMonthGapBtwCurrentAndTargetDay(year - 1, month + 1))
    }

    @Test
    fun parseGivesNullOnAMismatch() {
        assertNull(DateUtil.yyyyMMdd.parse("today"))
        assertEquals("", DateUtil.formatDateWithDot("march"))
        val failed = ParsePosition(0)
        assertNull(DateUtil.HH_mm.parse("9h", failed))
        // On failure errorIndex marks where matching stopped: index 1, the letter after the single
        // digit.
        assertEquals(1, failed.errorIndex)
        val parsed = ParsePosition(0)
        DateUtil.HH_mm.parse("09:30 later", parsed)
        // Parsing stops right after HH:mm, leaving index 5 at the space, so trailing text does not
        // make the parse fail.
        assertEquals(5, parsed.index)
    }

    @Test
    fun timeLapseTextsByUnitAndTheFallback() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        val day = 24 * 60 * minute
        fun ago(ms: Long) = GetTimeLapse.timeCalculate(now - ms)
        assertEquals("방금 전", ago(30_000))
        // A time ten minutes in the future gives the same text as thirty seconds ago, so a
        // negative age is never reported as such.
        assertEquals("방금 전", ago(-10 * minute))
        assertEquals("5분 전", ago(5 * minute + 30_000))
        assertEquals("3시간 전", ago(3 * 60 * minute + 30_000))
        assertEquals("6일 전", ago(6 * day + minute))
        // 13 days and a minute still counts as one week; 14 days and a minute is two, so weeks are
        // counted by whole sevens of days.
        assertEquals("1주 전", ago(13 * day + minute))
        assertEquals("2주 전", ago(14 * day + minute))
        // The String overload parses a yyyyMMddHHmmss stamp; 150 minutes ago is reported as 2
        // hours, rounded down.
        assertEquals("2시간 전", GetTimeLapse.timeCalculate(DateUtil.yyyyMMddHHmmss.format(Date(now - 150 * minute))))
        // null, a word and the empty string all give the same fallback text; the cast picks the
        // String overload for null.
        for (notADate in listOf(null, "어제", ""))
            assertEquals("얼마 전", GetTimeLapse.timeCalculate(notADate as String?))
    }
}
