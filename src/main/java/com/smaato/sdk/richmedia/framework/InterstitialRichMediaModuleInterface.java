package com.smaato.sdk.richmedia.framework;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;

/**
 * The rich media interstitial module, found by the SDK at start: interstitials shown as
 * HTML/MRAID. Its classes are registered by {@link BannerRichMediaModuleInterface}.
 */
public final class InterstitialRichMediaModuleInterface extends RichMediaModuleInterface {

    public InterstitialRichMediaModuleInterface() {
        super("InterstitialRichMediaModuleInterface", InterstitialAdPresenter.class);
    }
}
