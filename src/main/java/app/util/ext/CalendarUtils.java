package app.util.ext;

import java.util.Calendar;

public final class CalendarUtils {
    /** Returns Calendar object with the specified time from the epoch time */
    public static final Calendar toCalendar(long millis){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public static final long timeOfDayMillis(int hour, int minute){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(0);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    public static final void resetToMidnight(Calendar c){
        c.set(Calendar.HOUR,0);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.AM_PM,Calendar.AM);
    }

    /** Returns epoch time for the midnight at the start of today */
    public static final long todayMidnightMillis(){
        Calendar c = Calendar.getInstance();
        resetToMidnight(c);
        return c.getTimeInMillis();
    }

    /** Returns the week of the year of the given time, as counted by the default calendar */
    public static final int weekOfYear(long millisSinceEpoch){
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(millisSinceEpoch);
        return d.get(Calendar.WEEK_OF_YEAR);
    }


}
