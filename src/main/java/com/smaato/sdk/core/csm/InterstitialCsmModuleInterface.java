package com.smaato.sdk.core.csm;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;

/**
 * The CSM interstitial module, found by the SDK at start: interstitials loaded and shown through
 * other networks' SDKs.
 */
public final class InterstitialCsmModuleInterface extends CsmModuleInterface {

    public InterstitialCsmModuleInterface() {
        super("InterstitialCsmModuleInterface", InterstitialAdPresenter.class, InterstitialCsmAdPresenter::new);
    }
}
