/*
 * Returns the length of a month counted from 0. February (1) has 29 days in Gregorian leap years,
 * April, June, September and November have 30, and every other month has 31.
 */
package util;

public final class CalendarUtil {

    /**
     * @param month month, 0 for January
     */
    public static int daysInMonth(int month, int year) {
        if (month == 1) {
            return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
        }
        if (month == 3 || month == 5 || month == 8 || month == 10) {
            return 30;
        }
        return 31;
    }
}
