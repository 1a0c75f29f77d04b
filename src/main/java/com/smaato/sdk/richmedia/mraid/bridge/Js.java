package com.smaato.sdk.richmedia.mraid.bridge;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.richmedia.util.MraidBridgeInterface;
import com.smaato.sdk.richmedia.widget.AdWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The two directions of the page's mraid.js shim (see HtmlUtils): calls of {@code mraidbridge} in
 * the page, and the messages {@code {"name":..,"value":..}} of a bridge.
 */
final class Js {

    private Js() {
    }

    /**
     * Calls {@code mraidbridge.<function>(args)} in the page, on the main thread. Strings are
     * quoted; other values are written as they print (JSON, numbers, booleans, null).
     */
    static void call(@NonNull WebView webView, @NonNull String function, @Nullable Object... args) {
        final StringBuilder js = new StringBuilder("window.mraidbridge&&mraidbridge.").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            js.append(i == 0 ? "" : ",").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
        }
        webView.evaluateJavascript(js.append(')').toString(), null);
    }

    /**
     * A JSON object of the keys and values, given in turn.
     */
    @NonNull
    static JSONObject json(@NonNull Object... keysAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }

    /**
     * Hands each message of the bridge (it comes on a thread of the web view) to the consumer on
     * the main thread, with its name; a message that is not such JSON is dropped.
     */
    static void listen(@NonNull AdWebView webView, @NonNull MraidBridgeInterface bridge,
                       @NonNull BiConsumer<String, JSONObject> consumer) {
        final Handler handler = Threads.newUiHandler();
        bridge.init(webView, message -> handler.post(() -> {
            try {
                final JSONObject json = new JSONObject(message);
                consumer.accept(json.getString("name"), json);
            } catch (JSONException ignored) {
                // not a message of the shim
            }
        }));
    }
}
