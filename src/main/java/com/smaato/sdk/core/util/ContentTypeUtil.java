package com.smaato.sdk.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads the parts of a Content-Type header value, e.g. "text/html; charset=UTF-8".
 */
public final class ContentTypeUtil {

    private ContentTypeUtil() {
    }

    /**
     * The charset parameter without quotes ("UTF-8" in the example), or null when there is none.
     */
    @Nullable
    public static String parseCharset(@NonNull String contentType) {
        final String[] parts = contentType.split(";");
        for (int i = 1; i < parts.length; i++) {
            final String part = parts[i].trim();
            final int index = part.indexOf('=');
            if (index > 0 && part.substring(0, index).trim().equalsIgnoreCase("charset")) {
                final String charset = part.substring(index + 1).trim().replace("\"", "");
                return charset.isEmpty() ? null : charset;
            }
        }
        return null;
    }

    /**
     * The MIME type ("text/html" in the example), or null when the value has none.
     */
    @Nullable
    public static String parseMimeType(@NonNull String contentType) {
        final int index = contentType.indexOf(';');
        final String mimeType = (index < 0 ? contentType : contentType.substring(0, index)).trim();
        return mimeType.indexOf('/') > 0 ? mimeType : null;
    }
}
