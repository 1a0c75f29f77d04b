/*
 * Fixed width and height pairs, one per constant, held in final fields and returned by the two
 * getters; for example LEADERBOARD gives 728 for width and 90 for height.
 */
package com.smaato.sdk.core.ad;

/**
 * Standard ad sizes, in dp.
 */
public enum AdDimension {
    XX_LARGE(320, 50),
    MEDIUM_RECTANGLE(300, 250),
    LEADERBOARD(728, 90),
    SKYSCRAPER(120, 600),
    FULLSCREEN_PORTRAIT(320, 480),
    FULLSCREEN_LANDSCAPE(480, 320),
    FULLSCREEN_PORTRAIT_TABLET(768, 1024),
    FULLSCREEN_LANDSCAPE_TABLET(1024, 768);

    private final int width;
    private final int height;

    AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
