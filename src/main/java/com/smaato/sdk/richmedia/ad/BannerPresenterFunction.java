/*
 * Holds the six collaborators an InterstitialAdController needs and builds a new controller from
 * them for each interactor passed to apply. Every controller it makes shares the same logger,
 * toaster, tracker factory, background detector, HTML utilities and MRAID view factory, and
 * differs only in its interactor. BannerPresenterBuilder obtains it through create() and hands it
 * to its base class as the step that turns an interactor into a presenter.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;

final class BannerPresenterFunction implements Function {

    @NonNull
    private final Logger logger;
    @NonNull
    private final Toaster toaster;
    @NonNull
    private final ViewTrackerFactory trackerFactory;
    @NonNull
    private final AppBackgroundDetector detector;
    @NonNull
    private final HtmlUtils htmlUtils;
    @NonNull
    private final MraidViewFactory mraidViewFactory;

    private BannerPresenterFunction(@NonNull Logger logger,
            @NonNull Toaster toaster,
            @NonNull ViewTrackerFactory trackerFactory,
            @NonNull AppBackgroundDetector detector,
            @NonNull HtmlUtils htmlUtils,
            @NonNull MraidViewFactory mraidViewFactory) {
        this.logger = logger;
        this.toaster = toaster;
        this.trackerFactory = trackerFactory;
        this.detector = detector;
        this.htmlUtils = htmlUtils;
        this.mraidViewFactory = mraidViewFactory;
    }

    /**
     * The element must be an InterstitialAdInteractor or the cast throws ClassCastException.
     * Nothing is cached, so two calls with the same interactor return two separate controllers.
     */
    @Override
    public Object apply(@NonNull Object elem) {
        final InterstitialAdInteractor interactor = (InterstitialAdInteractor) elem;
        return new InterstitialAdController(
                this.logger, interactor, this.toaster, this.trackerFactory, this.detector, this.htmlUtils, this.mraidViewFactory);
    }

    public static Function create(
            @NonNull Logger logger,
            @NonNull Toaster toaster,
            @NonNull ViewTrackerFactory trackerFactory,
            @NonNull AppBackgroundDetector detector,
            @NonNull HtmlUtils htmlUtils,
            @NonNull MraidViewFactory mraidViewFactory) {
        return new BannerPresenterFunction(logger, toaster, trackerFactory, detector, htmlUtils, mraidViewFactory);
    }
}
