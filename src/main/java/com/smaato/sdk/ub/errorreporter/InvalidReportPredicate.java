/*
 * Reports whether an error report fails its own validity check. ReportBatch uses it to find any
 * invalid report, sharing one stateless instance.
 */
package com.smaato.sdk.ub.errorreporter;

import com.smaato.sdk.core.util.fi.Predicate;

final class InvalidReportPredicate implements Predicate<ErrorReport> {

    private static final InvalidReportPredicate INSTANCE = new InvalidReportPredicate();

    private InvalidReportPredicate() {
    }

    @Override
    public final boolean test(ErrorReport errorReport) {
        return !errorReport.isValid();
    }

    public static Predicate<ErrorReport> getInstance() {
        return INSTANCE;
    }
}
