/*
 * Turns a rich media ad response into a presenter and reports the outcome to the builder listener.
 * The response body is decoded with its declared charset, paired with a width and height, and
 * wrapped in an InterstitialAdObject that carries the context's placement type. The interactor
 * factory then makes an interactor from that object, and the presenter factory makes the presenter
 * from the interactor. Subclasses only choose the two factories and the presenter type.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.api.ApiAdRequest;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.UIUtils;
import com.smaato.sdk.core.util.fi.Function;

import java.io.UnsupportedEncodingException;

/**
 * Builds the presenter of a rich media response: the response becomes an ad object (the markup,
 * the requested size or else the display size), the first function makes its interactor and the
 * second the presenter.
 */
abstract class BaseInterstitialPresenter<T extends AdPresenter> implements AdPresenterBuilder {

    @NonNull
    private final Logger logger;
    @NonNull
    private final PresenterContext presenterContext;
    @NonNull
    private final Function<InterstitialAdObject, InterstitialAdInteractor> interactorFactory;
    @NonNull
    private final Function<? super InterstitialAdInteractor, ? extends T> presenterFactory;

    BaseInterstitialPresenter(@NonNull Logger logger, @NonNull PresenterContext presenterContext,
                              @NonNull Function<InterstitialAdObject, InterstitialAdInteractor> interactorFactory,
                              @NonNull Function<? super InterstitialAdInteractor, ? extends T> presenterFactory) {
        this.logger = logger;
        this.presenterContext = presenterContext;
        this.interactorFactory = interactorFactory;
        this.presenterFactory = presenterFactory;
    }

    @Override
    public void buildAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull Listener listener) {
        final ApiAdRequest request = somaApiContext.getApiAdRequest();
        final ApiAdResponse response = somaApiContext.getApiAdResponse();
        final String content;
        try {
            // An unsupported charset name ends the build with INVALID_RESPONSE; on that path the
            // listener hears only the error and no presenter is made.
            content = new String(response.getBody(), response.getCharset());
        } catch (UnsupportedEncodingException e) {
            logger.error(LogDomain.AD, "Rich media ad with unknown charset %s", response.getCharset());
            listener.onAdPresenterBuildError(this, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, e));
            return;
        }
        // A request without a width or height falls back to the display size in dp, one dimension
        // at a time. For example, width 320 with no height gives 320 by the display height.
        final int width = request.getWidth() == null ? UIUtils.getDisplayWidthInDp() : request.getWidth();
        final int height = request.getHeight() == null ? UIUtils.getDisplayHeightInDp() : request.getHeight();
        final InterstitialAdObject adObject = new InterstitialAdObject(somaApiContext, content, width, height, presenterContext.placementType);
        listener.onAdPresenterBuildSuccess(this, presenterFactory.apply(interactorFactory.apply(adObject)));
    }
}
