package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.ad.PublisherBundleInfo;

public class AdRequestFactory {

    @NonNull
    private final String bundle;

    AdRequestFactory(@NonNull String bundle) {
        // The bundle is fixed per factory; each request only varies the publisher id passed in.
        this.bundle = Objects.requireNonNull(bundle);
    }

    @NonNull
    public final PublisherBundleInfo createRequest(@NonNull String publisherId) {
        return new PublisherBundleInfo(new Site(publisherId), bundle);
    }
}
