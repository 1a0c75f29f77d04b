/*
 * Builds the request's App object from a package name fixed at construction and a publisher id
 * supplied on each call to map.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import static com.smaato.sdk.core.util.Objects.requireNonNull;

public class AppMapper {

    @NonNull
    private final String packageName;

    AppMapper(@NonNull String packageName) {
        this.packageName = requireNonNull(packageName);
    }

    @NonNull
    public App map(@NonNull String publisherId) {
        return new App(new Publisher(publisherId), packageName);
    }
}
