/*
 * Builds functions that take an ApiAdResponseCache and produce a Flow of ApiAdResponse by chaining
 * two steps. A providing step evaluates the builder's callable and looks up a cache entry with its
 * result, and an optionality step maps that entry to its response and decides what an empty result
 * means. The optional step leaves an empty lookup empty. The mandatory step turns it into a
 * NO_MANDATORY_CACHE error. The callable's type must match the providing step: a String key, or a
 * pair of ad space id and unique id.
 */
package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.ad.AdLoaderException;
import com.smaato.sdk.core.ad.AdResponseCacheEntry;
import com.smaato.sdk.core.ad.ApiAdResponseCache;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Pair;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.flow.Flow;

import java.util.concurrent.Callable;

public interface RawDataStrategy extends Function<ApiAdResponseCache, Flow<ApiAdResponse>> {

    /**
     * Only the callable is set here. withOptionality and withProviding must both be called before
     * build.
     */
    @NonNull
    static <T> Builder<T> newBuilder(@NonNull Callable<T> callable) {
        Builder<T> builder = new Builder<>();
        builder.callable = callable;
        return builder;
    }

    final class Optionality {

        private Optionality() {
        }

        /**
         * Converts the flow of looked-up cache entries into a flow of their ad responses.
         */
        interface Type extends Function<Flow<AdResponseCacheEntry>, Flow<ApiAdResponse>> {
        }

        // Fails with NO_MANDATORY_CACHE when no cached entry is found.
        @NonNull
        static Type mandatory() {
            return f -> f.flatMap(c -> Flow.single(() -> c).map(AdResponseCacheEntry::getApiAdResponse))
                    .switchIfEmpty(
                            () -> Flow.error(new AdLoaderException(AdLoader.Error.NO_MANDATORY_CACHE, new Exception("Cached Ad Response is not found."))));
        }

        @NonNull
        static Type optional() {
            // An empty lookup stays empty, so a missing cached response is not treated as an
            // error.
            return f -> f.flatMap(c -> Flow.maybe(() -> c).map(AdResponseCacheEntry::getApiAdResponse));
        }
    }

    final class Providing {

        private Providing() {
        }

        /**
         * Curried: given the callable, it returns a function that, given a cache, returns the flow
         * of the looked-up entry.
         */
        interface Type<T> extends Function<Callable<T>, Function<ApiAdResponseCache, Flow<AdResponseCacheEntry>>> {
        }

        @NonNull
        static Type<String> providingByKey() {
            // Evaluates the callable to get the key, then loads from the cache with it; a null
            // result gives an empty flow.
            return c -> cache -> Flow.single(c).flatMap(key -> Flow.maybe(() -> cache.load(key)));
        }

        static Type<Pair<String, String>> providingById() {
            // The first element of the pair is the ad space id and the second is the unique id.
            // Both are checked for null before the lookup.
            return c -> cache -> Flow.single(c).flatMap(pair -> Flow.maybe(() ->
                    cache.getById(Objects.requireNonNull(pair.first), Objects.requireNonNull(pair.second))));
        }
    }

    final class Builder<T> {

        @Nullable
        private Callable<T> callable;

        @Nullable
        private Optionality.Type optionalityType;

        @Nullable
        private Providing.Type<T> providingType;

        @NonNull
        final Builder<T> withProviding(@Nullable Providing.Type<T> type) {
            providingType = type;
            return this;
        }

        @NonNull
        final Builder<T> withOptionality(@Nullable Optionality.Type type) {
            optionalityType = type;
            return this;
        }

        @NonNull
        final RawDataStrategy build() {
            // Each part is checked here, so a builder with a missing part fails when build is
            // called rather than when the strategy runs.
            callable = Objects.requireNonNull(callable);
            optionalityType = Objects.requireNonNull(optionalityType);
            providingType = Objects.requireNonNull(providingType);

            // The providing lookup runs first, and its flow is then wrapped by the optionality
            // step.
            return cache ->
                    optionalityType.apply(providingType.apply(callable).apply(cache));
        }
    }
}
