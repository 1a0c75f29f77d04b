package com.smaato.sdk.ub.util;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.collections.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provides supported mime types
 */
public final class MimeTypes {

    /**
     * Each list is checked against the device's MimeTypeMap before use, so a type listed here may
     * still be left out.
     */
    private static final Set<String> htmlMimeTypes = Sets.toSet(Arrays.asList(
            "application/javascript",
            "text/html"
    ));

    private static final Set<String> imageMimeTypes = Sets.toSet(Arrays.asList(
            "image/gif",
            "image/jpeg",
            "image/png",
            "image/bmp",
            "image/webp",
            "image/heif",
            "image/heic"
    ));

    private static final Set<String> videoMimeTypes = Sets.toSet(Arrays.asList(
            "video/mpeg",
            "video/3gpp",
            "video/m4v",
            "video/x-matroska",
            "video/webm",
            "video/mp4",
            "video/x-m4v"
    ));

    /**
     * Returns the set of supported mime types for formats passed as parameters
     * @return @{Set<@{String}>} - Available mime types for passed formats
     */
    @NonNull
    public static Set<String> getMimeTypes(@NonNull Set<AdFormat> formats) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        final Set<String> mimeTypes = new HashSet<>();
        // Formats are checked independently, so several formats yield the union of their types; an
        // empty set yields an empty result.
        if (formats.contains(AdFormat.STATIC_IMAGE)) {
            mimeTypes.addAll(filterKnownMimeTypes(imageMimeTypes, mimeTypeMap));
        }
        if (formats.contains(AdFormat.RICH_MEDIA)) {
            mimeTypes.addAll(filterKnownMimeTypes(htmlMimeTypes, mimeTypeMap));
        }
        if (formats.contains(AdFormat.VIDEO)) {
            mimeTypes.addAll(filterKnownMimeTypes(videoMimeTypes, mimeTypeMap));
        }
        // A new HashSet is returned each call, so callers may modify it.
        return mimeTypes;
    }

    /**
     * Returns the set of supported mime types for passed format
     * @param format - format to be checked
     * @return @{Set<String>} - Available mime types for passed format
     */
    @NonNull
    public static Set<String> getMimeTypesForFormat(@NonNull AdFormat format) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (format == AdFormat.STATIC_IMAGE) {
            return filterKnownMimeTypes(imageMimeTypes, mimeTypeMap);
        } else if (format == AdFormat.RICH_MEDIA) {
            return filterKnownMimeTypes(htmlMimeTypes, mimeTypeMap);
        } else if (format == AdFormat.VIDEO) {
            return filterKnownMimeTypes(videoMimeTypes, mimeTypeMap);
        }
        // Any other format has no mime types; this empty set is immutable, unlike the other
        // results.
        return Collections.emptySet();
    }

    @NonNull
    private static Set<String> filterKnownMimeTypes(@NonNull Set<String> baseTypes,
                                                    @NonNull MimeTypeMap mimeTypeMap) {
        // checks if a provided mimeType is known on the device
        // returns matching supported mime types
        final Set<String> supported = new HashSet<>();
        for (String mime : baseTypes) {
            // A type the device does not recognise is dropped.
            if (mimeTypeMap.hasMimeType(mime)) {
                supported.add(mime);
            }
        }
        return supported;
    }
}
