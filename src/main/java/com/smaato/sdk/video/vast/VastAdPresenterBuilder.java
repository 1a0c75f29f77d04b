/*
 * Each build decodes the raw response body with the response's charset and parses it synchronously
 * on the calling thread. The listener is then told of either the error or the built presenter. The
 * network client is shared with every presenter built here, which use it for their tracking
 * requests.
 */
package com.smaato.sdk.video.vast;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;

/**
 * Parses the VAST XML of a video response into a {@link VastAd} and builds its
 * {@link VastVideoAdPresenter}; a body that is no VAST or has no playable media file fails with
 * {@link AdLoader.Error#INVALID_RESPONSE}.
 */
final class VastAdPresenterBuilder implements AdPresenterBuilder {

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkClient networkClient;

    VastAdPresenterBuilder(@NonNull Logger logger, @NonNull NetworkClient networkClient) {
        this.logger = logger;
        this.networkClient = networkClient;
        // tracking requests are fired and forgotten: only failures are logged
        networkClient.setListener(new NetworkClient.Listener() {
            @Override
            public void onRequestSuccess(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkResponse response) {
            }

            @Override
            public void onRequestError(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkLayerException exception) {
                logger.debug(LogDomain.AD, "Video tracking request failed: %s", exception);
            }
        });
    }

    @Override
    public void buildAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull Listener listener) {
        final ApiAdResponse response = somaApiContext.getApiAdResponse();
        final VastAd vastAd;
        try {
            // Any exception thrown while decoding or parsing ends the build with INVALID_RESPONSE,
            // and no presenter is created.
            vastAd = VastAd.parse(new String(response.getBody(), response.getCharset()));
        } catch (Exception e) {
            logger.error(LogDomain.AD, e, "Invalid VAST response");
            listener.onAdPresenterBuildError(this, new AdLoaderException(AdLoader.Error.INVALID_RESPONSE, e));
            return;
        }
        // The presenter gets the same logger and client, plus the context it reads ids and the
        // expiration from.
        listener.onAdPresenterBuildSuccess(this, new VastVideoAdPresenter(logger, networkClient, somaApiContext, vastAd));
    }
}
