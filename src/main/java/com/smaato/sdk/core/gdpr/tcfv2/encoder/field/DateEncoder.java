package com.smaato.sdk.core.gdpr.tcfv2.encoder.field;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns dates into epoch milliseconds.
 */
public final class DateEncoder {

    private static final DateEncoder INSTANCE = new DateEncoder();

    private DateEncoder() {
    }

    @NonNull
    public static DateEncoder getInstance() {
        return INSTANCE;
    }

    /**
     * An HTTP date header (RFC 1123, e.g. "Sun, 06 Nov 1994 08:49:37 GMT") in epoch
     * milliseconds, or null when it is absent or not such a date.
     */
    @Nullable
    public Long decodeHeaderDate(@Nullable String headerDate) {
        if (headerDate == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(headerDate).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
