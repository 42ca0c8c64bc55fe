/*
 * Converts between Calendar and the Types.DateTime value-and-scale pair, and formats dates for
 * display. buildCalendarFromDateTime scales the value to epoch milliseconds, and buildDateTime
 * writes a calendar's milliseconds as the value under the given scale. getPassedTime builds a
 * relative label, using isDateToday and isDateYesterday for older times.
 */
package org.evrania.business.main.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.evrania.ui.connectivitylayer.Types;

/**
 * Класс, предназначенный для работы с датами.
 */

public class DateTimeUtils {

    public static Calendar buildCalendarFromDateTime(Types.DateTime dateTime) {

        // Values 0 and -1 both mean no date and yield null, so callers must handle a null
        // Calendar.
        if (dateTime.getValue() == 0 || dateTime.getValue() == -1) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();

        long time = dateTime.getValue();
        // Each scale is multiplied up to milliseconds since the epoch; e.g. 2 DAYS gives 2 *
        // 86,400,000 = 172,800,000 ms. Scales not listed return null, like empty values.
        switch (dateTime.getScale()) {

            case DAYS:
                calendar.setTimeInMillis(time * 60 * 60 * 24 * 1000);
                break;
            case HOURS:
                calendar.setTimeInMillis(time * 60 * 60 * 1000);
                break;
            case MINUTES:
                calendar.setTimeInMillis(time * 60 * 1000);
                break;
            case SECONDS:
                calendar.setTimeInMillis(time * 1000);
                break;
            case MILLISECONDS:
                calendar.setTimeInMillis(time);
                break;
            case TICKS:
                // A tick is 100 ns, so TICKS are divided by 10,000: 50,000,000 ticks become
                // 5,000 ms; integer division drops the remainder.
                calendar.setTimeInMillis(time / 10000);
                break;
            default:
                return null;

        }

        return calendar;

    }

    /**
     * A null date leaves the value unset, so the built DateTime carries only the scale and the
     * builder's default value.
     */
    public static Types.DateTime buildDateTime(Calendar date, Types.DateTime.TimeSpanScale timeSpanScale) {
        Types.DateTime.Builder builder = Types.DateTime.newBuilder();

        builder.setScale(timeSpanScale);

        if (date != null) {

            builder.setValue(date.getTimeInMillis());

        }

        return builder.build();

    }

    public static long calendarToMills(Calendar calendar) {

        return calendar.getTimeInMillis();

    }

    /**
     * Chooses a label by elapsed minutes: under 15, 15 to 29 and 30 to 59 each get a fixed phrase.
     * Past that, today, then yesterday, then the "dd MMMM" date. E.g. 20 minutes ago is 1,200,000
     * ms, which gives 20 minutes and the second phrase.
     */
    public static String getPassedTime(Calendar calendar) {
        DateFormat formatDate = new SimpleDateFormat("dd MMMM");
        String dateString = formatDate.format(calendar.getTime());
        Calendar calendarCurrent = Calendar.getInstance();

        long millisecondsPass = calendarCurrent.getTimeInMillis() - calendar.getTimeInMillis();
        // Milliseconds become seconds before the int cast, then minutes; a calendar in the future
        // gives a negative count and lands in the first branch.
        int minutesPass = (int) (millisecondsPass / 1000);
        minutesPass = minutesPass / 60;
        String dateFormatString = null;
        if (minutesPass < 15) {
            dateFormatString = "Только что";
        } else if (minutesPass >= 15 && minutesPass < 30){
            dateFormatString = "Полчаса назад";
        } else if (minutesPass >= 30 && minutesPass < 60){
            dateFormatString = "Час назад";
        } else if (isDateToday(calendar)){
            dateFormatString = "Сегодня";
        } else if (isDateYesterday(calendar)){
            dateFormatString = "Вчера";
        } else {
            dateFormatString = dateString;
        }

        return dateFormatString;
    }


    /**
     * DateUtils.isToday compares with the current day in the device's default time zone.
     */
    public static boolean isDateToday(Calendar date) {

        return DateUtils.isToday(date.getTimeInMillis());

    }

    /**
     * Takes today's date at midnight and steps back one day; add rolls over months and years, e.g.
     * 1 January becomes 31 December. Then compares year, month and day only, ignoring the time of
     * day.
     */
    public static boolean isDateYesterday(Calendar date) {

        Calendar now = Calendar.getInstance();
        GregorianCalendar gregorianCalendar = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        gregorianCalendar.add(Calendar.DATE, -1);

        boolean isYesterday = gregorianCalendar.get(GregorianCalendar.YEAR) == date.get(GregorianCalendar.YEAR) &&
                gregorianCalendar.get(GregorianCalendar.MONTH) == date.get(GregorianCalendar.MONTH) &&
                gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH) == date.get(GregorianCalendar.DAY_OF_MONTH);

        return isYesterday;

    }

    public static String getDateString(Calendar date){

        DateFormat formatDate = new SimpleDateFormat("dd MMMM");
        return formatDate.format(date.getTime());

    }
    public static int getDayOfYear(Calendar calendar){
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 24-hour hours and minutes, e.g. 14:05.
     */
    public static String getMessageTime (Calendar calendar){
        DateFormat formatTime = new SimpleDateFormat("HH:mm");
        return formatTime.format(calendar.getTime());
    }

}
