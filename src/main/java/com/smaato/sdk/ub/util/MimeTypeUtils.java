/*
 * Filters fixed lists of image, rich-media and video MIME types down to those the device's
 * MimeTypeMap recognises. It returns them for a single ad format or as the union over several
 * formats. Both public methods get the MimeTypeMap singleton and pass each candidate set to one
 * private filtering helper; the three constant sets are the only state.
 */
package com.smaato.sdk.ub.util;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.collections.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MimeTypeUtils {

    /**
     * Candidate types per format; only entries the device recognises survive getMimeTypes.
     */
    private static final Set<String> richMediaMimeTypes = Sets.toSet(Arrays.asList(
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

    private MimeTypeUtils() {
    }

    /**
     * Builds a new set on each call; formats other than the three checked ones add nothing, so an
     * empty or unrelated input yields an empty set. Example: {STATIC_IMAGE, VIDEO} gives the
     * recognised image types plus the recognised video types.
     */
    @NonNull
    public static Set<String> getSupportedMimeTypes(@NonNull Set<AdFormat> adFormats) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        Set<String> mimeTypes = new HashSet<>();

        if (adFormats.contains(AdFormat.STATIC_IMAGE)) {
            mimeTypes.addAll(getMimeTypes(imageMimeTypes, mimeTypeMap));
        }

        if (adFormats.contains(AdFormat.RICH_MEDIA)) {
            mimeTypes.addAll(getMimeTypes(richMediaMimeTypes, mimeTypeMap));
        }

        if (adFormats.contains(AdFormat.VIDEO)) {
            mimeTypes.addAll(getMimeTypes(videoMimeTypes, mimeTypeMap));
        }

        return mimeTypes;
    }

    /**
     * Unmatched formats get Collections.emptySet(), which is immutable, so callers cannot add to
     * that result.
     */
    @NonNull
    public static Set<String> getSupportedMimeTypes(@NonNull AdFormat adFormat) {
        final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        if (adFormat == AdFormat.STATIC_IMAGE) {
            return getMimeTypes(imageMimeTypes, mimeTypeMap);
        } else if (adFormat == AdFormat.RICH_MEDIA) {
            return getMimeTypes(richMediaMimeTypes, mimeTypeMap);
        } else if (adFormat == AdFormat.VIDEO) {
            return getMimeTypes(videoMimeTypes, mimeTypeMap);
        }
        return Collections.emptySet();
    }

    @NonNull
    private static Set<String> getMimeTypes(@NonNull Set<String> possibleMimeTypes, @NonNull MimeTypeMap mimeTypeMap) {
        final Set<String> mimeTypes = new HashSet<>();
        for (final String mimeType: possibleMimeTypes) {
            // hasMimeType is true only when the platform maps the type to a file extension, so
            // types the device does not know are dropped.
            if (mimeTypeMap.hasMimeType(mimeType)) {
                mimeTypes.add(mimeType);
            }
        }
        return mimeTypes;
    }

}
