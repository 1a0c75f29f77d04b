package com.smaato.sdk.richmedia.ad;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.GeoInfoProvider;
import com.smaato.sdk.core.ad.DiAdLayer;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;
import com.smaato.sdk.richmedia.util.HtmlUtils;

/**
 * What the builders of {@link RichMediaModule#registry} look up: the interstitial placement, the
 * impression tracker factory (half the ad for a second) and the web view pieces under appId, the
 * close button's tracker factory (any of the ad on screen) under secret, a toaster and the app's
 * background detector.
 */
public final class DiRichMediaAdLayer {

    private DiRichMediaAdLayer() {
    }

    @NonNull
    public static DiRegistry createRegistry(@NonNull String appId, @NonNull String secret) {
        return DiRegistry.of(registry -> {
            registry.registerFactory(appId, PresenterContext.class, di -> new PresenterContext(ViewabilityInfo.INTERSTITIAL));
            registry.registerSingletonFactory(appId, ViewTrackerFactory.class, di -> new ViewTrackerFactory(0.5, 1000));
            registry.registerSingletonFactory(secret, ViewTrackerFactory.class, di -> new ViewTrackerFactory(0, 0));
            registry.registerSingletonFactory(appId, HtmlUtils.class, di -> new HtmlUtils());
            registry.registerFactory(appId, MraidViewFactory.class, di -> new MraidViewFactory(DiLogLayer.getLoggerFrom(di),
                    di.get(AppBackgroundDetector.class), () -> new GeoInfoProvider(di.get(DataCollector.class),
                    di.get(SomaGdprDataSource.class).getSomaGdprData()).get(DiAdLayer.getUserInfoFactoryFrom(di).buildUserInfo())));
            registry.registerFactory(Toaster.class, di -> new Toaster(di.get(Context.class)));
            registry.registerSingletonFactory(AppBackgroundDetector.class, di -> new AppBackgroundDetector(di.get(Application.class)));
        });
    }
}
