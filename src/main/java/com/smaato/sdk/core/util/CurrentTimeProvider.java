package com.smaato.sdk.core.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The current time.
 */
public class CurrentTimeProvider {

    /**
     * Milliseconds since the epoch (UTC).
     */
    public long currentMillisUtc() {
        return System.currentTimeMillis();
    }

    /**
     * The current year in UTC.
     */
    public int getCurrentYear() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR);
    }
}
