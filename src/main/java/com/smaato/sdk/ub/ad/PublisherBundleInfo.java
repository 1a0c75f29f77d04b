package com.smaato.sdk.ub.ad;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.ub.prebid.api.model.request.Site;
import com.smaato.sdk.ub.util.JsonProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The JSON form is {"publisher": <Site JSON>, "bundle": <bundle>}. Both values are required, and a
 * null throws in the constructor.
 */
public class PublisherBundleInfo implements JsonProvider {

    @NonNull
    private Site publisher;

    @NonNull
    private String bundle;

    /**
     * Registry that installs the error reporting factories from AdDiRegistrar.
     */
    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(AdDiRegistrar.getInstance());
    }

    /**
     * Constructs a {@link PublisherBundleInfo} using a publisher and a bundle.
     *
     * @param publisher The publisher to be set.
     * @param bundle  The bundle to be set.
     */
    public PublisherBundleInfo(final Site publisher,
                               final String bundle) {
        this.publisher = Objects.requireNonNull(publisher);
        this.bundle = Objects.requireNonNull(bundle);
    }

    @Override
    @NonNull
    public JSONObject toJson() {
        final Map<String, Object> map = new HashMap<>();
        map.put("publisher", publisher.toJson());
        map.put("bundle", bundle);
        return new JSONObject(map);
    }
}
