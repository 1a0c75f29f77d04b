package com.smaato.sdk.core;

/**
 * The user's gender, as the publisher gives it.
 */
public enum Gender {
    MALE,
    FEMALE,
    OTHER
}
