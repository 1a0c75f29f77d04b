package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.util.Collections;
import java.util.List;

/**
 * An error report: groups of parameters and the percentage of such reports to send.
 */
public final class Report {

    /**
     * Nothing to report.
     */
    public static final Report EMPTY = new Report(Collections.emptyList(), 0);

    @NonNull
    final List<List<Param>> params;
    final int sampleRate;

    public Report(@NonNull List<List<Param>> params, int sampleRate) {
        this.params = Objects.requireNonNull(params);
        this.sampleRate = sampleRate;
    }
}
