package com.smaato.sdk.richmedia.widget;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.ViewUtils;

/**
 * Resizes an ad (MRAID resize): the web view and its overlay move into a frame with a close button
 * over the window's content, at the resized rect; closing the frame puts them back.
 */
public final class ScreenStateMonitor {

    /**
     * Told of a resize (resized true), of its end (false), and of a resize that cannot be done
     * ({@link #onResizeFailed()}).
     */
    public interface ScreenStateListener {
        void onResizeChanged(boolean resized);

        void onResizeFailed();
    }

    @Nullable
    private ScreenStateListener listener;
    @Nullable
    private DialogContentView container;
    @Nullable
    private View webView;
    @Nullable
    private View overlay;
    @Nullable
    private ViewGroup parent;
    @Nullable
    private ViewGroup.LayoutParams webViewParams;

    public void setListener(@Nullable ScreenStateListener listener) {
        this.listener = listener;
    }

    /**
     * Ends a resize, if the ad is resized: the web view goes back to its place.
     */
    public void closeResize() {
        Objects.onNotNull(container, ScreenStateConsumer.create(this));
    }

    /**
     * Drops the frame of a resize without telling, when the web view has moved elsewhere or goes.
     */
    public void dropResize() {
        Objects.onNotNull(container, DismissConsumer.getInstance());
        container = null;
    }

    /**
     * @param maxSizeRect the area the ad may use (the max size), in px
     * @param resizedRect the resized rect within it, in px
     */
    public void resize(@NonNull AdWebView webView, @NonNull View overlay, @NonNull Rect maxSizeRect, @NonNull Rect resizedRect) {
        final View root = ViewUtils.getRootView(webView);
        if (!(root instanceof FrameLayout) || !Rect.intersects(maxSizeRect, resizedRect)) {
            Objects.onNotNull(listener, ScreenStateListener::onResizeFailed);
            return;
        }
        if (container == null) {
            this.webView = webView;
            this.overlay = overlay;
            parent = (ViewGroup) webView.getParent();
            webViewParams = webView.getLayoutParams();
            container = new DialogContentView(webView.getContext());
            container.setUp();
            final DialogContentView resized = container;
            container.setOnCloseListener(() -> endResize(this, resized));
            ViewUtils.removeFromParent(webView);
            ViewUtils.removeFromParent(overlay);
            webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addWebView(webView);
            container.addView(overlay);
            ((FrameLayout) root).addView(container);
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resizedRect.width(), resizedRect.height());
        params.leftMargin = resizedRect.left;
        params.topMargin = resizedRect.top;
        container.setLayoutParams(params);
        Objects.onNotNull(listener, l -> l.onResizeChanged(true));
    }

    /**
     * Closes the frame of the resize and puts the web view and overlay back.
     */
    static void endResize(@NonNull ScreenStateMonitor monitor, @NonNull DialogContentView container) {
        if (monitor.container != container) {
            return;
        }
        monitor.container = null;
        container.dismiss();
        ViewUtils.removeFromParent(monitor.webView);
        ViewUtils.removeFromParent(monitor.overlay);
        monitor.webView.setLayoutParams(monitor.webViewParams);
        monitor.parent.addView(monitor.webView, 0);
        monitor.parent.addView(monitor.overlay);
        Objects.onNotNull(monitor.listener, l -> l.onResizeChanged(false));
    }
}
