/*
 * Decides whether two Calendar values fall on the same calendar day by comparing their era, year
 * and day of year, so the time of day is ignored.
 */
package com.peltemex.callrecorder.util;

import java.util.Calendar;

public class DateFormatter {

    /**
     * False when either date is null.
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        // Each field is read in its own calendar's time zone, and the era is compared too, so the
        // same year number in different eras does not count as a match.
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
