/*
 * Queries TXT records at the publisher id prefixed to the build-time DNS domain, and turns them
 * into a key-value map. Each answer's text is split on "&", and each pair is split on its first
 * "=". All answers are merged into one map, and a key found in several answers keeps the value
 * from the last one processed. An empty publisher id or a DnsException yields an empty map.
 */
package com.smaato.sdk.ub.config;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.collections.Iterables;
import com.smaato.sdk.ub.BuildConfig;
import com.smaato.sdk.ub.config.dns.DnsException;
import com.smaato.sdk.ub.config.dns.DnsResolver;
import com.smaato.sdk.ub.config.dns.ResolverResult;
import com.smaato.sdk.ub.config.dns.TXT;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class DnsRecordResolver {

    @NonNull
    private final DnsResolver dnsResolver;
    @NonNull
    private final Logger logger;
    private static final String URL_FORMATTER = "%s." + BuildConfig.DNS_URL;

    DnsRecordResolver(@NonNull Logger logger, @NonNull DnsResolver dnsResolver) {
        this.logger = Objects.requireNonNull(logger);
        this.dnsResolver = Objects.requireNonNull(dnsResolver);
    }

    @NonNull
    final Map<String, String> resolve(@NonNull String publisherId) {
        if (TextUtils.isEmpty(publisherId)) {
            return Collections.emptyMap();
        }
        final ResolverResult<TXT> dnsQueryResult;
        try {
            // For publisher "p1", the queried name is "p1." followed by the DNS domain.
            dnsQueryResult = dnsResolver.resolve(String.format(URL_FORMATTER, publisherId), TXT.class);
        } catch (DnsException e) {
            logger.error(LogDomain.UNIFIED_BIDDING, e, "Failed to perform a query of DNS record");
            return Collections.emptyMap();
        }
        return Iterables.reduce(dnsQueryResult.getAnswers(), new HashMap<>(), (dnsAnswer, map) -> {
            final Map<String, String> dnsPairMap;
            final String txt = dnsAnswer.getText();
            // An answer with empty text adds nothing.
            if (TextUtils.isEmpty(txt)) {
                dnsPairMap = Collections.emptyMap();
            } else {
                dnsPairMap = new HashMap<>();
                for (final String pair : txt.split("&")) {
                    // Example: "a=1&b=&c=x=y&=z" gives a→"1", b→null, c→"x=y", and "=z"→null. An
                    // "=" at index 0 is not a delimiter, so the whole pair becomes the key, and
                    // the resulting map can hold null values.
                    final int delimiterIndex = pair.indexOf("=");
                    dnsPairMap.put(
                            delimiterIndex > 0
                                    ? pair.substring(0, delimiterIndex)
                                    : pair,
                            delimiterIndex > 0 && pair.length() > delimiterIndex + 1
                                    ? pair.substring(delimiterIndex + 1)
                                    : null
                    );
                }
            }
            map.putAll(dnsPairMap);
            return map;
        });
    }
}
