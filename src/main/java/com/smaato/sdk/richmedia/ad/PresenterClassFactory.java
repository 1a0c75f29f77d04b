/*
 * A container factory that builds an InterstitialAdPresenterFactory from objects looked up in the
 * container. Most dependencies are fetched under the appId name, but a second ViewTrackerFactory
 * is fetched under the secret name, so two separately named tracker factories reach the presenter
 * factory. RegistryInitializer registers it for the rich media interstitial presenter name.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.util.Toaster;
import com.smaato.sdk.richmedia.ad.tracker.ViewTrackerFactory;
import com.smaato.sdk.richmedia.mraid.MraidViewFactory;
import com.smaato.sdk.richmedia.util.HtmlUtils;

final class PresenterClassFactory implements ClassFactory {

    @NonNull
    private final String appId;
    @NonNull
    private final String secret;

    private PresenterClassFactory(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    @Override
    public Object get(@NonNull DiConstructor di) {
        return new InterstitialAdPresenterFactory(
                DiLogLayer.getLoggerFrom(di),
                di.get(appId, PresenterContext.class),
                di.get(Toaster.class),
                di.get(appId, ViewTrackerFactory.class),
                di.get(secret, ViewTrackerFactory.class),
                di.get(AppBackgroundDetector.class),
                di.get(appId, HtmlUtils.class),
                di.get(appId, MraidViewFactory.class),
                di.get(RichMediaModule.InterstitialPresenterFunction.class));
    }

    public static ClassFactory create(@NonNull String appId, @NonNull String secret) {
        return new PresenterClassFactory(appId, secret);
    }
}
