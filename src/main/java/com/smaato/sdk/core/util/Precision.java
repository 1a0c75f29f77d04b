package com.smaato.sdk.core.util;

/**
 * Floating-point comparison.
 */
public final class Precision {

    private Precision() {
    }

    /**
     * True when x and y differ by at most eps.
     */
    public static boolean equals(double x, double y, double eps) {
        return Math.abs(x - y) <= eps;
    }
}
