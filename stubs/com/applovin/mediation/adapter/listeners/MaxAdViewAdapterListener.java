// Stand-in for the AppLovin MAX SDK (an outside ad service, not rebuilt here): only the members that the adapter calls.
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView);

    void onAdViewAdLoaded(View adView, Bundle extraInfo);

    void onAdViewAdLoadFailed(MaxAdapterError error);

    void onAdViewAdDisplayed();

    void onAdViewAdClicked();
}
