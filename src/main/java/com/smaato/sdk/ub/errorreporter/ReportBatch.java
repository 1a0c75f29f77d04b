/*
 * Keeps an immutable copy of a list of error reports. It judges the batch's validity and flattens
 * the reports into a string-to-string map, one entry per report key.
 */
package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;

import java.util.List;
import java.util.Map;

public final class ReportBatch {

    @NonNull
    private final List<ErrorReport> reports;

    public ReportBatch(@NonNull List<ErrorReport> reports) {
        this.reports = Lists.toImmutableList(reports);
    }

    final boolean isValid() {
        // An empty batch is rejected outright. Otherwise a single invalid report makes the whole
        // batch invalid.
        if (reports.isEmpty()) {
            return false;
        }
        return !Lists.any(reports, InvalidReportPredicate.getInstance());
    }

    @NonNull
    final Map<String, String> toMap() {
        return Maps.toMap(reports, ReportKeyFunction.getInstance(), ReportValueFunction.getInstance());
    }
}
