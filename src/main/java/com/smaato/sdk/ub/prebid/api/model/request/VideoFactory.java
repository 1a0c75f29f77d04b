/*
 * Dependency-injection factory that ignores the DiConstructor and returns a new
 * RewardedVideoBuilder on every call, so no builder instance is shared between requests.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class VideoFactory implements ClassFactory<RewardedVideoBuilder> {

    private static final VideoFactory INSTANCE = new VideoFactory();

    private VideoFactory() {
    }

    @Override
    public final RewardedVideoBuilder get(DiConstructor ignored) {
        return new RewardedVideoBuilder();
    }

    public static ClassFactory<RewardedVideoBuilder> getInstance() {
        return INSTANCE;
    }
}
