package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;

/**
 * Makes the DI name under which a module registers the {@link AdPresenterBuilder} of an ad format
 * for a kind of presenter, e.g. "RICH_MEDIA_BannerAdPresenter".
 */
public final class AdPresenterNameShaper {

    @NonNull
    public String shapeName(@NonNull AdFormat adFormat, @NonNull Class<? extends AdPresenter> adPresenterClass) {
        return adFormat + "_" + adPresenterClass.getSimpleName();
    }
}
