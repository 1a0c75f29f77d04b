/*
 * Provides the prebid DI registry and the price rounding used for CPM targeting values. roundPrice
 * scales a bid by a percentage, snaps it to a grid of step-sized buckets and trims float noise to
 * the step's decimals. A result at or near zero is replaced by step.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.Precision;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Manages dependencies of Prebid Module.
 */
public class PrebidModule {

    @NonNull
    public static DiRegistry createDiRegistry() {
        return DiRegistry.of(
                PrebidModuleInstaller.getInstance()
        );
    }

    PrebidModule() {
    }

    /**
     * Takes factor percent of the bid and rounds it to the nearest multiple of step,
     * limited to the decimals of step (at most 10). Zero or negative results give step.
     */
    float roundPrice(float actualBidCpm, float factor, float step) {
        // factor is a percentage: factor 80 with a bid of 2.5 gives a target of 2.0.
        final float targetBidCpm = factor / 100f * actualBidCpm;

        // Math.round gives the nearest multiple, not a lower one: target 1.37 with step 0.1 gives
        // 13.7, rounded to 14, so roundDownCpm is 1.4.
        final int roundDownCpmStepMultiplier = Math.round(targetBidCpm / step);
        final float roundDownCpm = roundDownCpmStepMultiplier * step;

        // A target that rounds to zero buckets, e.g. 0.02 with step 0.1, returns one full step
        // instead.
        if (Precision.equals(roundDownCpm, 0, step)) {
            return step;
        }

        final int roundUpCpmStepMultiplier = roundDownCpmStepMultiplier + 1;
        final float roundUpCpm = roundUpCpmStepMultiplier * step;

        int numStepDigits = countDecimals(step);
        if (numStepDigits > 10) {
            numStepDigits = 10;
        }
        // Keeps the closer of the nearest multiple and the next one up, with the upper one winning
        // a tie. For target 1.37, 1.4 is 0.03 away and 1.5 is 0.13, so 1.4 is kept.
        float resultedCpm = Math.abs(roundDownCpm - targetBidCpm) < Math.abs(roundUpCpm - targetBidCpm) ? roundDownCpm : roundUpCpm;
        final int resultedCpmDigitsNum = countDecimals(resultedCpm);
        // Trims float noise: if the result prints as 1.4000001 while step 0.1 has one decimal,
        // magnitude is 1 and the value is rounded to 2 significant digits, giving 1.4.
        if (resultedCpmDigitsNum > numStepDigits) {
            final int magnitude = String.valueOf(Math.round(resultedCpm)).length();
            final MathContext mathContext = new MathContext(magnitude + numStepDigits, RoundingMode.HALF_EVEN);
            resultedCpm = new BigDecimal(resultedCpm).round(mathContext).floatValue();
        }
        if (resultedCpm < 0 || Precision.equals(resultedCpm, 0, step)) {
            return step;
        }
        return resultedCpm;
    }

    /**
     * Counts the characters after the point in Java's shortest float text: 0.05 gives 2 and 1.4
     * gives 1. A value printed in exponent form, such as 1.0E-5, also counts its exponent
     * characters, giving 4.
     */
    private static int countDecimals(float value) {
        final String text = String.valueOf(value);
        final int decimalPoint = text.indexOf('.');
        return decimalPoint < 0 ? 0 : text.length() - 1 - decimalPoint;
    }
}
