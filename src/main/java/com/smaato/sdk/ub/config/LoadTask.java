/*
 * Runnable that ConfigLoader submits to its executor. When it runs, it starts a fetch of configId
 * on the loader's fetcher with a new ResponseHandler, built from the loader's time provider, that
 * forwards the outcome to callback.
 */
package com.smaato.sdk.ub.config;

final class LoadTask implements Runnable {

    private final ConfigLoader loader;
    private final ConfigLoader.ConfigCallback callback;
    private final String configId;

    private LoadTask(ConfigLoader loader, String configId, ConfigLoader.ConfigCallback callback) {
        this.loader = loader;
        this.configId = configId;
        this.callback = callback;
    }

    @Override
    public void run() {
        loader.fetcher.fetch(configId, loader.new ResponseHandler(callback, loader.timeProvider));
    }

    public static Runnable create(ConfigLoader loader, String configId, ConfigLoader.ConfigCallback callback) {
        return new LoadTask(loader, configId, callback);
    }

}
