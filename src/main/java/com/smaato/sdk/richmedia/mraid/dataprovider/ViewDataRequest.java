package com.smaato.sdk.richmedia.mraid.dataprovider;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdRequest;

/**
 * What the creative learns of its environment (MRAID_ENV): the app and whether it is for children.
 */
public final class ViewDataRequest {

    @NonNull
    public final String packageName;
    public final boolean coppa;

    private ViewDataRequest(@NonNull String packageName, boolean coppa) {
        this.packageName = packageName;
        this.coppa = coppa;
    }

    /**
     * Reads the environment from the app's package name and the ad request.
     */
    public static final class Builder {

        @NonNull
        private final String packageName;
        @NonNull
        private final ApiAdRequest apiAdRequest;

        public Builder(@NonNull String packageName, @NonNull ApiAdRequest apiAdRequest) {
            this.packageName = packageName;
            this.apiAdRequest = apiAdRequest;
        }

        @NonNull
        public ViewDataRequest build() {
            return new ViewDataRequest(packageName, Integer.valueOf(1).equals(apiAdRequest.getExtraParameters().get("coppa")));
        }
    }
}
