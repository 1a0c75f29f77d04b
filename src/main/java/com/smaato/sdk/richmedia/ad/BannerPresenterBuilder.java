/*
 * Builds rich media banner presenters on top of the interstitial presenter base class. The only
 * banner-specific part is the function handed to the base, which turns each
 * InterstitialAdInteractor into a new InterstitialAdController.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;

final class BannerPresenterBuilder extends BaseInterstitialPresenter<BannerAdPresenter> {

    BannerPresenterBuilder(
            @NonNull Logger logger,
            @NonNull PresenterContext presenterContext,
            @NonNull Toaster toaster,
            @NonNull ViewTrackerFactory closeButtonTrackerFactory,
            @NonNull AppBackgroundDetector appBackgroundDetector,
            @NonNull HtmlUtils htmlUtils,
            @NonNull MraidViewFactory mraidViewFactory,
            @NonNull Function<InterstitialAdObject, InterstitialAdInteractor> interactorFactory
    ) {
        // The logger goes both to the base class and into the function. The toaster, close button
        // tracker factory, background detector, HTML utilities and MRAID view factory are captured
        // only by the function, while presenterContext and interactorFactory pass to the base
        // unchanged.
        super(logger, presenterContext, interactorFactory, BannerPresenterFunction.create(
                logger, toaster, closeButtonTrackerFactory, appBackgroundDetector, htmlUtils, mraidViewFactory));
    }


}
