/*
 * Turns a prebid response into the values handed on for a bid. buildBidPrice applies the Smaato
 * partner's bid adjustment to the response price, snaps the result to a step of the configured
 * price granularity and never returns zero or a negative price. buildMetadata packs the unique id,
 * session id and expiration timestamp into a map. Both methods are static and read only their
 * arguments.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Precision;
import com.smaato.sdk.core.util.collections.Iterables;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.ub.UbId;
import com.smaato.sdk.ub.config.Configuration;
import com.smaato.sdk.ub.config.Partner;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Map;

final class BidParamBuilder {

    @NonNull
    private final BidPriceConverter bidPriceConverter;

    BidParamBuilder(@NonNull BidPriceConverter bidPriceConverter) {
        this.bidPriceConverter = Objects.requireNonNull(bidPriceConverter);
    }

    @NonNull
    static BidPrice buildBidPrice(@NonNull Configuration configuration,
                                  @NonNull PrebidResponseData prebidResponse) {
        final Partner partnerSmaato = Iterables.filterFirst(configuration.getPartners(), Partner::isSmaato);
        final double price = prebidResponse.price;
        // With no Smaato partner the adjustment is 0, so the adjusted price is 0 and the result
        // falls back to one granularity step.
        final double bidAdjustment = partnerSmaato == null ? 0 : partnerSmaato.getBidAdjustment();
        // The adjustment is a percentage: an adjustment of 80 on a price of 2.5 gives 2.0.
        final double adjustedPrice = (bidAdjustment * price) / 100;
        final double precisionFactor = configuration.getPriceGranularity();
        // Rounds to the nearest whole step count. With granularity 0.1 and an adjusted price of
        // 2.04, 20.4 rounds to 20, so leftPrice is 2.0 and rightPrice is 2.1; 2.0 wins because it
        // is 0.04 away against 0.06.
        final int steps = (int) Math.round(adjustedPrice / precisionFactor);
        final double leftPrice = steps * precisionFactor;
        double newPrice;
        // When the nearest step is zero within a tolerance of one step, the price is raised to one
        // step instead of bidding nothing.
        if (Precision.equals(leftPrice, 0, precisionFactor)) {
            newPrice = precisionFactor;
        } else {
            final double rightPrice = (steps + 1) * precisionFactor;
            int precisionPointIndex = BidPriceConverter.getNumberOfPrecisionDecimals(precisionFactor);
            // Limits the allowed decimals to 10 for granularities whose text form has a longer
            // fraction.
            final int maxPrecisionPointIndex = 10;
            if (precisionPointIndex > maxPrecisionPointIndex) {
                precisionPointIndex = maxPrecisionPointIndex;
            }
            // pick the granularity step closest to the adjusted price
            newPrice = Math.abs(leftPrice - adjustedPrice) < Math.abs(rightPrice - adjustedPrice)
                    ? leftPrice
                    : rightPrice;
            // Strips floating-point noise. 3 * 0.1 gives 0.30000000000000004, which has one
            // integer digit plus one allowed decimal, so it is rounded to 2 significant digits,
            // 0.30.
            if (BidPriceConverter.getNumberOfPrecisionDecimals(newPrice) > precisionPointIndex) {
                int precision = String.valueOf(Math.round(newPrice)).length() + precisionPointIndex;
                newPrice = new BigDecimal(newPrice).round(new MathContext(precision, RoundingMode.HALF_EVEN)).doubleValue();
            }
            // A negative adjustment gives a negative step, and that is replaced by one step just
            // like a result that rounds to zero.
            if (newPrice < 0 || Precision.equals(newPrice, 0, precisionFactor)) {
                newPrice = precisionFactor;
            }
        }
        return new BidPrice(newPrice);
    }

    /**
     * The keys are fixed strings, the session id is taken directly from the ad response, and the
     * expiration is stored as its timestamp.
     */
    @NonNull
    static Map<String, Object> buildMetadata(@NonNull UbId ubId,
                                             @NonNull PrebidResponseData prebidResponse) {
        final ApiAdResponse apiAdResponse = prebidResponse.apiPrebidResponse.apiAdResponse;

        return Maps.mapOf(
                Maps.entryOf("sma_ub_unique_id", ubId.toString()),
                Maps.entryOf("sma_ub_session_id", apiAdResponse.getSessionId()),
                Maps.entryOf("sma_ub_expiration_timestamp", apiAdResponse.getExpiration().getTimestamp())
        );
    }
}
