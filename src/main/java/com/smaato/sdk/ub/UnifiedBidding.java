/*
 * Static entry point for prebid requests and key-value targeting. init runs after SDK
 * initialisation: it injects the request-manager factory, builds a PrebidRequestManager for the
 * publisher id, enables it and publishes it in a volatile field. Every public method reads that
 * field once into a local. While the field is null, each method logs an error instead of
 * delegating, and the prebid methods answer the listener at once with a NOT_INITIALISED error.
 * Otherwise requests go to the manager by ad type.
 */
package com.smaato.sdk.ub;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.diinjection.Inject;

public final class UnifiedBidding {
    private static final String LOG_TAG = UnifiedBidding.class.getSimpleName();

    public interface PrebidListener {
        void onPrebidResult(@Nullable UBBid bid,
                            @Nullable UBBidRequestError bidRequestError);
    }

    //region obtaining
    public static void prebidBanner(@NonNull String adSpaceId, @NonNull UBBannerSize bannerSize, @NonNull PrebidListener listener) {
        // The listener is checked first, so a null listener throws even before initialisation;
        // adSpaceId and bannerSize are not checked here.
        Objects.requireNonNull(listener);
        // Reading the volatile field once means the null check and the call below use the same
        // instance even if init publishes it concurrently.
        final PrebidRequestManager unifiedBidding = unifiedBiddingInstance;
        if (unifiedBidding == null) {
            final String message = "Unified Bidding is not initialized";
            Log.e(LOG_TAG, message);
            // The listener runs synchronously on the caller's thread here; the publisher id is
            // null because this class does not keep it.
            listener.onPrebidResult(null, new UBBidRequestError(UBError.NOT_INITIALISED, null, adSpaceId, bannerSize));
            return;
        }
        unifiedBidding.requestBannerBid(adSpaceId, bannerSize, listener);
    }

    public static void prebidInterstitial(@NonNull String adSpaceId, @NonNull PrebidListener listener) {
        Objects.requireNonNull(listener);
        final PrebidRequestManager unifiedBidding = unifiedBiddingInstance;
        if (unifiedBidding == null) {
            final String message = "Unified Bidding is not initialized";
            Log.e(LOG_TAG, message);
            listener.onPrebidResult(null, new UBBidRequestError(UBError.NOT_INITIALISED, null, adSpaceId, null));
            return;
        }
        unifiedBidding.requestInterstitialBid(adSpaceId, listener);

    }

    public static void prebidRewardedInterstitial(@NonNull String adSpaceId, @NonNull PrebidListener listener) {
        Objects.requireNonNull(listener);
        final PrebidRequestManager unifiedBidding = unifiedBiddingInstance;
        if (unifiedBidding == null) {
            final String message = "Unified Bidding is not initialized";
            Log.e(LOG_TAG, message);
            listener.onPrebidResult(null, new UBBidRequestError(UBError.NOT_INITIALISED, null, adSpaceId, null));
            return;
        }
        unifiedBidding.requestRewardedBid(adSpaceId, listener);
    }
    // endregion

    private UnifiedBidding() {
    }

    /**
     * Filled by AndroidsInjector.injectStatic inside init; while it is null, init gives up without
     * creating a manager.
     */
    @Inject
    @Nullable
    private static PrebidRequestManager.RequestManagerFactory unifiedBiddingInitFunction;

    /**
     * Written only inside init's synchronized block and only after enable() returns; it is
     * volatile so other threads see the finished manager, and null means not initialised.
     */
    @Nullable
    private static volatile PrebidRequestManager unifiedBiddingInstance;

    @Nullable
    public static KeyValuePairs getKeyValuePairs() {
        final PrebidRequestManager unifiedBidding = unifiedBiddingInstance;
        if (unifiedBidding == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            return null;
        }

        return unifiedBidding.getKeyValuePairs();
    }

    /**
     * Calls made before init are dropped, not queued, so targeting must be set again once
     * initialisation completes.
     */
    public static void setKeyValuePairs(@Nullable KeyValuePairs keyValuePairs) {
        final PrebidRequestManager unifiedBidding = unifiedBiddingInstance;
        if (unifiedBidding == null) {
            Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
            return;
        }

        unifiedBidding.setKeyValuePairs(keyValuePairs);
    }

    /**
     * Double-checked locking: the outer check skips the lock once a manager exists, and the inner
     * check stops two concurrent callers from building two managers. Only the first successful
     * call's publisherId is used; later calls are ignored.
     */
    static void init(@NonNull String publisherId) {
        if (unifiedBiddingInstance == null) {
            synchronized (UnifiedBidding.class) {
                if (unifiedBiddingInstance == null) {
                    AndroidsInjector.injectStatic(UnifiedBidding.class);
                    final PrebidRequestManager.RequestManagerFactory initFunction = unifiedBiddingInitFunction;
                    // Returning here leaves the instance null, so a later init call retries
                    // injection and creation from the start.
                    if (initFunction == null) {
                        Log.e(LOG_TAG, "SmaatoSdk is not initialized. SmaatoSdk.init() should be called before ad request");
                        return;
                    }
                    final PrebidRequestManager unifiedBidding = initFunction.apply(publisherId);
                    // enable() runs before publication so no caller can see a manager that is not
                    // yet enabled; if it throws, the field stays null.
                    unifiedBidding.enable();
                    unifiedBiddingInstance = unifiedBidding;
                }
            }
        }
    }
}
