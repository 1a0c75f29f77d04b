/*
 * Limits how many prebid loads can be pending for each ad type and runs each load. loadPrebid
 * finds or creates the set of active loaders for the strategy's unique key and refuses the load
 * with CACHE_LIMIT_REACHED once that set reaches the configured caching capacity. Otherwise it
 * takes a fresh loader from the supplier, attaches a network listener that maps the outcome into a
 * PrebidResponseData or a PrebidError, and starts the task. A loader leaves its set when it
 * reports, which frees a slot. All set changes and size reads lock on the prebidLoaders map.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.config.ConfigurationRepository;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkResponse;
import com.smaato.sdk.core.network.execution.NetworkLayerException;
import com.smaato.sdk.core.util.Either;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.ub.config.Configuration;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponse;
import com.smaato.sdk.ub.prebid.api.ApiPrebidResponseMapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MultiplePrebidLoaderRegistry implements PrebidLoaderRegistry {

    @NonNull
    private final Supplier<ApiPrebidLoader> prebidLoaderSupplier;

    /**
     * Maps an ad type key to the loaders whose requests have not reported yet; a key is added on
     * first use and never removed by this class.
     */
    @NonNull
    private final Map<String, Set<ApiPrebidLoader>> prebidLoaders;

    @NonNull
    private final ConfigurationRepository configurationRepository;

    @NonNull
    private final Logger logger;

    MultiplePrebidLoaderRegistry(@NonNull Logger logger,
                                 @NonNull Supplier<ApiPrebidLoader> prebidLoaderSupplier,
                                 @NonNull ConfigurationRepository configurationRepository) {
        this.prebidLoaderSupplier = prebidLoaderSupplier;
        this.configurationRepository = configurationRepository;
        this.logger = logger;
        this.prebidLoaders = new ConcurrentHashMap<>();
    }

    @Override
    public final void loadPrebid(@NonNull PrebidRequest request,
                                 @NonNull Configuration configuration,
                                 @NonNull ApiPrebidLoader.Listener requestControllerListener) {
        final String typeUniqueKey = request.adTypeStrategy.getUniqueKey();
        final Set<ApiPrebidLoader> finalPrebidLoaderSet;
        final ApiPrebidLoader prebidLoader;
        // The capacity check and the add happen in one locked block, so two concurrent calls
        // cannot both take the last free slot.
        synchronized (prebidLoaders) {
            Set<ApiPrebidLoader> prebidLoaderSet = prebidLoaders.get(typeUniqueKey);
            if (prebidLoaderSet == null) {
                prebidLoaderSet = new HashSet<>();
                prebidLoaders.put(typeUniqueKey, prebidLoaderSet);
            }
            // Capacity is re-read from the repository on each call. With a capacity of 3 and three
            // pending loads, a fourth call is rejected and sends no network request.
            final int cachingCapacity = this.configurationRepository.get().cachingCapacity;
            if (prebidLoaderSet.size() >= cachingCapacity) {
                logger.debug(LogDomain.CORE,
                        String.format("Unable to put additional Ad to cache. The capacity of %s entries is exceeded for the adSpaceId: %s",
                                cachingCapacity, request.adSpaceId));
                // The rejection is reported synchronously on the caller's thread while the lock is
                // still held.
                requestControllerListener.onResult(
                        Either.right(new PrebidError(request, ApiPrebidLoader.Error.CACHE_LIMIT_REACHED)));
                return;
            }

            finalPrebidLoaderSet = prebidLoaderSet;
            prebidLoader = prebidLoaderSupplier.get();
            finalPrebidLoaderSet.add(prebidLoader);
        }
        // the loader leaves the set as soon as it reports a result
        ApiPrebidLoader.Listener prebidLoaderListener = result -> {
            synchronized (prebidLoaders) {
                finalPrebidLoaderSet.remove(prebidLoader);
            }
            // The result is forwarded after the removal, so a caller that loads again from inside
            // its listener finds the slot already free.
            requestControllerListener.onResult(result);
        };

        Objects.requireNonNull(request);
        Objects.requireNonNull(configuration);
        Objects.requireNonNull(prebidLoaderListener);
        // setListener and start follow this call, so the listener is attached before the task is
        // started.
        final Task task = prebidLoader.networkClient.performNetworkRequest(
                prebidLoader.buildNetworkRequest(request, configuration), null);
        // The listener is also stored on the loader. A response that fails mapping becomes
        // INVALID_RESPONSE or the error derived from the MappingException, so every outcome
        // reaches prebidLoaderListener exactly once and releases the slot.
        prebidLoader.networkClientListener = new NetworkClient.Listener() {
            @Override
            public void onRequestSuccess(@NonNull NetworkClient networkClient, @NonNull Task task,
                                         @NonNull NetworkResponse networkResponse) {
                try {
                    ApiPrebidResponse apiPrebidResponse = prebidLoader.apiPrebidResponseMapper.map(networkResponse);
                    PrebidResponseData prebidResponseData =
                            ApiPrebidLoader.buildPrebidResponseData(request, apiPrebidResponse);
                    prebidLoaderListener.onResult(Either.left(prebidResponseData));
                } catch (PrebidResponseException e) {
                    prebidLoaderListener.onResult(
                            Either.right(new PrebidError(request, ApiPrebidLoader.Error.INVALID_RESPONSE)));
                } catch (ApiPrebidResponseMapper.MappingException e) {
                    prebidLoaderListener.onResult(
                            Either.right(new PrebidError(request, ApiPrebidLoader.mapMappingException(e))));
                }
            }

            // The network error type is converted through the loader's error mapper.
            @Override
            public void onRequestError(@NonNull NetworkClient networkClient, @NonNull Task task,
                                       @NonNull NetworkLayerException error) {
                prebidLoaderListener.onResult(
                        Either.right(new PrebidError(request, prebidLoader.errorMapper.apply(error.getErrorType()))));
            }
        };
        prebidLoader.networkClient.setListener(prebidLoader.networkClientListener);
        task.start();
    }

    @Override
    public final int remainingCapacity(@NonNull String typeUniqueKey) {
        // A missing key means no load has started for that type, so the full capacity is returned.
        // The result is negative if the configured capacity drops below the number of pending
        // loads; for example, a capacity of 3 with 4 pending gives -1.
        Set<ApiPrebidLoader> prebidLoaderSet = prebidLoaders.get(typeUniqueKey);
        final int cachingCapacity = this.configurationRepository.get().cachingCapacity;
        if (prebidLoaderSet == null) {
            return cachingCapacity;
        }
        synchronized (prebidLoaders) {
            return cachingCapacity - prebidLoaderSet.size();
        }
    }
}
