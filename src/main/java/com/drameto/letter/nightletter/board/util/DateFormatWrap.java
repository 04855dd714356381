/*
 * Wraps one SimpleDateFormat, built from a pattern with the Korean locale, so callers can format
 * Date, Calendar or epoch-millisecond text and parse strings through one object per pattern.
 * Instances come only from getInstance, and each call builds a new wrapper. The pattern string is
 * kept so that parse can build a fresh formatter.
 */
package com.drameto.letter.nightletter.board.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatWrap {

    private final DateFormat formatter;
    private final String format;

    public static DateFormatWrap getInstance(String format) {
        return new DateFormatWrap(format);
    }

    private DateFormatWrap(String format) {
        this.format = format;
        this.formatter = new SimpleDateFormat(format, Locale.KOREAN);
    }

    public Date parse(String string) {
        try {
            // Parsing starts at index 0, and on text that does not fit the pattern this parse
            // returns null instead of throwing.
            return formatter.parse(string, new ParsePosition(0));
        } catch (NoSuchMethodError e) {
            return new SimpleDateFormat(format, Locale.KOREAN).parse(string, new ParsePosition(0));
        }
    }

    public Date parse(String string, ParsePosition pp) {
        try {
            return formatter.parse(string, pp);
        } catch (NoSuchMethodError e) {
            return new SimpleDateFormat(format, Locale.KOREAN).parse(string, pp);
        }
    }

    public String format(Date date) {
        return formatter.format(date);
    }

    /**
     * Formats a time given as epoch milliseconds in decimal, the form the app stores.
     */
    public String dateFormat(String date) {
        return formatter.format(Long.parseLong(date));
    }

    public String format(Calendar date) {
        return formatter.format(date.getTime());
    }
}
