package com.smaato.sdk.richmedia.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.deeplink.LinkResolver;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.StateMachine;

/**
 * Makes the function that gives each ad object its interactor, with a new state machine (looked
 * up under appId).
 */
final class InterstitialPresenterFunctionFactory {

    private InterstitialPresenterFunctionFactory() {
    }

    @SuppressWarnings("unchecked")
    @NonNull
    static ClassFactory<RichMediaModule.InterstitialPresenterFunction> create(@NonNull String appId) {
        return di -> adObject -> new InterstitialAdInteractor(DiLogLayer.getLoggerFrom(di), adObject,
                (StateMachine<AdStateMachine.Event, AdStateMachine.State>) di.get(appId, StateMachine.class),
                new LinkResolver(di.get(Context.class)));
    }
}
