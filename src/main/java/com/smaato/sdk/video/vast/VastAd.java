/*
 * Parses VAST XML in one forward pass with a pull parser and keeps only the fields the presenter
 * reads; parse builds the object once. Tracking URLs are grouped by a key. Impression and
 * ClickTracking elements use their tag name as the key, and Tracking elements use their event
 * attribute.
 */
package com.smaato.sdk.video.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Xml;

import com.smaato.sdk.core.ad.AdObject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the video presenter needs of a VAST inline linear ad: the first media file Android can
 * play, the duration, the click-through URL and the tracking URLs by event ("Impression",
 * "ClickTracking" and the Tracking events of the creative, e.g. "start", "complete", "skip").
 */
final class VastAd implements AdObject {

    /**
     * A MediaFile whose type attribute is missing or not in this list is skipped.
     */
    private static final List<String> PLAYABLE_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    @NonNull
    final String mediaFileUrl;
    final long durationMillis;
    @Nullable
    final String clickThroughUrl;
    @NonNull
    private final Map<String, List<String>> trackingUrls;

    private VastAd(@NonNull String mediaFileUrl, long durationMillis, @Nullable String clickThroughUrl,
                   @NonNull Map<String, List<String>> trackingUrls) {
        this.mediaFileUrl = mediaFileUrl;
        this.durationMillis = durationMillis;
        this.clickThroughUrl = clickThroughUrl;
        this.trackingUrls = trackingUrls;
    }

    @NonNull
    List<String> getTrackingUrls(@NonNull String event) {
        // An event with no URLs gives an empty list rather than null, so callers can loop without
        // a check.
        final List<String> urls = trackingUrls.get(event);
        return urls == null ? Collections.emptyList() : urls;
    }

    /**
     * @throws XmlPullParserException when the XML is malformed or has no playable media file
     */
    @NonNull
    static VastAd parse(@NonNull String xml) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        final Map<String, List<String>> tracking = new HashMap<>();
        String mediaFile = null;
        String clickThrough = null;
        long duration = 0;
        // Every start tag in the document is visited regardless of nesting, so elements from
        // several creatives all feed the same fields.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // For Tracking the key is the event attribute, which may be null; such a tag is
            // skipped by the null check below.
            final String event = parser.getName().equals("Tracking") ? parser.getAttributeValue(null, "event") : parser.getName();
            switch (parser.getName()) {
                case "Impression":
                case "ClickTracking":
                case "Tracking":
                    if (event != null) {
                        final List<String> urls = tracking.get(event);
                        // nextText leaves the parser on this element's end tag, so the loop's
                        // next() continues after it. Repeated events append to the same list in
                        // document order.
                        final String url = parser.nextText().trim();
                        if (urls == null) {
                            tracking.put(event, new ArrayList<>(Collections.singletonList(url)));
                        } else {
                            urls.add(url);
                        }
                    }
                    break;
                case "ClickThrough":
                    // A later ClickThrough or Duration overwrites an earlier one, so the last one
                    // in the document wins.
                    clickThrough = parser.nextText().trim();
                    break;
                case "Duration":
                    duration = toMillis(parser.nextText().trim());
                    break;
                case "MediaFile":
                    // The first playable media file is kept and later playable ones are ignored.
                    if (mediaFile == null && PLAYABLE_TYPES.contains(parser.getAttributeValue(null, "type"))) {
                        mediaFile = parser.nextText().trim();
                    }
                    break;
                default:
            }
        }
        // A media file whose text is only whitespace trims to empty and fails just like a missing
        // one.
        if (mediaFile == null || mediaFile.isEmpty()) {
            throw new XmlPullParserException("VAST ad without a playable media file");
        }
        return new VastAd(mediaFile, duration, clickThrough, tracking);
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds, 0 when malformed.
     */
    private static long toMillis(@NonNull String duration) {
        final String[] parts = duration.split(":");
        try {
            // Example: "00:01:30.5" splits into 0, 1 and 30.5, giving (0 + 60 + 30.5) × 1000 =
            // 90500 ms. "1:30" has only two parts and gives 0.
            return parts.length != 3 ? 0 : Math.round((Integer.parseInt(parts[0]) * 3600
                    + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
