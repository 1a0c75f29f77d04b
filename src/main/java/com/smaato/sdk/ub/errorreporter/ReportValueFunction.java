/*
 * Supplies the value side of ReportBatch's map by turning each report's value into text with
 * String.valueOf. One shared stateless instance is used.
 */
package com.smaato.sdk.ub.errorreporter;

import com.smaato.sdk.core.util.fi.Function;

final class ReportValueFunction implements Function<ErrorReport, String> {

    private static final ReportValueFunction INSTANCE = new ReportValueFunction();

    private ReportValueFunction() {
    }

    @Override
    public final String apply(ErrorReport errorReport) {
        return String.valueOf(errorReport.getValue());
    }

    public static Function<ErrorReport, String> getInstance() {
        return INSTANCE;
    }
}
