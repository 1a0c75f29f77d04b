/*
 * Shows the ad that InterstitialAd.showAd registered under the id in its start intent. The
 * presenter's ad view fills the screen, and a hidden close button sits in the top-end corner.
 * onCreate hands this activity to the ad, and the ad later calls showCloseButton or finish.
 * onDestroy hands control back through onActivityDestroyed.
 */
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

/**
 * Shows an {@link InterstitialAd} full screen: its presenter's ad view, and a close button once the
 * presenter asks for it. Declared in the library's AndroidManifest.xml.
 */
public class InterstitialAdActivity extends Activity {

    static final String EXTRA_AD_ID = "com.smaato.sdk.interstitial.AD_ID";

    @Nullable
    private InterstitialAd interstitialAd;
    @Nullable
    private ImageButton closeButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing or no ad is registered under the id.
        final InterstitialAd ad = InterstitialAd.getShownAd(getIntent().getStringExtra(EXTRA_AD_ID));
        // Kept even when null, so that onDestroy after the early finish skips onActivityDestroyed.
        interstitialAd = ad;
        if (ad == null) {
            // e.g. restored after the process died: the ad is gone
            finish();
            return;
        }
        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(ad.presenter.getAdContentView(this),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // Invisible rather than gone, so it keeps its place until the presenter asks for it
        // through showCloseButton.
        closeButton.setVisibility(View.INVISIBLE);
        // Closing goes through the presenter, whose onClose callback finishes this activity by way
        // of InterstitialAd.
        closeButton.setOnClickListener(view -> ad.presenter.onCloseClicked());
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // Called last, so the ad holds this activity and reports onAdOpened only once the content
        // is set.
        ad.onActivityCreated(this);
    }

    void showCloseButton() {
        // Null when onCreate finished early without an ad.
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Only an ad found in onCreate gets onActivityDestroyed, which unregisters it, destroys
        // its presenter and reports onAdClosed.
        if (interstitialAd != null) {
            interstitialAd.onActivityDestroyed();
        }
        super.onDestroy();
    }
}
