/*
 * Carries MRAID properties in both directions between native code and the page. The outbound
 * setters build a one-key JSON object and send it through set, which evaluates mraidbridge.set in
 * the page. Inbound messages arrive through Js.listen on the main thread and reach onMessage. It
 * stores expand and resize properties in fields and pushes orientation properties into a change
 * notifier that other code can observe. The stored values stay null until the creative sends them,
 * and each later message replaces them rather than merging.
 */
package com.smaato.sdk.richmedia.mraid.bridge;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.ad.GeoType;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.StandardChangeNotifier;
import com.smaato.sdk.richmedia.mraid.LayoutHelper;
import com.smaato.sdk.richmedia.mraid.dataprovider.DisplayInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.OrientationProperties;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataEntry;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewportCalculator;
import com.smaato.sdk.richmedia.mraid.exception.MraidException;
import com.smaato.sdk.richmedia.util.MraidBridgeInterface;
import com.smaato.sdk.richmedia.util.OrientationUtils;
import com.smaato.sdk.richmedia.widget.AdWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The MRAID properties of the page: it writes those the native side knows, and reads the expand,
 * resize and orientation properties that the creative sets (the messages of its properties
 * bridge); a wrong one is reported to the message listener (name, error).
 */
public final class PropertiesBridge {

    @NonNull
    private final AdWebView webView;
    /**
     * Starts with no forced orientation and orientation change allowed, so getValue and listeners
     * have a value before the creative sends any.
     */
    @NonNull
    private final ChangeNotifier<OrientationProperties> orientationPropertiesNotifier =
            new StandardChangeNotifier<>(new OrientationProperties(OrientationUtils.Orientation.NONE, true));
    @Nullable
    private ViewportCalculator viewportCalculator;
    @Nullable
    private ViewDataEntry viewDataEntry;
    @Nullable
    private BiConsumer<String, String> messageListener;

    public PropertiesBridge(@NonNull AdWebView webView, @NonNull MraidBridgeInterface bridge) {
        this.webView = webView;
        Js.listen(webView, bridge, this::onMessage);
    }

    /**
     * Every failure here is caught and reported with the message name, and the stored state is
     * left unchanged. This covers a missing or non-object value, a missing or non-integer resize
     * width or height, a resize below the minimum, an orientation with no matching constant, and
     * an unknown property name.
     */
    private void onMessage(@NonNull String name, @NonNull JSONObject message) {
        try {
            final JSONObject value = message.optJSONObject("value");
            if (value == null) {
                throw new MraidException("No " + name + " given");
            }
            switch (name) {
                case "expandProperties":
                    // A missing or negative width or height becomes MATCH_PARENT; others are
                    // converted from dp through toPx. For example, {"width":320} gives the
                    // converted 320 dp width and a height of MATCH_PARENT.
                    viewDataEntry = new ViewDataEntry(toPx(value.optInt("width", -1)), toPx(value.optInt("height", -1)));
                    break;
                case "resizeProperties":
                    final int width = value.getInt("width");
                    final int height = value.getInt("height");
                    // Width and height are required, because getInt throws when either is absent.
                    // A size such as 49x100 rejects the whole message and keeps the earlier
                    // calculator.
                    if (width < 50 || height < 50) {
                        throw new MraidException("The resized ad must be at least 50x50");
                    }
                    // Offsets default to 0 and allowOffscreen defaults to true when the creative
                    // leaves them out.
                    viewportCalculator = new ViewportCalculator(width, height, value.optInt("offsetX"), value.optInt("offsetY"),
                            value.optBoolean("allowOffscreen", true));
                    break;
                case "orientationProperties":
                    // The name is upper-cased to match the enum constant, so the default "none"
                    // gives NONE. A name with no matching constant throws
                    // IllegalArgumentException, which is reported.
                    orientationPropertiesNotifier.newValue(new OrientationProperties(
                            OrientationUtils.Orientation.valueOf(value.optString("forceOrientation", "none").toUpperCase(Locale.ROOT)),
                            value.optBoolean("allowOrientationChange", true)));
                    break;
                default:
                    throw new MraidException("Unknown properties " + name);
            }
        } catch (MraidException | JSONException | IllegalArgumentException e) {
            if (messageListener != null) {
                messageListener.accept(name, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * The -1 default from optInt marks an absent size and maps to MATCH_PARENT instead of being
     * converted.
     */
    private int toPx(int dp) {
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : UIUtils.dpToPixels(webView.getContext(), dp);
    }

    public void setMessageListener(@Nullable BiConsumer<String, String> messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * The resize properties, or null before the creative sets them.
     */
    @Nullable
    public ViewportCalculator getViewportCalculator() {
        return viewportCalculator;
    }

    /**
     * The expand properties (size in px, or MATCH_PARENT), or null before the creative sets them.
     */
    @Nullable
    public ViewDataEntry getViewDataEntry() {
        return viewDataEntry;
    }

    @NonNull
    public ChangeNotifier<OrientationProperties> getOrientationPropertiesNotifier() {
        return orientationPropertiesNotifier;
    }

    public void setDisplayInfo(@NonNull DisplayInfo displayInfo) {
        set("currentAppOrientation", Js.json("orientation", displayInfo.orientation.name().toLowerCase(Locale.ROOT),
                "locked", displayInfo.locked));
    }

    public void setScreenSize(@NonNull Rect screenSize) {
        set("screenSize", Js.json("width", screenSize.width(), "height", screenSize.height()));
    }

    public void setMaxSize(@NonNull Rect maxSize) {
        set("maxSize", Js.json("width", maxSize.width(), "height", maxSize.height()));
    }

    /**
     * Position properties always report x and y as 0; only the size carries information.
     */
    public void setDefaultPosition(@NonNull Size size) {
        set("defaultPosition", Js.json("x", 0, "y", 0, "width", size.width, "height", size.height));
    }

    public void setCurrentPosition(@NonNull Size size) {
        set("currentPosition", Js.json("x", 0, "y", 0, "width", size.width, "height", size.height));
    }

    /**
     * The location (MRAID type 1 GPS, 3 user provided), or -1 without one.
     */
    public void setLayoutHelper(@NonNull LayoutHelper location) {
        // Latitude and longitude arrive as formatted strings and are parsed into doubles, so the
        // page gets JSON numbers. Any geo type other than GPS is sent as 3.
        final GeoInfo geoInfo = location.geoInfo;
        set("location", geoInfo == null ? -1 : Js.json("lat", Double.valueOf(geoInfo.getFormattedLatitude()),
                "lon", Double.valueOf(geoInfo.getFormattedLongitude()), "type", geoInfo.getGeoType() == GeoType.GPS ? 1 : 3));
    }

    /**
     * The enum name is lower-cased, so INLINE is sent as "inline".
     */
    public void setViewabilityInfo(@NonNull ViewabilityInfo placementType) {
        set("placementType", placementType.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The list is sent as a JSON array in its own order.
     */
    public void setSupportedFeatures(@NonNull List<String> features) {
        set("supports", new JSONArray(features));
    }

    /**
     * Sends one property per call. For example, set("maxSize", {"width":360,"height":640})
     * evaluates window.mraidbridge&&mraidbridge.set({"maxSize":{"width":360,"height":640}}) in the
     * page.
     */
    private void set(@NonNull String property, @NonNull Object value) {
        Js.call(webView, "set", Js.json(property, value));
    }
}
