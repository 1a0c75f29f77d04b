/*
 * Holds the answer records of one DNS query as a list, set once by the package-private constructor
 * and read back through getAnswers.
 */
package com.smaato.sdk.ub.config.dns;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The answers to a DNS query.
 */
public final class ResolverResult<T> {

    @NonNull
    private final List<T> answers;

    ResolverResult(@NonNull List<T> answers) {
        this.answers = answers;
    }

    @NonNull
    public List<T> getAnswers() {
        return answers;
    }
}
