/*
 * Holds a mutable millisecond timestamp and converts it to and from fixed-width "yyyy-MM-dd
 * HH:mm:ss" text through a caller-supplied Calendar, whose time zone decides which fields are read
 * or written. Long.MIN_VALUE acts as an invalid marker: both parse methods return it for input of
 * the wrong length, and both formatters print "???" for it. The formatters and parsers mutate the
 * Calendar passed in, so one Calendar must not be shared across threads while in use. Ordering,
 * equality and hashing use only the stored long.
 */
package ru.telbeza.core.foundation.common;

import java.util.Calendar;

/**
 * Class representing a moment in time. Customarily, this is a date + time value that includes seconds, milliseconds,
 * and which is free of any time zone assumptions.
 *
 */
public class GDate implements Comparable<GDate> {
    private long time_;

    public GDate (long time) {
        this.time_ = time;
    }

    /**
     * Current wall-clock time in milliseconds since the epoch.
     */
    public GDate () {
        this(System.currentTimeMillis());
    }

    public long getTime () {
        return this.time_;
    }

    public void setTime (long time) {
        this.time_ = time;
    }

    @Override
    public String toString() {
        // A fresh default Calendar, so the output follows the JVM's default time zone and always
        // includes the year.
        Calendar c = Calendar.getInstance();
        
        return toString(c, true);
    }
    
    public String toString(Calendar calendar, boolean withYear) {
        if (getTime() == Long.MIN_VALUE) {
            return "???";
        }

        // Overwrites the caller's calendar time; its time zone maps the instant to local fields.
        calendar.setTimeInMillis(getTime());

        int year    = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added.
        int month   = calendar.get(Calendar.MONTH) + 1;
        int day     = calendar.get(Calendar.DAY_OF_MONTH);

        int hour    = calendar.get(Calendar.HOUR_OF_DAY);
        int minute  = calendar.get(Calendar.MINUTE);
        int second  = calendar.get(Calendar.SECOND);

        StringBuilder buf = new StringBuilder();
        if(withYear) {
            buf.append(year).append('-');
        }
        // Each field is zero-padded to two digits by printing tens then units, e.g. month 7 gives
        // "0" then "7"; this holds for values below 100, while the year is printed unpadded.
        buf.append(month / 10).append(month % 10).append('-').append(day / 10).append(day % 10).append(' ');
        buf.append(hour / 10).append(hour % 10).append(':').append(minute / 10).append(minute % 10).append(':');
        buf.append(second / 10).append(second % 10);

        return buf.toString();
    }
    
    public String toStringDateOnly(Calendar calendar) {
        if (getTime() == Long.MIN_VALUE) {
            return "???";
        }

        calendar.setTimeInMillis(getTime());

        int year    = calendar.get(Calendar.YEAR);
        int month   = calendar.get(Calendar.MONTH) + 1;
        int day     = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder buf = new StringBuilder();
        // The output ends with a trailing space after the day.
        buf.append(year).append('-').append(month / 10).append(month % 10).append('-').append(day / 10).append(day % 10).append(' ');

        return buf.toString();
    }

    /**
     * A null argument ranks after this instance (-1); otherwise the order follows the raw
     * milliseconds.
     */
    public int compareTo (GDate other) {
        if (other == null) {
            return -1;
        }

        long otime = other.getTime();
        long time = getTime();

        if (otime > time) {
            return -1;
        } else if (otime < time) {
            return 1;
        }

        return 0;
    }
    
    public static GDate parseDate (Calendar cal, String day, String time) {
        // Only the lengths are checked; digits are read at fixed offsets, so separators are never
        // validated and a non-digit in a number field throws NumberFormatException.
        if ((day.length() != 10) || (time.length() != 8)) {
            return new GDate(Long.MIN_VALUE);
        }

        cal.set(Calendar.YEAR,          Integer.parseInt(day.substring(0, 4)));
        // Text month 12 becomes Calendar field 11.
        cal.set(Calendar.MONTH,         Integer.parseInt(day.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH,  Integer.parseInt(day.substring(8, 10)));

        cal.set(Calendar.HOUR_OF_DAY,   Integer.parseInt(time.substring(0, 2)));
        cal.set(Calendar.MINUTE,        Integer.parseInt(time.substring(3, 5)));
        cal.set(Calendar.SECOND,        Integer.parseInt(time.substring(6, 8)));
        // Zeroing milliseconds makes two parses of the same text give equal values even if the
        // calendar held a fractional second.
        cal.set(Calendar.MILLISECOND,   0);

        return new GDate(cal.getTimeInMillis());
    }
    
    public static GDate parseDate (Calendar cal, String daytime) {
        // Expects the date and time joined by one character at index 10, which is never checked.
        if (daytime.length() != 19) {
            return new GDate(Long.MIN_VALUE);
        }

        cal.set(Calendar.YEAR,          Integer.parseInt(daytime.substring( 0,  4)));
        cal.set(Calendar.MONTH,         Integer.parseInt(daytime.substring( 5,  7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH,  Integer.parseInt(daytime.substring( 8, 10)));

        cal.set(Calendar.HOUR_OF_DAY,   Integer.parseInt(daytime.substring(11, 13)));
        cal.set(Calendar.MINUTE,        Integer.parseInt(daytime.substring(14, 16)));
        cal.set(Calendar.SECOND,        Integer.parseInt(daytime.substring(17, 19)));
        cal.set(Calendar.MILLISECOND,   0);

        return new GDate(cal.getTimeInMillis());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (time_ ^ (time_ >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass means a subclass instance never equals a plain GDate, unlike the
        // instanceof test in GDataSize.
        if (getClass() != obj.getClass()) {
            return false;
        }
        GDate other = (GDate) obj;
        if (time_ != other.time_) {
            return false;
        }
        return true;
    }
    
    

}
