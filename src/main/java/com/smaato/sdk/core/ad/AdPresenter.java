package com.smaato.sdk.core.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ui.AdContentView;

/**
 * Presents one loaded ad: gives its view and reports its state through its interactor.
 */
public interface AdPresenter {

    @NonNull
    AdContentView getAdContentView(@NonNull Context context);

    @NonNull
    AdInteractor<? extends AdObject> getAdInteractor();

    @NonNull
    String getPublisherId();

    @NonNull
    String getAdSpaceId();

    @NonNull
    String getSessionId();

    /**
     * The id of the ad's creative as the response named it, or null.
     */
    @Nullable
    default String getCreativeId() {
        return null;
    }

    boolean isValid();

    void destroy();

    /**
     * Told of a presented ad's impression and error.
     */
    interface Listener {
        void onAdViewed();

        void onAdError();
    }
}
