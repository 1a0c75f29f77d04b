package com.smaato.sdk.core.framework;

/**
 * Told by the SDK (found through java.util.ServiceLoader) when a start has finished: the DI
 * container and the publisher id are set.
 */
public interface SdkInitialisationObserver {

    void onInitialised();
}
