package com.smaato.sdk.ub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ub.SmaatoUBCache;
import com.smaato.sdk.ng.api.InterstitialRequestManager;
import com.smaato.sdk.ng.api.RequestManager;
import com.smaato.sdk.ng.api.RewardedRequestManager;
import com.smaato.sdk.ng.models.Ad;
import com.smaato.sdk.ng.models.AdSize;
import com.smaato.sdk.ng.request.NativeRequestManager;
import com.smaato.sdk.ng.utils.Logger;

import java.util.Objects;
import java.util.UUID;

/**
 * Main class used to load Smaato Unified Bidding ads.
 */
public class UnifiedBidding {

    /**
     * <h3>PrebidListener</h3>
     * Listener used to inform the client of the result of the prebidding.
     */
    public interface PrebidListener {
        /**
         * Callback called when the ad load process has finished.
         *
         * @param bid           Instance of UBBid holding the ad and metadata information. This
         *                      instance must be used to pass all the information to the mediation SDKs.
         * @param bidRequestError Will include an error of type UBError when for some reason a Smaato ad
         *                      could not be loaded for the given ad space id.
         */
        void onPrebidResult(@Nullable UBBid bid, @Nullable UBBidRequestError bidRequestError);
    }

    /**
     * Request a Smaato Unified Bidding banner to be loaded.
     *
     * @param adSpaceId the ad space id of the ad in Smaato Nex-Gen interface.
     * @param bannerSize the size of the banner asset.
     * @param prebidListener instance of PrebidListener used to return the result of the prebidding.
     */
    public static void prebidBanner(
            @NonNull String adSpaceId,
            @NonNull UBBannerSize bannerSize,
            @NonNull PrebidListener prebidListener) {
        // The banner size must not be null, because switching on a null enum throws
        // NullPointerException.
        RequestManager bannerRequestManager = new RequestManager(mapSmaatoToNextGenAdSize(bannerSize));
        executePrebidRequest(adSpaceId, bannerSize, prebidListener, bannerRequestManager);
    }

    /**
     * Request a Smaato Unified Bidding outstream banner to be loaded.
     *
     * @param adSpaceId the ad space id of the ad in Smaato Nex-Gen interface.
     * @param bannerSize the size of the banner asset.
     * @param prebidListener instance of PrebidListener used to return the result of the prebidding.
     */
    public static void prebidOutstream(
            @NonNull String adSpaceId,
            @NonNull UBBannerSize bannerSize,
            @NonNull PrebidListener prebidListener) {
        // Outstream shares the banner request path and size mapping unchanged.
        prebidBanner(adSpaceId, bannerSize,prebidListener);
    }

    /**
     * Request a Smaato Unified Bidding interstitial to be loaded.
     *
     * @param adSpaceId the ad space id of the ad in Smaato Nex-Gen interface.
     * @param prebidListener instance of PrebidListener used to return the result of the prebidding.
     */
    public static void prebidInterstitial(@NonNull String adSpaceId, @NonNull PrebidListener prebidListener) {
        executePrebidRequest(adSpaceId, null, prebidListener, new InterstitialRequestManager());
    }

    /**
     * Request a Smaato Unified Bidding rewarded interstitial to be loaded.
     *
     * @param adSpaceId the ad space id of the ad in Smaato Nex-Gen interface.
     * @param prebidListener instance of PrebidListener used to return the result of the prebidding.
     */
    public static void prebidRewardedInterstitial(@NonNull String adSpaceId, @NonNull PrebidListener prebidListener) {
        executePrebidRequest(adSpaceId, null, prebidListener, new RewardedRequestManager());
    }

    /**
     * Request a Smaato Unified Bidding native advertisement to be loaded.
     *
     * @param adSpaceId the ad space id of the ad in Smaato Nex-Gen interface.
     * @param prebidListener instance of PrebidListener used to return the result of the prebidding.
     */
    public static void prebidNative(@NonNull String adSpaceId, @NonNull PrebidListener prebidListener) {
        executePrebidRequest(adSpaceId, null, prebidListener, new NativeRequestManager());
    }

    private static void executePrebidRequest(@NonNull String adSpaceId, @Nullable UBBannerSize bannerSize, @NonNull PrebidListener prebidListener, @NonNull RequestManager requestManager) {
        // Runs before the SDK checks, so a null listener fails at once rather than on the first
        // callback.
        Objects.requireNonNull(prebidListener);

        // Both guards report synchronously through the listener and return before any request is
        // configured or sent. The initialisation check comes first, so it wins when both apply.
        if (!SmaatoSdk.isSmaatoSdkInitialised()) {
            Logger.e(UnifiedBidding.class.getSimpleName(), "Error loading Smaato UB Ad: " + UBError.SDK_INITIALISATION_ERROR);
            // publisherId is always passed as null in these errors.
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.SDK_INITIALISATION_ERROR, null, adSpaceId, bannerSize));
            return;
        }

        if (SmaatoSdk.isAgeRestrictedUser()) {
            Logger.e(UnifiedBidding.class.getSimpleName(), "Error loading Smaato UB Ad: " + UBError.SDK_AGE_RESTRICTED_USER_ERROR);
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.SDK_AGE_RESTRICTED_USER_ERROR, null, adSpaceId, bannerSize));
            return;
        }

        requestManager.setZoneId(adSpaceId);

        // Registered before requestAd is called, so a result delivered during that call still
        // reaches the listener.
        requestManager.setRequestListener(new RequestManager.RequestListener() {
            @Override
            public void onRequestSuccess(Ad ad) {
                // Each successful ad gets a fresh random id. It keys the cache entry and is also
                // exposed in the bid metadata.
                String uniqueId = UUID.randomUUID().toString();
                // The ad is cached before the bid is handed to the listener. The id in the
                // metadata can therefore already be resolved when the callback runs.
                SmaatoUBCache.addToCache(uniqueId, ad);
                UBBid ubBid = new UBBid(ad, uniqueId);
                Logger.d(UnifiedBidding.class.getSimpleName(), "Smaato UB Ad loaded successfully for Ad-space: " + ad.getZoneId());
                prebidListener.onPrebidResult(ubBid, null);
            }

            @Override
            public void onRequestFail(Throwable throwable) {
                Logger.e(UnifiedBidding.class.getSimpleName(), "Error loading Smaato UB Ad: " + throwable.getMessage());
                // Every request failure is reported as NETWORK_ERROR, whatever the throwable. Its
                // message is only logged.
                prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.NETWORK_ERROR, null, adSpaceId, bannerSize));
            }
        });

        requestManager.requestAd();
    }

    /**
     * Sizes without a case here yield null.
     */
    private static AdSize mapSmaatoToNextGenAdSize(UBBannerSize bannerSize) {
        switch (bannerSize) {
            case XX_LARGE_320x50: return AdSize.SIZE_320x50;
            case MEDIUM_RECTANGLE_300x250: return AdSize.SIZE_300x250;
            case SKYSCRAPER_120x600: return AdSize.SIZE_160x600;
            case LEADERBOARD_728x90: return AdSize.SIZE_728x90;
        }
        return null;
    }

}
