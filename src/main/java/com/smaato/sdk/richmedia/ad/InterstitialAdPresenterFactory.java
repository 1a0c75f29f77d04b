/*
 * Builds interstitial presenters for rich media ads by handing the base presenter class two
 * functions: the supplied one that turns an InterstitialAdObject into an InterstitialAdInteractor,
 * and one that wraps such an interactor in a RichMediaInterstitialPresenter. The logger and
 * context go straight to the base class, while the remaining collaborators are captured only for
 * the presenter-building lambda.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;

final class InterstitialAdPresenterFactory extends BaseInterstitialPresenter<InterstitialAdPresenter> {

    InterstitialAdPresenterFactory(@NonNull final Logger logger,
                                   @NonNull final PresenterContext presenterContext,
                                   @NonNull final Toaster toaster,
                                   @NonNull final ViewTrackerFactory impressionTrackerFactory,
                                   @NonNull final ViewTrackerFactory visibilityTrackerFactory,
                                   @NonNull final AppBackgroundDetector backgroundDetector,
                                   @NonNull final HtmlUtils htmlUtils,
                                   @NonNull final MraidViewFactory mraidViewFactory,
                                   @NonNull final Function<InterstitialAdObject, InterstitialAdInteractor> interactorFactory) {

        // Every interactor passed to the lambda gets a new presenter, but all of those presenters
        // share the same logger, toaster, tracker factories, background detector, HTML helper and
        // MRAID view factory given to this constructor.
        super(logger, presenterContext,
              interactorFactory,
              interactor -> new RichMediaInterstitialPresenter(logger, interactor, toaster, impressionTrackerFactory,
                                                               visibilityTrackerFactory, backgroundDetector, htmlUtils,
                                                               mraidViewFactory));
    }
}
