/*
 * Supplies a factory that the DI container runs to make a new BannerPresenterBuilder each time.
 * Each builder gets an inline PresenterContext and collaborators fetched from the container.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;
import com.smaato.sdk.richmedia.util.HtmlUtils;

/**
 * Assembles the banner's BannerPresenterBuilder from the DI container (inline placement, the
 * impression tracker factory under appId).
 */
final class BannerPresenterClassFactory {

    private BannerPresenterClassFactory() {
    }

    @NonNull
    static ClassFactory<AdPresenterBuilder> create(@NonNull String appId) {
        // ViewTrackerFactory, HtmlUtils and MraidViewFactory are fetched under appId, so appId
        // must be the key they were registered with. The logger, Toaster, AppBackgroundDetector
        // and presenter function are unkeyed lookups.
        return di -> new BannerPresenterBuilder(
                DiLogLayer.getLoggerFrom(di),
                new PresenterContext(ViewabilityInfo.INLINE),
                di.get(Toaster.class),
                di.get(appId, ViewTrackerFactory.class),
                di.get(AppBackgroundDetector.class),
                di.get(appId, HtmlUtils.class),
                di.get(appId, MraidViewFactory.class),
                di.get(RichMediaModule.InterstitialPresenterFunction.class));
    }
}
