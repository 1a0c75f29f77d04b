package com.smaato.sdk.core;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdLoader;
import com.smaato.sdk.core.framework.SomaApiContext;

/**
 * Reports an ad's loading error to the ad's source.
 */
public interface ErrorReporting {

    void report(@NonNull SomaApiContext somaApiContext, @NonNull AdLoader.Error error, long timeMillis);
}
