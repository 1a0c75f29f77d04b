/*
 * Sends error reports as HTTP GET requests to one fixed URL, with the report's parameters as query
 * items. The outcome is only logged, through the listener that the constructor installs on the
 * network client. Plain reports are sampled by a random draw against their rate, while batches are
 * sent whenever they are valid. Both paths build a query map and hand it to send.
 */
package com.smaato.sdk.ub.errorreporter;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpRequest;
import com.smaato.sdk.core.network.NetworkRequest;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.Objects;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Sends error reports to a log server: each report is one GET of the URL with the report's
 * parameters as the query; the answer is only logged.
 */
public class ErrorReporter {

    @NonNull
    private final Logger logger;
    @NonNull
    private final NetworkClient networkClient;
    @NonNull
    private final String url;
    @NonNull
    private final Random random = new Random();

    public ErrorReporter(@NonNull Logger logger, @NonNull NetworkClient networkClient, @NonNull String url) {
        this.logger = Objects.requireNonNull(logger);
        this.networkClient = Objects.requireNonNull(networkClient);
        this.url = Objects.requireNonNull(url);
        // Every request made through this client reports back to this listener, which logs the
        // response code or the failure and does nothing else.
        networkClient.setListener(new NetworkClient.Listener() {
            @Override
            public void onRequestSuccess(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkResponse response) {
                logger.debug(LogDomain.UNIFIED_BIDDING, "Error report sent: %d", response.getResponseCode());
            }

            @Override
            public void onRequestError(@NonNull NetworkClient client, @NonNull Task task, @NonNull NetworkLayerException exception) {
                logger.error(LogDomain.UNIFIED_BIDDING, exception, "Failed to send an error report");
            }
        });
    }

    /**
     * Sends the report with the probability of its sample rate (percent); {@link Report#EMPTY}
     * is not sent.
     */
    public void report(@NonNull Report report) {
        // nextInt(100) gives 0 to 99. With a rate of 30, a report is sent when the draw is below
        // 30, about 30 in 100. A rate of 0 never sends, and 100 or more always sends. An empty
        // group list returns before any draw.
        if (report.params.isEmpty() || random.nextInt(100) >= report.sampleRate) {
            return;
        }
        // LinkedHashMap keeps groups and params in their given order. A key repeated in a later
        // param overwrites the earlier value but keeps its first position.
        final Map<String, String> query = new LinkedHashMap<>();
        for (List<Param> group : report.params) {
            for (Param param : group) {
                // Null values are skipped rather than sent as the text "null", so optional params
                // such as a missing session id drop out of the query.
                if (param.value != null) {
                    query.put(param.key, String.valueOf(param.value));
                }
            }
        }
        send(query);
    }

    /**
     * Sends the batch unless it is empty or holds an invalid report.
     */
    public void report(@NonNull ReportBatch reportBatch) {
        if (reportBatch.isValid()) {
            send(reportBatch.toMap());
        }
    }

    private void send(@NonNull Map<String, String> query) {
        // The request task is started at once and not kept, so nothing here can cancel it or wait
        // for it.
        networkClient.performNetworkRequest(new NetworkHttpRequest.Builder()
                .setUrl(url)
                .setMethod(NetworkRequest.Method.GET)
                .setQueryItems(query)
                .build(), null).start();
    }
}
