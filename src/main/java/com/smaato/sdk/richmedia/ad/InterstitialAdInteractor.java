package com.smaato.sdk.richmedia.ad;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.deeplink.LinkResolver;
import com.smaato.sdk.core.deeplink.UrlResolveListener;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.core.util.Threads;

/**
 * Drives the state of a rich media ad, resolves its clicks and tells of its time to live running
 * out before it is on screen.
 */
final class InterstitialAdInteractor extends AdInteractor<InterstitialAdObject> {

    @NonNull
    private final Logger logger;
    @NonNull
    private final LinkResolver linkResolver;
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    @Nullable
    private Runnable ttlCheck;

    InterstitialAdInteractor(@NonNull Logger logger, @NonNull InterstitialAdObject adObject,
                             @NonNull StateMachine<AdStateMachine.Event, AdStateMachine.State> stateMachine,
                             @NonNull LinkResolver linkResolver) {
        super(adObject, stateMachine);
        this.logger = logger;
        this.linkResolver = linkResolver;
    }

    @NonNull
    private SomaApiContext context() {
        return getAdObject().getSomaApiContext();
    }

    @NonNull
    String getPublisherId() {
        return context().getApiAdRequest().getPublisherId();
    }

    @NonNull
    String getAdSpaceId() {
        return context().getApiAdRequest().getAdSpaceId();
    }

    @NonNull
    String getSessionId() {
        return context().getApiAdResponse().getSessionId();
    }

    boolean isValid() {
        return !context().getApiAdResponse().getExpiration().isExpired();
    }

    /**
     * At the expiration (on the main thread), an ad not yet on screen expires and the listener is
     * told.
     */
    void addTtlListener(@NonNull TtlListener listener) {
        ttlCheck = () -> {
            if (stateMachine.isTransitionAllowed(AdStateMachine.Event.EXPIRE_TTL)) {
                onEvent(AdStateMachine.Event.EXPIRE_TTL);
                listener.onTTLExpired(this);
            }
        };
        handler.postDelayed(ttlCheck, Math.max(0, context().getApiAdResponse().getExpiration().getTimestamp() - System.currentTimeMillis()));
    }

    /**
     * Stops the time-to-live check.
     */
    void release() {
        if (ttlCheck != null) {
            handler.removeCallbacks(ttlCheck);
        }
    }

    void resolveClickUrl(@NonNull String url, @NonNull UrlResolveListener listener) {
        linkResolver.resolve(url, listener);
    }

    /**
     * A custom event of the creative: logged.
     */
    void handleMraidEvent(@NonNull String action, @Nullable String data) {
        logger.info(LogDomain.MRAID, "Creative event %s: %s", action, data);
    }
}
