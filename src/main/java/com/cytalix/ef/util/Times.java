/*
 * Holds a duration in milliseconds and breaks it into calendar-like units to build Korean
 * elapsed-time phrases such as "1년 2개월 전". Each getter divides the result of the one below it, so
 * a month is 4 weeks (28 days) and a year is 12 months (336 days). The three getElapsed methods
 * copy the value into a scratch Times and peel off years, months, weeks, days and hours in turn.
 * Each later unit therefore holds only the remainder.
 */
package com.cytalix.ef.util;

public class Times {
    /**
     * Duration in milliseconds, package-visible and set directly by Timespan. A negative value
     * makes every unit zero or negative, so no unit text is appended.
     */
    long times = 0;

    public long getMilliseconds() {
        return times;
    }

    public long getSeconds() {
        return times / (1000);
    }
    public long getMinutes() {
        return getSeconds() / (60);
    }
    public long getHours() {
        return getMinutes() / (60);
    }
    public long getDays() {
        return getHours() / (24);
    }

    public long getWeeks() {
        return getDays() / (7);
    }

    public long getMonths() {
        // Truncating division: 27 days gives 3 weeks and 0 months.
        return getWeeks() / 4;
    }
    public long getYears() {
        return getMonths() / 12;
    }

    /**
     * Lists every nonzero unit from years down to minutes, separated by spaces. Seconds are
     * dropped, so anything under a minute gives an empty string. Example: 90,061,000 ms is 1 day,
     * 1 hour, 1 minute and 1 second, giving "1일 1시간 1분", plus " 전" when postpend is true.
     */
    public String getElapsed(boolean postpend /* = true */) {
        StringBuilder result = new StringBuilder();
        Times d = new Times();
        d.times = times;

        long years = d.getYears();
        // The product is long only because years comes first. The constants alone exceed the int
        // range (12*4*7*24*3600*1000 is 29,030,400,000), so reordering the factors would wrap.
        d.times -= years*12*4*7*24*3600*1000;
        long months = d.getMonths();
        d.times -= months*4*7*24*3600*1000;
        long weeks = d.getWeeks();
        d.times -= weeks*7*24*3600*1000;
        long days = d.getDays();
        d.times -= days*24*3600*1000;
        long hours = d.getHours();
        d.times -= hours*3600*1000;
        long mins = d.getMinutes();

        if (years > 0) result.append(String.format("%d년", years));
        if (months > 0) result.append(String.format("%s%d개월", result.length() > 0 ? " " : "", months));
        if (weeks > 0) result.append(String.format("%s%d주", result.length() > 0 ? " " : "", weeks));
        if (days > 0) result.append(String.format("%s%d일", result.length() > 0 ? " " : "", days));
        if (hours > 0) result.append(String.format("%s%d시간", result.length() > 0 ? " " : "", hours));
        if (mins > 0) result.append(String.format("%s%d분", result.length() > 0 ? " " : "", mins));

        if (postpend && result.length() > 0) result.append(" 전");

        return result.toString();
    }

    /**
     * Shows only years and months when either is nonzero; otherwise it shows weeks down to
     * minutes, with minutes rounded down to a multiple of ten. When nothing is left to print, the
     * result is "10분이내" whatever postpend is. " 전" is added only to a non-empty unit list.
     * Example: 25 minutes gives "20분 전".
     */
    public String getElapsedProximary(boolean postpend /* = true */) {
        StringBuilder result = new StringBuilder();
        Times d = new Times();
        d.times = times;

        long years = d.getYears();
        d.times -= years*12*4*7*24*3600*1000;
        long months = d.getMonths();
        d.times -= months*4*7*24*3600*1000;
        long weeks = d.getWeeks();
        d.times -= weeks*7*24*3600*1000;
        long days = d.getDays();
        d.times -= days*24*3600*1000;
        long hours = d.getHours();
        d.times -= hours*3600*1000;
        // Integer division rounds down: 37 minutes becomes 30, and 9 becomes 0.
        long mins = d.getMinutes()/10*10;

        if (years > 0) result.append(String.format("%d년", years));
        if (months > 0) result.append(String.format("%s%d개월", result.length() > 0 ? " " : "", months));

        if (result.length()==0) {
            if (weeks > 0) result.append(String.format("%s%d주", result.length() > 0 ? " " : "", weeks));
            if (days > 0) result.append(String.format("%s%d일", result.length() > 0 ? " " : "", days));
            if (hours > 0) result.append(String.format("%s%d시간", result.length() > 0 ? " " : "", hours));
            if (mins > 0) result.append(String.format("%s%d분", result.length() > 0 ? " " : "", mins));
        }

        if (postpend && result.length() > 0) result.append(" 전");
        else if (result.length() == 0) result.append("10분이내");

        return result.toString();
    }

    /**
     * Whole days are counted after removing years and months, so weeks fold into days: 20 days
     * gives "20일 전". When years or months are present, days are not shown. When all three are
     * zero, the result is "0일" without postpend and empty with it.
     */
    public String getElapsedPerDays(boolean postpend /* = true */) {
        StringBuilder result = new StringBuilder();
        Times d = new Times();
        d.times = times;

        long years = d.getYears();
        d.times -= years*12*4*7*24*3600*1000;
        long months = d.getMonths();
        d.times -= months*4*7*24*3600*1000;
        long days = d.getDays();

        if (years > 0) result.append(String.format("%d년", years));
        if (months > 0) result.append(String.format("%s%d개월", result.length() > 0 ? " " : "", months));

        if (result.length()==0) {
            if(days > 0) {
                if (result.length() == 0) {
                    if (postpend) result.append(String.format("%d일 전", days));
                    else result.append(String.format("%d일", days));
                } else {
                    if (postpend) result.append(String.format("%s%d일 전", result.length() > 0 ? " " : "", days));
                    else result.append(String.format("%s%d일", result.length() > 0 ? " " : "", days));
                }
            } else {
                if(result.length() == 0 && !postpend) {
                    result.append(String.format("0일"));
                }
            }
        } else {
            if (postpend && result.length() > 0) result.append(" 전");
        }
        return result.toString();
    }

}
