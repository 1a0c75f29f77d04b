/*
 * Converts viewability verification resources into Open Measurement script resources, keeping only
 * those whose API framework equals the configured one, that are flagged no-browser, and whose
 * script URL parses. Each kept resource becomes a script resource with or without vendor and
 * parameters, depending on which of those are empty.
 */
package com.smaato.sdk.openmeasurement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.smaato.adsession.VerificationScriptResource;
import com.smaato.sdk.core.analytics.ViewabilityVerificationResource;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.fi.Function;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

final class OmVideoResourceMapper implements Function<List<ViewabilityVerificationResource>, List<VerificationScriptResource>> {

    @NonNull
    private final String apiFramework;

    OmVideoResourceMapper(@NonNull String apiFramework) {
        // A null framework fails here at construction, instead of making every later equals check
        // false and silently dropping all resources.
        this.apiFramework = Objects.requireNonNull(apiFramework);
    }

    @NonNull
    @Override
    public final List<VerificationScriptResource> apply(@NonNull List<ViewabilityVerificationResource> resources) {
        // A new list on each call; an empty input gives an empty result.
        final List<VerificationScriptResource> result = new ArrayList<>();
        for (ViewabilityVerificationResource resource : resources) {
            if (!resource.getApiFramework().equals(apiFramework)) {
                continue;
            }
            if (!resource.isNoBrowser()) {
                continue;
            }

            final URL url = parseUrl(resource.getJsScriptUrl());
            if (url == null) {
                continue;
            }

            final String vendor = resource.getVendor();
            final String parameters = resource.getParameters();

            // For example, vendor "v" with empty parameters takes the vendor-only branch, while
            // non-empty parameters always pass the vendor, even an empty one.
            if (TextUtils.isEmpty(parameters) && TextUtils.isEmpty(vendor)) {
                result.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url));
            } else if (TextUtils.isEmpty(parameters)) {
                result.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, url));
            } else {
                result.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, parameters));
            }
        }
        return result;
    }

    @Nullable
    private static URL parseUrl(@NonNull String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException ignored) {
        }
        return null;
    }
}
