/*
 * Hosts a rich media ad as a web view at the ad's size, with a hidden progress overlay stacked
 * above it. The constructor forwards events from the web view and the screen state monitor to the
 * presenter or the ContentListener. It also registers handlers with the presenter for expand, open
 * URL, unload, resize, close and key-value commands. An expand either moves the existing web view
 * into a full-screen dialog or loads a URL into a second web view there, and dismissing that
 * dialog restores the original layout and reports the close. The presenter is attached and
 * detached with the window, and release tears the web views and presenter down on the main thread.
 */
package com.smaato.sdk.richmedia.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.ViewUtils;
import com.smaato.sdk.richmedia.R;
import com.smaato.sdk.richmedia.ad.InterstitialAdObject;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataRequest;
import com.smaato.sdk.richmedia.mraid.mvp.MvpView;
import com.smaato.sdk.richmedia.mraid.presenter.MraidPresenter;
import com.smaato.sdk.richmedia.util.HtmlUtils;

/**
 * Instances are built only through create, so the lint check for the standard view constructors is
 * suppressed.
 */
@SuppressLint("ViewConstructor")
public final class RichMediaAdView extends AdContentView implements MvpView {

    /**
     * Callbacks for the hosting code; expand, resize and close changes, clicks, navigation URLs,
     * page events and unloads all arrive here.
     */
    public interface ContentListener {

        void onExpanded();

        void onResized();

        void onClosed();

        void onNavigate(@NonNull RichMediaAdView richMediaAdView, @NonNull String url);

        void onEvent(@NonNull String id, @Nullable String arg);

        void onClicked();

        void onUnload();
    }

    @NonNull
    final Logger logger;
    @NonNull
    final AdWebView webView;
    @Nullable
    Dialog dialog;
    @Nullable
    AdWebView expandedWebView;
    @NonNull
    final View progressOverlay;
    @NonNull
    final InterstitialAdObject adConfig;
    @NonNull
    final ContentListener listener;
    @NonNull
    final HtmlUtils richMediaUtils;
    /**
     * Receives view events and sends commands back through the request handlers registered in the
     * constructor.
     */
    @NonNull
    final MraidPresenter presenter;
    /**
     * Tracks resize state; its listener, set in the constructor, reports resize changes and
     * failures.
     */
    @NonNull
    final ScreenStateMonitor stateMonitor;

    @NonNull
    public static RichMediaAdView create(
            @NonNull Logger logger,
            @NonNull Context context,
            @NonNull InterstitialAdObject adConfig,
            @NonNull ContentListener listener,
            @NonNull HtmlUtils richMediaUtils,
            @NonNull AdWebView webView,
            @NonNull MraidPresenter presenter,
            @NonNull ScreenStateMonitor stateMonitor) {
        // Each argument is checked for null before the private constructor runs.
        return new RichMediaAdView(
                Objects.requireNonNull(logger),
                Objects.requireNonNull(context),
                Objects.requireNonNull(adConfig),
                Objects.requireNonNull(listener),
                Objects.requireNonNull(richMediaUtils),
                Objects.requireNonNull(webView),
                Objects.requireNonNull(presenter),
                Objects.requireNonNull(stateMonitor)
        );
    }

