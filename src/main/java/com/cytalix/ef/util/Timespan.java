/*
 * Sets the inherited duration to end minus start, in milliseconds.
 */
package com.cytalix.ef.util;

import java.util.Date;

public class Timespan extends Times {
    public Timespan(Date start, Date end) {
        super();
        times = end.getTime()- start.getTime();
    }
}
