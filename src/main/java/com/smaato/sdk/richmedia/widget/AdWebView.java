package com.smaato.sdk.richmedia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataRequest;
import com.smaato.sdk.richmedia.util.HtmlUtils;

/**
 * The web view that shows a creative. Once the page has loaded, a link the user follows is a click
 * and is handed to the listener instead of being loaded; other navigation is dropped.
 */
@SuppressLint("ViewConstructor")
public final class AdWebView extends RichMediaWebView {

    /**
     * Told of the page's load and of the user's clicks.
     */
    public interface Listener {
        void onLoaded();

        /**
         * The user clicked the ad.
         */
        void onClicked();

        void onNavigate(@NonNull String url);

        void onPropertyChanged(@NonNull String property, boolean value);

        void onEvent(@NonNull String id, @NonNull String arg);
    }

    @NonNull
    private final HtmlUtils htmlUtils;
    @Nullable
    private Listener listener;
    private boolean loaded;
    private boolean touched;

    public AdWebView(@NonNull Context context, @NonNull Logger logger, @NonNull HtmlUtils htmlUtils) {
        super(context);
        this.htmlUtils = Objects.requireNonNull(htmlUtils);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loaded) {
                    loaded = true;
                    Objects.onNotNull(listener, Listener::onLoaded);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (loaded && touched) {
                    touched = false;
                    Objects.onNotNull(listener, l -> {
                        l.onClicked();
                        l.onNavigate(url);
                    });
                } else if (loaded) {
                    logger.info(LogDomain.MRAID, "Dropped navigation without a click: %s", url);
                }
                return loaded;
            }
        });
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * A command of the creative (open, expand, resize) follows: it counts as the user's click.
     */
    public void prepareForCommand() {
        Objects.onNotNull(listener, Listener::onClicked);
    }

    public void loadFromUrl(@NonNull String url) {
        loadUrl(url);
    }

    /**
     * Loads the creative's markup as a page with the MRAID environment of the request.
     */
    public void loadAdContent(@NonNull String content, @NonNull ViewDataRequest request) {
        loadDataWithBaseURL(null, htmlUtils.buildHtml(content, request), "text/html", "UTF-8", null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touched = true;
        }
        return super.onTouchEvent(event);
    }
}
