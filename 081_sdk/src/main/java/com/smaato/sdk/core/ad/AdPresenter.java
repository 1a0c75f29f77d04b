package com.smaato.sdk.core.ad;

import android.content.Context;

import androidx.annotation.NonNull;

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
