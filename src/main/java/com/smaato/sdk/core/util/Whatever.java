package com.smaato.sdk.core.util;

/**
 * A value that carries no information, for signals that only say "it happened".
 */
public enum Whatever {
    INSTANCE
}
