package com.smaato.sdk.core.csm;

import com.smaato.sdk.core.ad.BannerAdPresenter;

/**
 * The CSM banner module, found by the SDK at start: banners loaded through other networks' SDKs.
 */
public final class BannerCsmModuleInterface extends CsmModuleInterface {

    public BannerCsmModuleInterface() {
        super("BannerCsmModuleInterface", BannerAdPresenter.class, BannerCsmAdPresenter::new);
    }
}
