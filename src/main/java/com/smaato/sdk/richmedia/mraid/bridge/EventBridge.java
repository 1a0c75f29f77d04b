/*
 * Routes each message the page sends over its event bridge to one listener field, chosen by the
 * message's name. The constructor registers onMessage through Js.listen, which parses the JSON and
 * calls back on the main thread. onMessage reads the "value" field once and then picks the
 * listener. Listener fields are read when a message arrives, not when they are set. A listener set
 * after construction therefore still receives later messages, and a null field turns its message
 * into a no-op.
 */
package com.smaato.sdk.richmedia.mraid.bridge;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.util.MraidBridgeInterface;
import com.smaato.sdk.richmedia.widget.AdWebView;

import org.json.JSONObject;

/**
 * Hands the MRAID commands of the page (the messages of its event bridge) to their listeners, on
 * the main thread: open, playVideo, expand (URL or null), resize, close, unload and
 * addEventListener (with the event name); any other message goes to the key-value listener with
 * its value.
 */
public final class EventBridge {

    @Nullable
    private Consumer<String> onOpen;
    @Nullable
    private Consumer<String> onPlayVideo;
    @Nullable
    private Consumer<String> onExpand;
    @Nullable
    private Consumer<String> onAddEventListener;
    @Nullable
    private Consumer<Whatever> onResize;
    @Nullable
    private Consumer<Whatever> onClose;
    @Nullable
    private Consumer<Whatever> onUnload;
    @Nullable
    private BiConsumer<String, String> onKeyValue;

    public EventBridge(@NonNull AdWebView webView, @NonNull MraidBridgeInterface bridge) {
        Js.listen(webView, bridge, this::onMessage);
    }

    private void onMessage(@NonNull String name, @NonNull JSONObject message) {
        // isNull is true both when "value" is absent and when it holds JSON null, so either case
        // hands null to the listener. Other values go through optString, so a number such as 5
        // arrives as the string "5".
        final String value = message.isNull("value") ? null : message.optString("value");
        switch (name) {
            case "open":
                tell(onOpen, value);
                break;
            case "playVideo":
                tell(onPlayVideo, value);
                break;
            case "expand":
                tell(onExpand, value);
                break;
            case "addEventListener":
                tell(onAddEventListener, value);
                break;
            // resize, close and unload pass no payload. Their listeners get the Whatever.INSTANCE
            // marker, and any "value" in the message is ignored.
            case "resize":
                tell(onResize, Whatever.INSTANCE);
                break;
            case "close":
                tell(onClose, Whatever.INSTANCE);
                break;
            case "unload":
                tell(onUnload, Whatever.INSTANCE);
                break;
            // Every unrecognized name lands here unfiltered. For example, a message named "foo"
            // with value "bar" reaches the key-value listener as ("foo", "bar").
            default:
                if (onKeyValue != null) {
                    onKeyValue.accept(name, value);
                }
        }
    }

    /**
     * Null-safe dispatch for the single-argument cases. With no listener the message is dropped
     * silently.
     */
    private static <T> void tell(@Nullable Consumer<T> listener, @Nullable T value) {
        if (listener != null) {
            listener.accept(value);
        }
    }

    /**
     * Each setter replaces the previous listener for its command. Passing null stops delivery of
     * that command.
     */
    public void setOnOpenListener(@Nullable Consumer<String> listener) {
        onOpen = listener;
    }

    public void setOnPlayVideoListener(@Nullable Consumer<String> listener) {
        onPlayVideo = listener;
    }

    public void setOnExpandListener(@Nullable Consumer<String> listener) {
        onExpand = listener;
    }

    public void setOnAddEventListenerListener(@Nullable Consumer<String> listener) {
        onAddEventListener = listener;
    }

    public void setOnResizeListener(@Nullable Consumer<Whatever> listener) {
        onResize = listener;
    }

    public void setOnCloseListener(@Nullable Consumer<Whatever> listener) {
        onClose = listener;
    }

    public void setOnUnloadListener(@Nullable Consumer<Whatever> listener) {
        onUnload = listener;
    }

    public void setOnKeyValueListener(@Nullable BiConsumer<String, String> listener) {
        onKeyValue = listener;
    }
}
