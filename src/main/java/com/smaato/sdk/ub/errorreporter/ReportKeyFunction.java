/*
 * Extracts a report's key, supplying the key side when ReportBatch builds its map. One shared
 * stateless instance is used.
 */
package com.smaato.sdk.ub.errorreporter;

import com.smaato.sdk.core.util.fi.Function;

final class ReportKeyFunction implements Function<ErrorReport, String> {

    private static final ReportKeyFunction INSTANCE = new ReportKeyFunction();

    private ReportKeyFunction() {
    }

    @Override
    public final String apply(ErrorReport errorReport) {
        return errorReport.getKey();
    }

    public static Function<ErrorReport, String> getInstance() {
        return INSTANCE;
    }
}
