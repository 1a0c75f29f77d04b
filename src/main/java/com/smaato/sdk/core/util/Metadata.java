package com.smaato.sdk.core.util;

/**
 * Extra data that can come with a {@link StateMachine} transition. The SDK's machines attach none,
 * so listeners get null.
 */
public final class Metadata {

    private Metadata() {
    }
}
