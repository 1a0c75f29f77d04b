package com.smaato.sdk.core.csm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.AdPresenterBuilder;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.ui.AdContentView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents the ad of a client-side mediation response: it creates the network-event adapter that
 * the response's first network names (by class name, through its no-arg constructor), asks it for
 * an ad, asks the next network when that fails, and turns the adapter's events into the
 * presenter's. Runs on the main thread.
 *
 * @param <E> the network-event type of the presenter's kind, which the adapters implement
 */
abstract class CsmAdPresenter<E> implements AdPresenter {

    @NonNull
    private final SomaApiContext somaApiContext;
    @NonNull
    private final Class<E> networkEventClass;
    @NonNull
    final AdInteractor<CsmAdObject> adInteractor;
    /**
     * The adapter that is loading or has loaded the ad.
     */
    @Nullable
    E networkEvent;
    private int nextNetwork;
    private boolean expired;
    @Nullable
    private Context context;
    @Nullable
    private Logger logger;
    @Nullable
    private AdPresenterBuilder builder;
    /**
     * Set while the ad is loading.
     */
    @Nullable
    private AdPresenterBuilder.Listener buildListener;

    CsmAdPresenter(@NonNull SomaApiContext somaApiContext, @NonNull CsmAdObject adObject, @NonNull Class<E> networkEventClass) {
        this.somaApiContext = somaApiContext;
        this.networkEventClass = networkEventClass;
        adInteractor = new AdInteractor<>(adObject, AdStateMachine.create());
    }

    /**
     * Asks the adapter for its ad, with the network's parameters and no publisher extras.
     */
    abstract void request(@NonNull E networkEvent, @NonNull Context context, @NonNull Map<String, String> parameters,
                          @NonNull Map<String, Object> extras);

    abstract void release(@NonNull E networkEvent);

    /**
     * Loads the ad with the networks in turn; the builder's listener hears of the first loaded ad,
     * or of {@link AdLoader.Error#NO_AD} when none loads.
     */
    final void load(@NonNull Context context, @NonNull Logger logger, @NonNull AdPresenterBuilder builder,
                    @NonNull AdPresenterBuilder.Listener listener) {
        this.context = context;
        this.logger = logger;
        this.builder = builder;
        buildListener = listener;
        requestNext();
    }

    private void requestNext() {
        final List<CsmAdObject.Network> networks = adInteractor.getAdObject().networks;
        while (nextNetwork < networks.size()) {
            final CsmAdObject.Network network = networks.get(nextNetwork++);
            try {
                networkEvent = networkEventClass.cast(Class.forName(network.className).getConstructor().newInstance());
                logger.debug(LogDomain.AD, "Requesting an ad of the CSM network %s", network.name);
                request(networkEvent, context, network.parameters, new HashMap<>());
                return;
            } catch (Exception | LinkageError e) {
                logger.error(LogDomain.AD, e, "The CSM network %s cannot load an ad", network.name);
                releaseNetworkEvent();
            }
        }
        final AdPresenterBuilder.Listener listener = buildListener;
        buildListener = null;
        if (listener != null) {
            listener.onAdPresenterBuildError(builder, new AdLoaderException(AdLoader.Error.NO_AD,
                    new Exception("No network of the CSM response has loaded an ad")));
        }
    }

    /**
     * The adapter has loaded its ad: the presenter is built.
     */
    final void onNetworkLoaded() {
        final AdPresenterBuilder.Listener listener = buildListener;
        if (listener != null) {
            buildListener = null;
            adInteractor.onEvent(AdStateMachine.Event.INITIALISE);
            listener.onAdPresenterBuildSuccess(builder, this);
        }
    }

    /**
     * The adapter has failed; while loading, the next network is asked.
     *
     * @return whether the failure was the load's
     */
    final boolean onNetworkFailed() {
        if (buildListener == null) {
            return false;
        }
        logger.debug(LogDomain.AD, "A CSM network has failed to load an ad");
        releaseNetworkEvent();
        requestNext();
        return true;
    }

    /**
     * The adapter's ad has expired; while loading, the next network is asked.
     *
     * @return whether the loaded ad has expired
     */
    final boolean onNetworkExpired() {
        if (onNetworkFailed()) {
            return false;
        }
        expired = true;
        adInteractor.onEvent(AdStateMachine.Event.EXPIRE_TTL);
        return true;
    }

    /**
     * A view for the ad that tells onShown (posted) when it is first attached to a window.
     */
    @NonNull
    final AdContentView newAdContentView(@NonNull Context context, @Nullable View content, @NonNull Runnable onShown) {
        final AdContentView view = new AdContentView(context) {
            private boolean shown;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!shown) {
                    shown = true;
                    // after the code that attaches the view, e.g. the banner's loaded event
                    post(() -> {
                        adInteractor.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
                        onShown.run();
                    });
                }
            }
        };
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            view.addView(content);
        }
        return view;
    }

    private void releaseNetworkEvent() {
        final E current = networkEvent;
        networkEvent = null;
        if (current != null) {
            release(current);
        }
    }

    @NonNull
    @Override
    public AdInteractor<CsmAdObject> getAdInteractor() {
        return adInteractor;
    }

    @NonNull
    @Override
    public String getPublisherId() {
        return somaApiContext.getApiAdRequest().getPublisherId();
    }

    @NonNull
    @Override
    public String getAdSpaceId() {
        return somaApiContext.getApiAdRequest().getAdSpaceId();
    }

    @NonNull
    @Override
    public String getSessionId() {
        return somaApiContext.getApiAdResponse().getSessionId();
    }

    @Override
    public boolean isValid() {
        return networkEvent != null && !expired && !somaApiContext.getApiAdResponse().getExpiration().isExpired();
    }

    @Override
    public void destroy() {
        buildListener = null;
        releaseNetworkEvent();
        adInteractor.onEvent(AdStateMachine.Event.DESTROY);
    }
}
