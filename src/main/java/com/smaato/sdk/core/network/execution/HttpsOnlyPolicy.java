/*
 * Gates each outgoing URL on its scheme and host, and NetworkActions asks it before every
 * connection, including each redirect hop. A URL with no host or with an https scheme passes. Any
 * other URL is refused when the security policy forbids cleartext for its host, or when its host
 * matches the host of any https-only URL.
 */
package com.smaato.sdk.core.network.execution;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkSecurityPolicy;
import com.smaato.sdk.core.network.UrlCreator;
import com.smaato.sdk.core.util.Objects;

import java.util.List;

/**
 * Decides whether a URL may be requested: https always may; plain http may not for the hosts of
 * the https-only URLs, nor where the security policy forbids cleartext.
 */
public final class HttpsOnlyPolicy {

    @NonNull
    private final Logger logger;
    @NonNull
    private final List<String> httpsOnlyUrls;
    @NonNull
    private final UrlCreator urlCreator;
    @Nullable
    private final NetworkSecurityPolicy networkSecurityPolicy;

    public HttpsOnlyPolicy(@NonNull Logger logger, @NonNull List<String> httpsOnlyUrls,
                           @NonNull UrlCreator urlCreator, @Nullable NetworkSecurityPolicy networkSecurityPolicy) {
        this.logger = Objects.requireNonNull(logger);
        this.httpsOnlyUrls = Objects.requireNonNull(httpsOnlyUrls);
        this.urlCreator = Objects.requireNonNull(urlCreator);
        this.networkSecurityPolicy = networkSecurityPolicy;
    }

    public boolean isAllowed(@NonNull String url) {
        // Host and scheme come from the UrlCreator; a null host short-circuits to allowed, so a
        // URL whose host can't be extracted is not refused here.
        final String host = urlCreator.extractHost(url);
        if (host == null || "https".equalsIgnoreCase(urlCreator.extractScheme(url))) {
            return true;
        }
        // A null security policy adds no restriction, and the https-only list alone decides.
        boolean httpsOnly = networkSecurityPolicy != null && !networkSecurityPolicy.isCleartextTrafficPermitted(host);
        // Every entry is compared, ignoring case, without stopping at the first match; e.g. a
        // request host a.b matches an entry whose host is A.B, whatever that entry's scheme or
        // path.
        for (String httpsOnlyUrl : httpsOnlyUrls) {
            httpsOnly |= host.equalsIgnoreCase(urlCreator.extractHost(httpsOnlyUrl));
        }
        // A refusal is logged here as well as reported by the false result.
        if (httpsOnly) {
            logger.error(LogDomain.CORE, "Only https may be used for %s", url);
        }
        return !httpsOnly;
    }
}
