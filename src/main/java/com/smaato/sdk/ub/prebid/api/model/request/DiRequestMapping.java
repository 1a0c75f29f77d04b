/*
 * Wires the request-mapping classes into a DI registry as factories. PrebidRequestMapper depends
 * on the user, app, device and impression mappers plus GDPR, CCPA and request-info sources;
 * ImpMapper receives two functions that pick a banner or video mapper for each PrebidRequest from
 * its ad formats and presenter class. Device type from the Application decides the isPhone flag,
 * and the https_only Boolean comes from the registry by name. Each factory resolves its
 * dependencies through the registry handle it receives.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.app.Application;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RequestInfoMapper;
import com.smaato.sdk.core.ad.RequestInfoProvider;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.ccpa.CcpaDataStorage;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.datacollector.SystemInfo;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.prebid.PrebidRequest;

import java.util.UUID;

import static com.smaato.sdk.core.util.collections.Lists.any;
import static com.smaato.sdk.ub.util.OpenRTBUtils.getDeviceType;

public final class DiRequestMapping {

    private DiRequestMapping() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(diR -> {
            // Request mapper built with the "USD" currency string and UUID::randomUUID as its id
            // source, plus the GDPR data read from SomaGdprDataSource when this factory runs.
            diR.registerFactory(
                    PrebidRequestMapper.class,
                    d -> new PrebidRequestMapper(
                            "USD",
                            UUID::randomUUID,
                            d.get(UserMapper.class),
                            d.get(AppMapper.class),
                            d.get(DeviceMapper.class),
                            d.get(ImpMapper.class),
                            d.get(SomaGdprDataSource.class).getSomaGdprData(),
                            d.get(CcpaDataStorage.class),
                            d.get(RequestInfoProvider.class),
                            d.get(RequestInfoMapper.class)
                    )
            );
            diR.registerFactory(
                    ImpMapper.class,
                    d -> {
                        // device type 4 is a phone
                        final boolean isPhone = getDeviceType(d.get(Application.class)) == 4;
                        return new ImpMapper(
                                "USD",
                                new BannerMapperProvidingFunction(isPhone),
                                new VideoMapperProvidingFunction(isPhone),
                                d.get("https_only", Boolean.class));
                    }
            );
            diR.registerFactory(
                    AppMapper.class,
                    d -> new AppMapper(d.get(Application.class).getPackageName())
            );
            diR.registerFactory(
                    DeviceMapper.class,
                    d -> {
                        final Application app = d.get(Application.class);
                        // The user agent is read from SystemInfo when the DeviceMapper is created
                        // and kept for all its later map calls.
                        final SystemInfo systemInfo = d.get(DataCollector.class).getSystemInfo();
                        return new DeviceMapper(
                                getDeviceType(app),
                                systemInfo.getUserAgent(),
                                d.get(DataCollector.class),
                                d.get(GeoMapper.class),
                                d.get(RequestInfoProvider.class)
                        );
                    }
            );
            diR.registerFactory(
                    UserMapper.class,
                    d -> new UserMapper(
                            d.get(SomaGdprDataSource.class),
                            d.get(CurrentTimeProvider.class)
                    )
            );
            diR.registerFactory(
                    GeoMapper.class,
                    d -> new GeoMapper(
                            d.get(RequestInfoProvider.class),
                            d.get(RequestInfoMapper.class)
                    )
            );
        });
    }

    /**
     * Picks a BannerMapper per request. The formats must include RICH_MEDIA or STATIC_IMAGE; then
     * the presenter class decides between the interstitial and banner mappers.
     */
    static final class BannerMapperProvidingFunction implements Function<PrebidRequest, BannerMapper> {

        final boolean isPhone;

        private BannerMapperProvidingFunction(boolean isPhone) {
            this.isPhone = isPhone;
        }

        @NonNull
        @Override
        public final BannerMapper apply(@NonNull PrebidRequest prebidRequest) {
            final Class<?> adPresenterClass = prebidRequest.adTypeStrategy.getAdPresenterClass();
            if (any(prebidRequest.adFormats, adFormat -> adFormat == AdFormat.RICH_MEDIA || adFormat == AdFormat.STATIC_IMAGE)) {
                // Interstitial is tested first, so a presenter class assignable to both
                // interstitial and banner presenters gets InterstitialBannerMapper.
                if (InterstitialAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new InterstitialBannerMapper(isPhone);
                } else if (BannerAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new BannerBannerMapper();
                }
            }
            // Reached when no banner format is requested or the presenter is neither interstitial
            // nor banner; for example a rewarded request with STATIC_IMAGE gets EMPTY, whose map
            // returns null.
            return BannerMapper.EMPTY;
        }

    }

    /**
     * Picks a VideoMapper per request: only requests containing VIDEO get a real mapper, chosen by
     * the presenter class.
     */
    static final class VideoMapperProvidingFunction implements Function<PrebidRequest, VideoMapper> {

        private final boolean isPhone;

        private VideoMapperProvidingFunction(boolean isPhone) {
            this.isPhone = isPhone;
        }

        @NonNull
        @Override
        public final VideoMapper apply(@NonNull PrebidRequest prebidRequest) {
            final Class<?> adPresenterClass = prebidRequest.adTypeStrategy.getAdPresenterClass();
            if (prebidRequest.adFormats.contains(AdFormat.VIDEO)) {
                // Interstitial is tested before rewarded, so a presenter class matching both gets
                // InterstitialVideoMapper; any other presenter, or no VIDEO format, falls through
                // to VideoMapper.EMPTY.
                if (InterstitialAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new InterstitialVideoMapper(isPhone);
                } else if (RewardedAdPresenter.class.isAssignableFrom(adPresenterClass)) {
                    return new RewardedVideoMapper(isPhone);
                }
            }
            return VideoMapper.EMPTY;
        }

    }
}
