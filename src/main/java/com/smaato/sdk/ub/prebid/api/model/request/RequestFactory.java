/*
 * Dependency-injection factory for BidRequestBuilder that wires together the GDPR data source, the
 * user data mapper, the ad request factory, the device info provider and the impression config,
 * all taken from the DiConstructor.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.gdpr.SomaGdprDataSource;

final class RequestFactory implements ClassFactory<BidRequestBuilder> {

    private static final RequestFactory INSTANCE = new RequestFactory();

    private RequestFactory() {
    }

    /**
     * Each call builds a new BidRequestBuilder with currency fixed to USD and a random-UUID
     * supplier.
     */
    @Override
    public final BidRequestBuilder get(DiConstructor diConstructor) {
        // Argument order must match the BidRequestBuilder constructor; every dependency other than
        // the currency and the UUID supplier is looked up from the DiConstructor on each call.
        return new BidRequestBuilder(
                "USD",
                diConstructor.get(SomaGdprDataSource.class),
                UuidSupplier.getInstance(),
                diConstructor.get(UserDataMapper.class),
                diConstructor.get(AdRequestFactory.class),
                diConstructor.get(DeviceInfoProvider.class),
                diConstructor.get(ImpConfig.class)
        );
    }

    public static ClassFactory<BidRequestBuilder> getInstance() {
        return INSTANCE;
    }
}
