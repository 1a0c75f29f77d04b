package com.smaato.sdk.core.csm;

import com.smaato.sdk.core.ad.RewardedAdPresenter;

/**
 * The CSM rewarded module, found by the SDK at start: rewarded ads loaded and shown through other
 * networks' SDKs.
 */
public final class RewardedCsmModuleInterface extends CsmModuleInterface {

    public RewardedCsmModuleInterface() {
        super("RewardedCsmModuleInterface", RewardedAdPresenter.class, RewardedCsmAdPresenter::new);
    }
}
