package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.AdContentRating;
import com.smaato.sdk.core.GeoInfo;
import com.smaato.sdk.core.GeoInfoProvider;
import com.smaato.sdk.core.datacollector.DataCollector;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.Objects;

import java.util.Locale;

/**
 * Gives the parts of an ad request that come from the device and the publisher's settings.
 */
public final class RequestInfoProvider {

    @NonNull
    private final DataCollector dataCollector;
    @NonNull
    private final SomaGdprDataSource gdprDataSource;

    public RequestInfoProvider(@NonNull DataCollector dataCollector, @NonNull SomaGdprDataSource gdprDataSource) {
        this.dataCollector = Objects.requireNonNull(dataCollector);
        this.gdprDataSource = Objects.requireNonNull(gdprDataSource);
    }

    @NonNull
    public AdContentRating getAdContentRating() {
        return AdContentRating.MAX_AD_CONTENT_RATING_UNDEFINED;
    }

    /**
     * The language the publisher set, otherwise the device's.
     */
    @NonNull
    public String getLanguage(@NonNull UserInfo userInfo) {
        return userInfo.getLanguage() != null ? userInfo.getLanguage() : Locale.getDefault().getLanguage();
    }

    /**
     * The advertising id, or null: it is not known without Google Play services.
     */
    @Nullable
    public String getGoogleAdId() {
        return null;
    }

    /**
     * The location that the GDPR consent allows to send, or null.
     */
    @Nullable
    public GeoInfo getGeoInfo(@NonNull UserInfo userInfo) {
        return new GeoInfoProvider(dataCollector, gdprDataSource.getSomaGdprData()).get(userInfo);
    }
}
