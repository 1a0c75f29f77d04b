package com.smaato.sdk.rewarded;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.support.annotation.Nullable;

/**
 * Shows a {@link RewardedInterstitialAd} full screen: its presenter's ad view, and a close button
 * once the presenter allows it. Declared in the library's AndroidManifest.xml.
 */
public class RewardedInterstitialAdActivity extends Activity {

    static final String EXTRA_AD_ID = "com.smaato.sdk.rewarded.AD_ID";

    @Nullable
    private RewardedInterstitialAd rewardedAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RewardedInterstitialAd ad = RewardedInterstitialAd.getShownAd(getIntent().getStringExtra(EXTRA_AD_ID));
        rewardedAd = ad;
        if (ad == null) {
            // e.g. restored after the process died: the ad is gone
            finish();
            return;
        }
        setContentView(R.layout.smaato_sdk_rewarded_ads_activity);
        ((ViewGroup) findViewById(R.id.smaato_sdk_rewarded_ads_content)).addView(ad.presenter.getAdContentView(this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final View closeButton = findViewById(R.id.smaato_sdk_rewarded_ads_close);
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(view -> ad.presenter.onCloseClicked());
        ad.onActivityCreated(this);
    }

    void showCloseButton() {
        findViewById(R.id.smaato_sdk_rewarded_ads_close).setVisibility(View.VISIBLE);
    }

    /**
     * super is not called: Back closes the ad through its presenter, as the close button does,
     * and only once the close button is shown.
     */
    @Override
    public void onBackPressed() {
        if (rewardedAd != null && findViewById(R.id.smaato_sdk_rewarded_ads_close).getVisibility() == View.VISIBLE) {
            rewardedAd.presenter.onCloseClicked();
        }
    }

    @Override
    protected void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.onActivityDestroyed();
        }
        super.onDestroy();
    }
}
