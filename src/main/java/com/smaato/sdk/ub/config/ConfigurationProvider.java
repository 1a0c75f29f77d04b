/*
 * Serves per-publisher configurations and refreshes them in the background. getConfiguration reads
 * through the in-memory cache, then persisted storage, then the repository default.
 * fetchConfiguration works on the io scheduler. It keeps a stored configuration that has not
 * expired. Otherwise it uses the DNS record to choose between a minimal configuration, the stored
 * one, and a server load. Its listener caches and persists a successful result key by key, or logs
 * and reports a failure. inProgress lets only one fetch run at a time.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.ub.errorreporter.ErrorReporter;
import com.smaato.sdk.ub.errorreporter.Report;
import com.smaato.sdk.util.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.smaato.sdk.core.util.Objects.onNotNull;

public final class ConfigurationProvider {

    @NonNull
    private final ConfigurationLoader loader;
    @NonNull
    private final Logger logger;
    @NonNull
    private final Schedulers executors;
    @NonNull
    private final ErrorReporter errorReporter;
    @NonNull
    private final ErrorReportFactory errorReportFactory;
    @NonNull
    private final ConfigurationRepository configurationRepository;
    @NonNull
    private final AtomicBoolean inProgress = new AtomicBoolean();

    ConfigurationProvider(@NonNull ConfigurationLoader loader,
                          @NonNull ConfigurationRepository configurationRepository,
                          @NonNull ErrorReporter errorReporter,
                          @NonNull ErrorReportFactory errorReportFactory,
                          @NonNull Logger logger,
                          @NonNull Schedulers executors) {
        this.configurationRepository = Objects.requireNonNull(configurationRepository);
        this.loader = Objects.requireNonNull(loader);
        this.errorReporter = Objects.requireNonNull(errorReporter);
        this.errorReportFactory = Objects.requireNonNull(errorReportFactory);
        this.logger = Objects.requireNonNull(logger);
        this.executors = Objects.requireNonNull(executors);
    }

    @NonNull
    public final Configuration getConfiguration(@NonNull String publisherId) {
        Objects.requireNonNull(publisherId);
        // A value found only in storage is not put into the cache, so later misses read storage
        // again.
        Configuration configuration = configurationRepository.configurationCache.get(publisherId);
        if (configuration == null) {
            configuration = configurationRepository.configurationStorage.load(publisherId);
        }
        return configuration == null ? configurationRepository.defaultConfiguration : configuration;
    }

    public final void fetchConfiguration(@NonNull final String publisherId) {
        if (TextUtils.isEmpty(publisherId)) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Failed to fetch Configuration: publisherId is missing");
            return;
        }
        // The flag is cleared only at the end of the listener, so a new fetch can start only after
        // the previous result was handled.
        if (inProgress.compareAndSet(false, true)) {
            // Taken before the work starts and attached to any error report.
            final long requestTimestamp = System.currentTimeMillis();
            final ConfigurationLoader.Listener listener = result -> {
                onNotNull(result.left(), config -> {
                    configurationRepository.configurationCache.put(publisherId, config);
                    // Keys are prefixed with the publisher id; for "p1" they are "p1.timeout",
                    // "p1.errorLoggingRates.creative", and so on.
                    final KeyValuePersistence.Editor editor = configurationRepository.configurationStorage.prefs.edit();
                    editor.putDouble(publisherId + ".priceGranularity", config.priceGranularity);
                    editor.putLong(publisherId + ".timeout", config.bidTimeoutMillis);
                    editor.putString(publisherId + ".bidsSent", config.typeOfBidsToSend);
                    editor.putLong(publisherId + ".ttl", config.ttlMillis);
                    editor.putLong(publisherId + ".expires_at", config.expiresAtMillis);
                    final String ratesKey = publisherId + ".errorLoggingRates";
                    final ErrorLoggingRate rate = config.errorLoggingRate;
                    editor.putInt(ratesKey + ".requestTimeout", rate.requestTimeout);
                    editor.putInt(ratesKey + ".adResponse", rate.adResponse);
                    editor.putInt(ratesKey + ".configurationApi", rate.configurationApi);
                    editor.putInt(ratesKey + ".configurationSdk", rate.configurationSdk);
                    editor.putInt(ratesKey + ".creative", rate.creative);
                    new Partners(config.partners).toPrefs(editor, publisherId + ".partners");
                    // apply commits all the keys above in one edit.
                    editor.apply();
                });
                onNotNull(result.right(), error -> {
                    logger.error(LogDomain.UNIFIED_BIDDING, error.getMessage());
                    final List reportData;
                    // Each known Error value maps to its own report code.
                    switch (error.error) {
                        case CONFIG_BAD_SERVER_SETTINGS:
                            reportData = errorReportFactory.createParams("HB_CONFIG_BAD_SERVER_SETTINGS", publisherId, requestTimestamp);
                            break;
                        case CONFIG_SERVER_UNAVAILABLE:
                            reportData = errorReportFactory.createParams("HB_CONFIG_SERVER_UNAVAILABLE", publisherId, requestTimestamp);
                            break;
                        case CONFIG_CANNOT_PARSE:
                            reportData = errorReportFactory.createParams("HB_CONFIG_PARSING_ERROR", publisherId, requestTimestamp);
                            break;
                        default:
                            errorReportFactory.logger.error(LogDomain.UNIFIED_BIDDING,
                                    String.format("Cannot create config's error report: unexpected %s: %s",
                                            Error.class.getSimpleName(), error.error)
                            );
                            errorReporter.report(Report.EMPTY);
                            // This return leaves only the error lambda, so inProgress is still
                            // reset below.
                            return;
                    }
                    errorReporter.report(new Report(reportData, 100));
                });
                // Runs after either branch, allowing the next fetchConfiguration to proceed.
                inProgress.set(false);
            };
            // Storage access, the DNS lookup and the listener all run on the io scheduler rather
            // than the caller's thread.
            Flow.fromAction(() -> {
                Objects.requireNonNull(publisherId);
                Objects.requireNonNull(listener);
                final Configuration configuration = loader.configurationStorage.load(publisherId);
                // stored configuration is missing or expired: consult the DNS record
                if (configuration == null || configuration.expiresAtMillis <= System.currentTimeMillis()) {
                    final DnsRecord record = loader.dnsRecordProvider.apply(publisherId);
                    // Without a DNS record, the configuration is always loaded from the server.
                    if (record == null) {
                        loader.loadConfigFromSoma(publisherId, listener);
                        return;
                    }
                    if (!record.hasConfigForPublisher) {
                        // The publisher has no server configuration, so a configuration built from
                        // the record timestamp is delivered and nothing is fetched.
                        listener.onResult(Either.left(Configuration.create(record.timestampMillis)));
                        return;
                    }
                    // expiresAtMillis minus ttlMillis is the start of the stored configuration's
                    // validity. With expires 10,000 and ttl 3,000, that start is 7,000: a record
                    // timestamp of 8,000 triggers a server load, while 6,000 keeps the expired
                    // stored configuration.
                    if (configuration == null
                            || record.timestampMillis >= configuration.expiresAtMillis - configuration.ttlMillis) {
                        loader.loadConfigFromSoma(publisherId, listener);
                        return;
                    }
                }
                listener.onResult(Either.left(configuration));
            })
                    .subscribeOn(executors.io())
                    .subscribe();
        }
    }
}
