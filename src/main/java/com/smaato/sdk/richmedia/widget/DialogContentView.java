package com.smaato.sdk.richmedia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smaato.sdk.core.util.ViewUtils;
import com.smaato.sdk.richmedia.R;

/**
 * The frame of an expanded or resized ad: a container for the web view and a close button.
 */
@SuppressLint("ViewConstructor")
final class DialogContentView extends FrameLayout {

    DialogContentView(@NonNull Context context) {
        super(context);
    }

    void setUp() {
        inflate(getContext(), R.layout.smaato_sdk_richmedia_layout_closable, this);
    }

    void setOnCloseListener(@NonNull Runnable onClose) {
        findViewById(R.id.close).setOnClickListener(view -> onClose.run());
    }

    /**
     * Adds the web view to the container, with the layout params it has.
     */
    void addWebView(@NonNull AdWebView webView) {
        ((ViewGroup) findViewById(R.id.container)).addView(webView);
    }

    void dismiss() {
        ViewUtils.removeFromParent(this);
    }
}
