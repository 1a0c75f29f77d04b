package com.smaato.sdk.richmedia.mraid.bridge;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.smaato.sdk.richmedia.mraid.MraidEnvironment;
import com.smaato.sdk.richmedia.mraid.dataprovider.ScreenMetrics;
import com.smaato.sdk.richmedia.widget.AdWebView;

import java.util.Locale;

/**
 * Fires the MRAID events of the page.
 */
public final class CommandBridge {

    @NonNull
    private final AdWebView webView;

    public CommandBridge(@NonNull AdWebView webView) {
        this.webView = webView;
    }

    /**
     * exposureChange: the exposed percentage and the visible rect (dp).
     */
    public void setExposure(@NonNull ScreenMetrics screenMetrics) {
        final Rect visible = screenMetrics.visibleRect;
        Js.call(webView, "fire", "exposureChange", screenMetrics.exposedPercentage,
                Js.json("x", visible.left, "y", visible.top, "width", visible.width(), "height", visible.height()), null);
    }

    /**
     * stateChange (and the state).
     */
    public void setState(@NonNull ScreenMetrics.ScreenMetricsUpdate state) {
        Js.call(webView, "fire", "stateChange", state.name().toLowerCase(Locale.ROOT));
    }

    /**
     * sizeChange, when the screen size changes (dp).
     */
    public void setScreenSize(@NonNull Rect screenSize) {
        Js.call(webView, "fire", "sizeChange", screenSize.width(), screenSize.height());
    }

    /**
     * error: the message and the action (the MRAID command) that failed.
     */
    public void notifyMessage(@NonNull String action, @NonNull String message) {
        Js.call(webView, "fire", "error", message, action);
    }

    /**
     * audioVolumeChange: the volume in percent, or null.
     */
    public void setEnvironment(@NonNull MraidEnvironment mraidEnvironment) {
        Js.call(webView, "fire", "audioVolumeChange", mraidEnvironment.audioVolume);
    }

    /**
     * viewableChange (and the viewable property).
     */
    public void setViewable(boolean viewable) {
        Js.call(webView, "fire", "viewableChange", viewable);
    }
}