    private RichMediaAdView(
            @NonNull Logger logger,
            @NonNull Context context,
            @NonNull InterstitialAdObject adConfig,
            @NonNull ContentListener listener,
            @NonNull HtmlUtils richMediaUtils,
            @NonNull AdWebView webView,
            @NonNull MraidPresenter presenter,
            @NonNull ScreenStateMonitor stateMonitor) {
        super(context);
        this.logger = logger;
        this.adConfig = adConfig;
        this.listener = listener;
        this.richMediaUtils = richMediaUtils;
        this.presenter = presenter;
        this.webView = webView;
        this.stateMonitor = stateMonitor;

        stateMonitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onResizeChanged(boolean resized) {
                // Resized: the presenter hears of the resize before the listener hears onResized.
                // Resize ended: the listener hears onClosed before the presenter closes.
                if (resized) {
                    presenter.onResized();
                    listener.onResized();
                } else {
                    listener.onClosed();
                    presenter.close();
                }
            }

            @Override
            public void onResizeFailed() {
                // A failed resize is reported to the presenter only; the listener hears nothing.
                presenter.onError();
            }
        });

        // Load completion and property changes of the main web view go to the presenter, while
        // clicks, navigation and events go to the listener.
        webView.setListener(new AdWebView.Listener() {
            @Override
            public void onLoaded() {
                presenter.onLoadComplete();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onNavigate(@NonNull String url) {
                // The qualified names reach the outer view and its listener field, so the listener
                // learns which ad view navigated.
                RichMediaAdView.this.listener.onNavigate(RichMediaAdView.this, url);
            }

            @Override
            public void onPropertyChanged(@NonNull String property, boolean value) {
                presenter.setProperty(property, value);
            }

            @Override
            public void onEvent(@NonNull String id, @NonNull String arg) {
                listener.onEvent(id, arg);
            }
        });
        webView.setId(R.id.webView);
        // The ad's dp width and height are converted to pixels here and again on each dialog
        // dismiss, so the restored layout matches the first one.
        int width = UIUtils.dpToPixels(context, adConfig.getWidth());
        int height = UIUtils.dpToPixels(context, adConfig.getHeight());
        // The web view is added first, so the overlay added later draws above it.
        addView(webView, generateDefaultLayoutParams(width, height));
        progressOverlay = new FrameLayout(getContext());
        progressOverlay.setBackgroundResource(R.color.smaato_sdk_richmedia_ui_semitransparent);
        progressOverlay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // an empty click listener keeps touches from passing through the overlay
        progressOverlay.setOnClickListener(view -> { });
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((FrameLayout) progressOverlay).addView(progressBar);
        // Hidden until setOverlayVisible(true) is called.
        progressOverlay.setVisibility(GONE);
        addView(progressOverlay);
        // The view itself is centred in its parent at the ad size.
        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        // Expand request: an expand URL and an optional ViewDataEntry. A non-empty URL
        // means a two-part expand into a second web view. Otherwise the existing web view moves
        // into a full-screen dialog.
        this.presenter.requestExpand((expandUrl, viewDataEntry) -> {
            // Each command handler calls prepareForCommand on the main web view before it acts.
            webView.prepareForCommand();
            final boolean isTwoPartExpand = !TextUtils.isEmpty(expandUrl);
            // A new full-screen dialog is made on every expand and replaces any earlier one in the
            // field.
            this.dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            final DialogContentView dialogContentView = new DialogContentView(getContext());
            dialogContentView.setUp();
            // The close control inside the content view dismisses the dialog, which in turn runs
            // the dismiss listener below.
            dialogContentView.setOnCloseListener(() -> dialog.dismiss());
            // The presenter's expand step runs only once the dialog is actually showing.
            dialog.setOnShowListener(di -> presenter.expand());
            // Dismissing undoes the expand: the second web view is destroyed, or the main web view
            // is put back at the ad size; then the overlay returns, the listener hears onClosed
            // and the presenter closes.
            dialog.setOnDismissListener(di -> {
                if (isTwoPartExpand) {
                    Objects.onNotNull(expandedWebView, expandedWebView -> { expandedWebView.destroy(); });
                } else {
                    final int width_ = UIUtils.dpToPixels(getContext(), adConfig.getWidth());
                    final int height_ = UIUtils.dpToPixels(getContext(), adConfig.getHeight());
                    final LayoutParams layoutParams = generateDefaultLayoutParams(width_, height_);

                    // The web view must leave the dialog content first, because a view with a
                    // parent cannot be added to another one.
                    ViewUtils.removeFromParent(webView);
                    addView(webView, layoutParams);
                }

                // The overlay is re-added after the web view, so it again sits on top.
                ViewUtils.removeFromParent(progressOverlay);
                addView(progressOverlay);

                listener.onClosed();
                presenter.close();
            });

            if (isTwoPartExpand) {
                // two-part expand: the given URL is shown in a second web view
                this.expandedWebView = new AdWebView(getContext(), logger, richMediaUtils);
                // Load completion and property changes of the second web view are ignored; only
                // clicks, navigation and events are forwarded.
                this.expandedWebView.setListener(new AdWebView.Listener() {
                    @Override
                    public void onLoaded() {
                    }

                    @Override
                    public void onClicked() {
                        listener.onClicked();
                    }

                    @Override
                    public void onNavigate(@NonNull String url) {
                        listener.onNavigate(RichMediaAdView.this, url);
                    }

                    @Override
                    public void onPropertyChanged(@NonNull String property, boolean value) {
                    }

                    @Override
                    public void onEvent(@NonNull String id, @NonNull String arg) {
                        listener.onEvent(id, arg);
                    }
                });
                // The second web view loads the expand URL itself, not the ad markup.
                this.expandedWebView.loadFromUrl(expandUrl);
                dialogContentView.addWebView(expandedWebView);

            } else {
                // Detaching first avoids adding a view that still has a parent.
                ViewUtils.removeFromParent(webView);
                final ViewGroup.LayoutParams layoutParams;
                // Without view data the web view fills the dialog; otherwise it takes the entry's
                // width and height as given, with no dp conversion.
                if (viewDataEntry == null) {
                    layoutParams =
                            new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams =
                            new FrameLayout.LayoutParams(viewDataEntry.width, viewDataEntry.height);
                }

				webView.setLayoutParams(layoutParams);
                dialogContentView.addWebView(webView);
            }

            ViewUtils.removeFromParent(progressOverlay);
            // The overlay moves into the dialog so it stays over the expanded content.
            dialogContentView.addView(progressOverlay);

            dialog.setContentView(dialogContentView);
            dialog.show();
            // onExpanded is reported right after show is called, while presenter.expand waits for
            // the show listener.
            listener.onExpanded();
            // The frame of a resize, if any, is dropped without putting the web view back.
            stateMonitor.dropResize();
        });
        // The URL of an open or playVideo command is handed on as a navigation URL.
        this.presenter.requestOpenUrl(url -> {
            webView.prepareForCommand();
            listener.onNavigate(this, url);
        });
        // An unload of the page is passed on to the listener.
        this.presenter.requestUnload(o -> {
            listener.onUnload();
        });
        // A resize carries a pair of rects; its outcome comes back through the monitor listener
        // set above.
        this.presenter.requestResize(rectPair -> {
            webView.prepareForCommand();
            // The monitor resizes both the web view and the overlay from the max size and resized
            // rects.
            stateMonitor.resize(webView, progressOverlay, rectPair.maxSizeRect, rectPair.resizedRect);
        });
        // The page's close command closes the expand dialog and ends a resize.
        this.presenter.requestClose(
                o -> {
                    dismissDialog();
                }
        );
        // Key-value reports are passed straight to the listener's onEvent.
        this.presenter.requestKeyValue(listener::onEvent);
    }

    @MainThread
    public void loadContent() {
        Threads.ensureMainThread();

        // The view data request carries the host app's package name and the ad request of the API
        // context, and the web view receives it together with the ad markup.
        ViewDataRequest request = new ViewDataRequest.Builder(getContext().getPackageName(), adConfig.getSomaApiContext().getApiAdRequest())
                .build();
        webView.loadAdContent(adConfig.getContent(), request);
    }

    @MainThread
    public void setOverlayVisible(boolean visible) {
        Threads.ensureMainThread();

        // GONE rather than INVISIBLE, so the hidden overlay takes no space and no touches.
        progressOverlay.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * If no dialog was ever created, nothing is dismissed, but a resize is still ended. The dialog
     * field is not cleared.
     */
    public void dismissDialog() {
        Objects.onNotNull(dialog, dialog -> dialog.dismiss());
        stateMonitor.closeResize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The presenter holds this view only while it is attached to a window.
        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @MainThread
    public void release() {
        Threads.ensureMainThread();

        // The frame of a resize is dropped first and the presenter is released last, after both
        // web views are destroyed.
        stateMonitor.dropResize();
        webView.destroy();
        // The second web view exists only after a two-part expand.
        Objects.onNotNull(expandedWebView, expandedWebView -> { expandedWebView.destroy(); });
        presenter.release();
    }

    @NonNull
    public AdWebView getWebView() {
        return webView;
    }
}
