package com.smaato.sdk.richmedia.framework;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenterNameShaper;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.richmedia.ad.DiRichMediaAdLayer;
import com.smaato.sdk.richmedia.ad.RichMediaModule;

/**
 * The rich media banner module, found by the SDK at start: banners shown as HTML/MRAID.
 * It registers the rich media classes of both modules.
 */
public final class BannerRichMediaModuleInterface extends RichMediaModuleInterface {

    public BannerRichMediaModuleInterface() {
        super("BannerRichMediaModuleInterface", BannerAdPresenter.class);
    }

    @NonNull
    @Override
    public DiRegistry moduleDiRegistry() {
        return RichMediaModule.registry(new AdPresenterNameShaper(), DI_NAME, DI_SECRET)
                .addFrom(DiRichMediaAdLayer.createRegistry(DI_NAME, DI_SECRET));
    }
}
