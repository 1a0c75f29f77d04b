/*
 * Static helpers that read single values of three X-SMT headers from a response's header map. Each
 * goes through one lookup on a shared HeaderUtils.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.HeaderUtils;

import java.util.List;
import java.util.Map;

/**
 * Reads the ad server's headers of an ad response.
 */
public final class ApiUtils {

    /**
     * Created once when the class loads and used by all three methods.
     */
    private static final HeaderUtils HEADER_UTILS = new HeaderUtils();

    private ApiUtils() {
    }

    @Nullable
    public static String retrieveCsm(@NonNull Map<String, List<String>> headers) {
        return HEADER_UTILS.extractHeaderSingleValue(headers, "X-SMT-CSM");
    }

    @Nullable
    public static String retrieveSessionId(@NonNull Map<String, List<String>> headers) {
        return HEADER_UTILS.extractHeaderSingleValue(headers, "X-SMT-SessionId");
    }

    /**
     * The creative id.
     */
    @Nullable
    public static String retrieveSci(@NonNull Map<String, List<String>> headers) {
        return HEADER_UTILS.extractHeaderSingleValue(headers, "X-SMT-SCI");
    }
}
