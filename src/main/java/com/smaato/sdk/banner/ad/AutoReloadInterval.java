package com.smaato.sdk.banner.ad;

/**
 * How long a shown banner stays before {@code BannerView} loads the next one while it is visible.
 */
public enum AutoReloadInterval {
    /** No automatic reload. */
    DISABLED(0),
    /** A new ad every 60 seconds; the default. */
    DEFAULT(60);

    private final int seconds;

    AutoReloadInterval(int seconds) {
        this.seconds = seconds;
    }

    /**
     * The interval in seconds, 0 when disabled.
     */
    public int getSeconds() {
        return seconds;
    }
}
